/*
 * Robolectric tests of the settings screen, the about screen and the app upgrade check.
 * openSettings reaches SettingActivity through the main menu and builds it from the started
 * intent, and opened reports which screen a click started. MainActivity.upgradeInfo is static and
 * shared by activities and tests: the tests clear it to decide whether the upgrade row already
 * knows a release, and the @After clears it so no release leaks into the next test.
 */
package com.cymetro.wifiswitch.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cymetro.wifiswitch.AppTest;
import com.cymetro.wifiswitch.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTest {

    private MainActivity main;

    @After
    public void forgetRelease() {
        MainActivity.upgradeInfo = null;
    }

    private SettingActivity openSettings() {
        ListView menu = (ListView) main.findViewById(R.id.lv_menuList_mainMenuFrgmt);
        // Position 3 with id 3 is the settings entry of the main menu list.
        menu.performItemClick(menu, 3, 3);
        Intent setting = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, setting).setup().get();
    }

    /**
     * Idles first, so that a start posted by the click has already happened.
     */
    private static String opened(android.app.Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static AlertDialog waitForReminder() {
        // isShowing is checked as well, so a dialog made and then dismissed earlier does not pass.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only the upgrade reminder's message is accepted.
        assertEquals(d.getContext().getString(R.string.remind_to_upgrade_appVersion), shadowOf(d).getMessage().toString());
        return d;
    }

    private static void waitForToast(int id) {
        String text = RuntimeEnvironment.getApplication().getString(id);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsKeepWlanSyncAndOpenTheirScreens() throws Exception {
        main = logIn(newAccount());
        // Cleared after login, so the settings screen opens with no known release.
        MainActivity.upgradeInfo = null;
        SettingActivity setting = openSettings();
        boolean sync = ((CheckBox) setting.findViewById(R.id.check_wlanSysn_setting)).isChecked();
        // Tapping the row flips the sync box; a fresh settings screen later must show the flipped
        // value, so the choice has to be stored, not just shown.
        setting.findViewById(R.id.wlan_sysn_setting).performClick();
        // 1.0.0 is the installed version name.
        assertEquals("1.0.0", ((TextView) setting.findViewById(R.id.tv_appVersion)).getText().toString());
        setting.findViewById(R.id.model_upgrade).performClick();
        assertEquals(FirmwareUpgradeActivity.class.getName(), opened(setting));
        setting.findViewById(R.id.about_cymetro_setting).performClick();
        assertEquals(AboutActivity.class.getName(), opened(setting));

        // Built with no intent, so its box can show only the stored setting.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(!sync, ((CheckBox) again.findViewById(R.id.check_wlanSysn_setting)).isChecked());
    }

    @Test
    public void aboutShowsTheVersionName() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.version) + "v1.0.0", ((TextView) about.findViewById(R.id.tv_verson_about)).getText().toString());
    }

    @Test
    public void upgradeCheckAtStartAndFromTheVersionRow() throws Exception {
        main = logIn(newAccount());
        // At login the server offers 1.1.0, which brings up the reminder; accepting opens the
        // upgrade screen and leaves the release in MainActivity.upgradeInfo.
        waitForReminder().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(UpgradeInfoActivity.class.getName(), opened(main));
        assertEquals("1.1.0", MainActivity.upgradeInfo.getNewApp_versionName());
        // Main is paused before the settings screens open on top of it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);

        // A known release: the row shows the new-version mark and opens the upgrade screen.
        SettingActivity setting = openSettings();
        // With upgradeInfo set, the row shows the new-version mark straight away.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.iv_appNewVersion).getVisibility());
        setting.findViewById(R.id.app_upgrade_setting).performClick();
        assertEquals(UpgradeInfoActivity.class.getName(), opened(setting));

        // Not known yet: the row asks the server, and the newer release brings the reminder.
        MainActivity.upgradeInfo = null;
        setting = openSettings();
        // With upgradeInfo cleared, the tap must ask the server, and the reminder then shows the
        // mark again.
        setting.findViewById(R.id.app_upgrade_setting).performClick();
        waitForReminder();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.iv_appNewVersion).getVisibility());

        // This app is the newest release.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.1.0";
        MainActivity.upgradeInfo = null;
        setting = openSettings();
        setting.findViewById(R.id.app_upgrade_setting).performClick();
        waitForToast(R.string.remind_is_newest_verson);

        // No active network makes the same tap fail with the network error toast.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        setting.findViewById(R.id.app_upgrade_setting).performClick();
        waitForToast(R.string.errCode_net_error);
    }
}
