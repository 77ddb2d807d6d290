/*
 * Drives the in-app upgrade end to end under Robolectric. A release record is put into
 * MainActivity's static upgradeInfo, UpgradeInfoActivity is opened, its upgrade button is tapped,
 * and the test builds and runs by hand the ApkDownService that the tap starts. Success is judged
 * by the install intent the screen then starts and by the bytes of the file it names; failure is
 * judged by toasts and by the button coming back. Two tests run a local HttpServer that misbehaves
 * on purpose: one ignores ranges or omits the length, and one stalls and cuts ranged requests to
 * force a resume.
 */
package com.cymetro.wifiswitch.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;

import com.cymetro.wifiswitch.AppTest;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.entity.AppUpgradeInfo;
import com.cymetro.wifiswitch.service.ApkDownService;
import com.drameza.downloader.http.DownManager;
import com.drameza.downloader.sqlite.DBManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class UpgradeInfoActivityTest extends AppTest {

    /** As after the app's restart: the downloader's singletons are made anew; its database stays. */
    @Before
    public void restartDownloader() throws Exception {
        // Each class keeps its singleton in a static field named instance. Nulling that field
        // makes the next lookup build a new one, and setAccessible lets the write through whatever
        // the field's access is. The method is public so the resume test can call it again partway
        // through.
        for (Class<?> c : new Class<?>[] { DownManager.class, DBManager.class }) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @After
    public void forgetRelease() {
        // upgradeInfo is static, so a release set by one test would otherwise still be there for
        // the next.
        MainActivity.upgradeInfo = null;
    }

    /** The newest release the server holds for this brand, as MainActivity keeps it; url replaces its address. */
    private static void release(String url) throws Exception {
        String brand = RuntimeEnvironment.getApplication().getString(R.string.brand_name);
        // The service's reply is JSON whose result field holds a JSON array as a string. The first
        // entry of that array becomes the release, and an empty array makes getJSONObject throw.
        MainActivity.upgradeInfo = new AppUpgradeInfo(new JSONArray(new JSONObject(
                userService().getAppInfoByVersionType("6", brand)).getString("result")).getJSONObject(0));
        if (url != null) MainActivity.upgradeInfo.setNewApp_downloadURL(url);
    }

    private static UpgradeInfoActivity open() {
        return Robolectric.buildActivity(UpgradeInfoActivity.class).setup().get();
    }

    /** Taps the screen's upgrade button and runs the download service it starts. */
    private static ServiceController<ApkDownService> upgrade(UpgradeInfoActivity screen) {
        screen.findViewById(R.id.btn_upgrade).performClick();
        // Robolectric records a started service but does not run it. So the intent the click
        // started is used to build the service, and a start command is delivered with flags 0 and
        // start id 1. The controller is returned so that a test can send a second start.
        return Robolectric.buildService(ApkDownService.class, shadowOf(screen).getNextStartedService()).create().startCommand(0, 1);
    }

    private static byte[] installed(UpgradeInfoActivity screen) throws Exception {
        // The screen opens the installer only after the download, so this polls for that intent
        // and then consumes it. Its data must be a file URI, because the file is read from that
        // path.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        return Files.readAllBytes(new File(install.getData().getPath()).toPath());
    }

    private static void waitForToast(int id) {
        String text = RuntimeEnvironment.getApplication().getString(id);
        // Only the latest toast is compared, so an earlier toast with this text does not end the
        // wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void downloadsTheReleaseAndOpensTheInstaller() throws Exception {
        release(null);
        byte[] served;
        try (java.io.InputStream in = new URL(MainActivity.upgradeInfo.getNewApp_downloadURL()).openStream()) {
            served = in.readAllBytes();
        }
        UpgradeInfoActivity screen = open();
        upgrade(screen);
        assertArrayEquals(served, installed(screen));
        assertEquals(screen.getString(R.string.upgrade_down_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startErrorsShowTheirToasts() throws Exception {
        release("");
        upgrade(open());
        waitForToast(R.string.down_url_null);

        release(null);
        // With no active network the start is refused with down_not_net, and the network stays
        // absent for the rest of this test.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        upgrade(open());
        waitForToast(R.string.down_not_net);
    }

    @Test
    public void aServerThatIgnoresRangesOrSendsNoLengthFailsTheUpgrade() throws Exception {
        byte[] data = new byte[100000];
        new Random(8).nextBytes(data);
        // Every request gets the whole file with status 200; under /chunked, with no length.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> {
            // A length of 0 makes HttpServer send a chunked body with no Content-Length; the other
            // path declares all 100000 bytes. Both paths answer 200, even when a Range header was
            // sent.
            ex.sendResponseHeaders(200, ex.getRequestURI().getPath().startsWith("/chunked") ? 0 : data.length);
            ex.getResponseBody().write(data);
            ex.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        try {
            for (String path : new String[] { "/app.apk", "/chunked/app.apk" }) {
                release("http://localhost:" + server.getAddress().getPort() + path);
                UpgradeInfoActivity screen = open();
                upgrade(screen);
                Button button = screen.findViewById(R.id.btn_upgrade);
                // The upgrade has failed once the button is shown again and reads
                // upgrade_immediately. The path is the assertion message, so a failure names the
                // server case.
                waitFor(() -> button.getVisibility() == View.VISIBLE);
                assertEquals(path, screen.getString(R.string.upgrade_immediately), button.getText().toString());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unfinishedDownloadResumesFromTheDatabase() throws Exception {
        byte[] data = new byte[100000];
        new Random(8).nextBytes(data);
        AtomicBoolean cut = new AtomicBoolean(true);
        CountDownLatch go = new CountDownLatch(1);
        AtomicInteger held = new AtomicInteger(), sent = new AtomicInteger();
        // While cut, each range but the first sends half its bytes, waits for go, and the connection drops.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // A Range header reads bytes=from-to, and substring(6) drops the bytes= prefix.
            // Without that header, from is 0 and to is data.length, which the next line clamps to
            // 99999, so the whole file is sent.
            String[] r = range == null ? new String[] { "0", "" + data.length } : range.substring(6).split("-");
            int from = Integer.parseInt(r[0]), to = Math.min(Integer.parseInt(r[1]), data.length - 1);
            // The range starting at 0 is never cut, so one part of the file completes before the
            // others stall.
            boolean drop = cut.get() && from > 0;
            ex.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            OutputStream out = ex.getResponseBody();
            // For example, bytes=50000-99999 declares 50000 bytes but sends only 25000 while cut,
            // so the body falls short when the exchange closes.
            int n = drop ? (to - from + 1) / 2 : to - from + 1;
            sent.addAndGet(n);
            out.write(data, from, n);
            out.flush();
            if (drop) {
                held.incrementAndGet();
                try {
                    go.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            ex.close();
        });
        // Stalled handlers block on go, so a cached pool is needed to let the other requests each
        // get their own thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        try {
            release("http://localhost:" + server.getAddress().getPort() + "/app.apk");
            UpgradeInfoActivity screen = open();
            ServiceController<ApkDownService> first = upgrade(screen);
            // At least two later ranges must be stalled at the same time, which shows that the
            // download was split and is still running.
            waitFor(() -> held.get() >= 2);
            // A second start command, with start id 2, sent while the first download runs must be
            // refused with down_already_downning.
            first.startCommand(0, 2);
            waitForToast(R.string.down_already_downning);
            // Releasing the held handlers closes their short connections. This must fail the
            // upgrade with upgrade_fail_ples_tryAgain, and a down_exception toast must also have
            // been shown.
            go.countDown();
            waitForToast(R.string.upgrade_fail_ples_tryAgain);
            assertTrue(ShadowToast.showedToast(screen.getString(R.string.down_exception)));

            // Fresh singletons imitate an app restart, so the resumed download can learn its
            // progress only from the database.
            restartDownloader();
            cut.set(false);
            sent.set(0);
            screen = open();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_upgrade).getVisibility());
            ServiceController<ApkDownService> service = upgrade(screen);
            assertArrayEquals(data, installed(screen));
            // sent was reset before the resume, so a total below 100000 means that stored parts
            // were not fetched again.
            assertTrue("only the missing bytes are fetched", sent.get() < data.length);
            waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
            screen = open();
            // After the service has stopped itself, a freshly opened screen must label the button
            // install.
            assertEquals(screen.getString(R.string.install), ((Button) screen.findViewById(R.id.btn_upgrade)).getText().toString());
        } finally {
            // Counting down again lets any handler still waiting finish if the test failed before
            // go was released.
            go.countDown();
            server.stop(0);
        }
    }
}
