package com.cymetro.wifiswitch.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cymetro.wifiswitch.AppTest;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The screens of a plug that is online on the home screen; screens opened here are closed after each test. */
abstract class PlugScreens extends AppTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Screens left open would go on taking the plugs' replies in later tests. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened)
            c.pause().stop().destroy();
    }

    <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        opened.add(c);
        return c.setup();
    }

    static String plugOnline() throws Exception {
        String email = newAccount();
        String mac = addPlug(email);
        logIn(email);
        // MainActivity connects a listed plug 500 ms later on the main looper, whose clock runs only when told to.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return MainActivity.deviceMap.get(mac) != null && MainActivity.deviceMap.get(mac).getState() == 1;
        });
        return mac;
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static boolean toasted(int id) {
        return toasted(str(id));
    }

    static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }
}
