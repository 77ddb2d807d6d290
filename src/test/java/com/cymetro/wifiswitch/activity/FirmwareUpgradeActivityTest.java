/*
 * Tests the firmware upgrade screen with two simulated plugs that start at 1.0.0.0. row finds a
 * plug's list row by exact name and by the end of its version text. upgrade taps the row's label
 * and may swap the item's download URL before confirming, then waits for the toast that reports
 * the outcome. The plug whose URL points to an unreachable local address keeps its version. The
 * one left with the server's release reaches 1.0.0.2.
 */
package com.cymetro.wifiswitch.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wifiswitch.AppTest;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.entity.FirmwareUpgradeInfo;
import com.cymetro.wifiswitch.sqlite.TableModule;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.xlink.wifi.sdk.SimulatedPlug;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FirmwareUpgradeActivityTest extends AppTest {

    /** The screen's row for the plug, once its version reads as given. */
    private static View row(FirmwareUpgradeActivity screen, String mac, String version) {
        // Only rows currently laid out are scanned. The version is matched with endsWith, so text
        // ahead of the number is allowed.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_model)).getRefreshableView();
        View[] row = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View r = list.getChildAt(i), name = r.findViewById(R.id.tv_name);
                if (name != null && ((TextView) name).getText().toString().equals(mac)
                        && ((TextView) r.findViewById(R.id.tv_version)).getText().toString().endsWith(version)) row[0] = r;
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Taps the row's "new" label and confirms the upgrade in its dialog; waits for the screen's answer. */
    private static void upgrade(View row, String url, int answer) {
        View label = row.findViewById(R.id.tv_upgrade);
        waitFor(() -> label.getVisibility() == View.VISIBLE); // once the server's release is in too
        label.performClick();
        // The URL is swapped on the adapter's item between the tap and the confirmation; null
        // keeps the server's URL.
        if (url != null) {
            ListView list = (ListView) row.getParent();
            ((FirmwareUpgradeInfo) list.getAdapter().getItem(list.getPositionForView(row))).setDownUrl(url);
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String text = RuntimeEnvironment.getApplication().getString(answer);
        // showedToast looks at every toast shown, not only the latest.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    @Test
    public void plugsWithOlderFirmwareAreUpgradedToTheServersRelease() throws Exception {
        String email = newAccount();
        String good = addPlug(email), bad = addPlug(email);
        logIn(email);
        // The screen is opened only after both plugs are stored locally and online.
        waitFor(() -> TableModule.getInstance().QueryAll().size() == 2 && online(good) && online(bad));
        FirmwareUpgradeActivity screen = Robolectric.buildActivity(FirmwareUpgradeActivity.class).setup().get();

        // A plug that cannot fetch the firmware answers failed and keeps its version.
        upgrade(row(screen, bad, "1.0.0.0"), "http://localhost:1/none.bin", R.string.model_upgrade_version_failed);
        assertEquals("1.0.0.0", SimulatedPlug.get(bad).getVersion());

        upgrade(row(screen, good, "1.0.0.0"), null, R.string.model_upgrade_version_success);
        assertEquals("1.0.0.2", SimulatedPlug.get(good).getVersion());
        // After the upgrade the row shows the new version and no longer offers an upgrade.
        assertEquals(View.GONE, row(screen, good, "1.0.0.2").findViewById(R.id.tv_upgrade).getVisibility());
    }
}
