package com.cymetro.wifiswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cymetro.wifiswitch.activity.LoginActivity;
import com.cymetro.wifiswitch.activity.MainActivity;

import com.caucho.hessian.client.HessianProxyFactory;
import com.cymetro.wifiswitch.entity.DeviceInfo;
import com.cymetro.wifiswitch.event.EventAmanager;
import com.cymetro.wifiswitch.http.UService;
import com.cymetro.wifiswitch.server.StubServer;

import io.xlink.wifi.sdk.SimulatedPlug;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs each test in the app under Robolectric, with the stand-in server on this machine. */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

    /** Hessian checks its serializers against its own classes: load it once, outside the sandbox. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("com.caucho").build();
        }
    }

    @Before
    public void startServer() throws Exception {
        if (System.getProperty("server.port") == null) {
            StubServer server;
            try {
                server = StubServer.start(0, 80);
            } catch (BindException e) {
                server = StubServer.start(0, -1); // port 80 taken by another run: no weather feeds here
            }
            System.setProperty("server.port", String.valueOf(server.getPort()));
        }
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts a screen as the app would; it is closed after the test. */
    protected static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        opened.add(c);
        return c.setup();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    /** Screens a test left open are closed and stop hearing events, as they would with the app's process gone. */
    @After
    public void forgetScreens() throws Exception {
        for (ActivityController<?> c : opened)
            if (!c.get().isDestroyed())
                c.pause().stop().destroy();
        opened.clear();
        Field subscribers = EventAmanager.class.getDeclaredField("subscribers");
        subscribers.setAccessible(true);
        ((List<?>) subscribers.get(null)).clear();
    }

    /** The server's user service, as the app's own Hessian client reaches it. */
    protected static UService userService() throws Exception {
        return (UService) new HessianProxyFactory().create(UService.class, "http://" + C.getHost() + ":"
                + C.getHessianPort() + "/" + C.getSportsServiceDir() + "/" + C.getGoogfitService() + "/uservice");
    }

    /** A new account on the server; returns its e-mail (the password is "secret1"). */
    protected static String newAccount() throws Exception {
        String email = "user" + System.nanoTime() + "@example.com";
        userService().addUser("{\"email\":\"" + email + "\",\"nickName\":\"Tester\",\"password\":\"secret1\",\"appId\":\"\",\"appKey\":\"\"}");
        return email;
    }

    /** A new simulated plug on the network, registered on the server for the account as ConfigurationActivity does; returns its MAC. */
    protected static String addPlug(String email) throws Exception {
        String mac = SimulatedPlug.add(String.format("%012X", System.nanoTime() & 0xFFFFFFFFFFFFL));
        int id = new JSONObject(new JSONObject(userService().login(email, "secret1")).getString("result")).getInt("id");
        String deviceJson = "{\"macAddress\":\"" + mac + "\",\"productId\":\"\",\"deviceId\":0,\"init\":false}";
        userService().addDevice("{\"userId\":" + id + ",\"macAddress\":\"" + mac + "\",\"deviceName\":\"" + mac
                + "\",\"fromIP\":\"127.0.0.1\",\"deviceJson\":" + JSONObject.quote(deviceJson) + "}", null);
        return mac;
    }

    /** The plug shows online on the home screen. */
    protected static boolean online(String mac) {
        return MainActivity.deviceMap.get(mac) != null && MainActivity.deviceMap.get(mac).getState() == DeviceInfo.DEVICE_ONLINE;
    }

    /** Logs in on LoginActivity as a user would and opens the MainActivity it starts. */
    protected static MainActivity logIn(String email) {
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_idInput_login)).setText(email);
        ((EditText) login.findViewById(R.id.et_pwdInput_login)).setText("secret1");
        login.findViewById(R.id.btn_login_login).performClick();
        waitFor(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return open(MainActivity.class, main);
    }

    /** Runs the main looper, its clock going with the real one, until done holds; background threads go on meanwhile. */
    protected static void waitFor(BooleanSupplier done) {
        long start = System.currentTimeMillis(), last = start;
        while (!done.getAsBoolean()) {
            long now = System.currentTimeMillis();
            assertTrue("timed out", now < start + 60000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
