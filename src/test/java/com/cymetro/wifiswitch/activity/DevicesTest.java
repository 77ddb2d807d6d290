/*
 * Robolectric tests of the home screen, its right-hand device menu and the device control screen,
 * each run on a fresh account whose plugs are simulated. A test registers plugs with addPlug, logs
 * in through home and then drives views it finds by tag. On the home list a tile is tagged with
 * the MAC; in the right menu a view is tagged with the MAC plus a suffix such as "checkStatus" or
 * "powerDesc". Outcomes are read back from views, from the latest toast, from SimulatedPlug, from
 * the static MainActivity.deviceMap and from the server's device list via serverDevices.
 */
package com.cymetro.wifiswitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.circularprogress.CircularProgressButton;
import com.cymetro.wifiswitch.AppTest;
import com.cymetro.wifiswitch.MyApplication;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.entity.DeviceInfo;
import com.cymetro.wifiswitch.sqlite.TableModule;
import com.cymetro.wifiswitch.view.PowerLineView;

import io.xlink.wifi.sdk.SimulatedPlug;
import io.xlink.wifi.sdk.XlinkAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.List;

public class DevicesTest extends AppTest {

    /**
     * Runs before every test, so no test inherits the flag's state from a switch tap made in an
     * earlier test.
     */
    @Before
    public void showPower() {
        DeviceCtrlActivity.showFlag = true; // static: a switch tap clears it for 2.5 s
    }

    /**
     * Returns logIn's activity only once every listed MAC reads online. With no MACs the loop
     * never runs and the condition is true at once, so home(email) just logs in.
     */
    private static MainActivity home(String email, String... macs) {
        MainActivity main = logIn(email);
        waitFor(() -> {
            for (String mac : macs)
                if (!online(mac)) return false;
            return true;
        });
        return main;
    }

    private static View tile(MainActivity main, String mac) {
        // The lookup is repeated after the wait, so the returned view is the one present once the
        // tile has appeared.
        waitFor(() -> main.getPullToRefreshListView().findViewWithTag(mac) != null);
        return main.getPullToRefreshListView().findViewWithTag(mac);
    }

    /** Whether the home list shows the device's tile (a row's unused slots keep their last tag). */
    private static boolean shows(MainActivity main, String mac) {
        // A tag match alone does not prove the tile is visible, so isShown must also hold; a
        // deleted device therefore reads as not shown.
        View tile = main.getPullToRefreshListView().findViewWithTag(mac);
        return tile != null && tile.isShown();
    }

    /** A view of the right menu's row for the device. */
    private static View row(Activity main, String mac, String suffix) {
        // Searches only inside the right menu's list, so the result is null when that row is
        // scrolled off or removed. Tests use "checkStatus" for the switch box and "powerDesc" for
        // the power text.
        return main.findViewById(R.id.lv_deviceList).findViewWithTag(mac + suffix);
    }

    /** The TextView showing exactly this text under root, or null. */
    private static TextView find(View root, String text) {
        // Depth-first and exact: the root is tested before its children, in child order, so the
        // first match in layout order wins, and a prefix or extra spaces make it miss.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    private static String toast() {
        // Only the most recent toast is visible here, which is why a test that expects the same
        // text twice resets the shadow between the two.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String str(int id) {
        // Expected texts come from the app's own resources rather than literals, so they match
        // whatever the screens load.
        return MyApplication.application.getString(id);
    }

    /** Long-presses the device's tile and clicks an entry of the popup it shows. */
    private static void tileMenu(MainActivity main, String mac, int entry) {
        tile(main, mac).performLongClick();
        // The popup is taken to be the last view added to the window manager, so nothing else may
        // open a window between the long press and this lookup.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews();
        windows.get(windows.size() - 1).findViewById(entry).performClick();
    }

    private static void confirm(boolean yes) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails on any other dialog instead of answering it. yes picks the positive button and no
        // the negative one.
        assertEquals(str(R.string.is_realy_to_delete_module), shadowOf(dialog).getMessage().toString());
        dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    private static DeviceCtrlActivity openControl(MainActivity main, String mac) {
        // Under Robolectric the tap only records an intent; that intent is pulled from the shadow
        // and used to build the control screen.
        tile(main, mac).performClick();
        return open(DeviceCtrlActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static String serverDevices(String email) throws Exception {
        // A fresh login yields the numeric user id inside the JSON "result" object, and the device
        // list comes back as raw text. Callers test it with contains, so a MAC or name anywhere in
        // it counts.
        int id = new JSONObject(new JSONObject(userService().login(email, "secret1")).getString("result")).getInt("id");
        return userService().getAllDevices(id);
    }

    @Test
    public void homeShowsNoticesThenSyncsScenesAndDevicesOnPullAndExitsOnSecondBack() throws Exception {
        String email = newAccount();
        MainActivity main = home(email);
        View list = main.getPullToRefreshListView();
        waitFor(() -> !main.getPullToRefreshListView().isRefreshing() // the first sync is done
                && find(list, str(R.string.remind_noDevice)) != null && find(list, str(R.string.remind_noScene)) != null);

        // The plug and the scene are added on the server side, so only the refresh below can bring
        // them into the app.
        String mac = addPlug(email);
        userService().addScene("{\"sceneId\":0,\"userId\":" + MyApplication.getCurrentUserId()
                + ",\"sceneNO\":\"\",\"sceneName\":\"Evening\",\"deviceWrap\":\"{\\\"SceneInfoList\\\":[]}\"}", null);
        // Starts the same sync a pull gesture would.
        main.getPullToRefreshListView().setRefreshing();
        // A hidden status label on the tile marks the device as online; the offline test expects
        // the same label to be shown.
        waitFor(() -> online(mac) && list.findViewWithTag(mac) != null && find(list, "Evening") != null
                && !main.getPullToRefreshListView().isRefreshing()
                && list.findViewWithTag(mac).findViewById(R.id.tv_status_deviceIcon).getVisibility() == View.GONE);
        assertNull(find(list, str(R.string.remind_noDevice)));
        waitFor(() -> row(main, mac, "checkStatus") != null && row(main, mac, "checkStatus").isEnabled());
        // A new device's name is its MAC, so the MAC text is expected in the right menu.
        assertNotNull(find(main.findViewById(R.id.lv_deviceList), mac));

        // The first back only shows a toast and keeps the activity alive; the second one finishes
        // it.
        main.onBackPressed();
        assertEquals(str(R.string.press_again_then_exitSystem), toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void switchFromRightMenuAndFromControlScreen() throws Exception {
        String email = newAccount();
        String mac = addPlug(email);
        MainActivity main = home(email, mac);
        // The box is clicked only once it is enabled.
        waitFor(() -> row(main, mac, "checkStatus").isEnabled());
        row(main, mac, "checkStatus").performClick();
        // Both the plug itself and the app's shared device map must show the switch as on.
        waitFor(() -> SimulatedPlug.get(mac).isOn() && MainActivity.deviceMap.get(mac).isSwitch());

        DeviceCtrlActivity ctrl = openControl(main, mac);
        View panel = ctrl.findViewById(R.id.rlayout_deviceDetail);
        // col1 is the panel colour while the plug is on, and colRed the colour after it turns off.
        assertEquals(ctrl.getResources().getColor(R.color.col1), ((android.graphics.drawable.ColorDrawable) panel.getBackground()).getColor());
        ctrl.findViewById(R.id.iv_deviceIcon_deviceDetail).performClick();
        waitFor(() -> !SimulatedPlug.get(mac).isOn()
                && ((android.graphics.drawable.ColorDrawable) panel.getBackground()).getColor() == ctrl.getResources().getColor(R.color.colRed));
        // The right menu's box follows a change made on the control screen.
        waitFor(() -> !((CheckBox) row(main, mac, "checkStatus")).isChecked());
    }

    @Test
    @Config(qualifiers = "h320dp")
    public void rightMenuRowsScrolledIntoViewSwitchTheirOwnDevice() throws Exception {
        String email = newAccount();
        String[] macs = new String[6];
        for (int i = 0; i < macs.length; i++) macs[i] = addPlug(email);
        MainActivity main = home(email, macs);
        ListView list = (ListView) main.findViewById(R.id.lv_deviceList);
        String last = macs[macs.length - 1];
        waitFor(() -> {
            list.scrollListBy(20); // as a finger does: rows leaving the top come back at the bottom
            return row(main, last, "checkStatus") != null && row(main, last, "checkStatus").isEnabled();
        });
        // a report from a plug whose row is scrolled off leaves the shown switches sending
        assertNull(row(main, macs[0], "checkStatus"));
        // The report comes from a plug whose row is off screen while its recycled view now belongs
        // to last.
        SimulatedPlug.setSwitch(macs[0], true);
        waitFor(() -> MainActivity.deviceMap.get(macs[0]).isSwitch());
        row(main, last, "checkStatus").performClick();
        waitFor(() -> SimulatedPlug.get(last).isOn());
        // Only last turned on: the plugs in between stay off, so the recycled row sent to its
        // current device.
        for (int i = 1; i < macs.length - 1; i++) assertFalse(SimulatedPlug.get(macs[i]).isOn());
    }

    @Test
    public void failedSendsRestoreSwitchThenDeviceGoesOfflineAndBack() throws Exception {
        String email = newAccount();
        String mac = addPlug(email);
        MainActivity main = home(email, mac);
        // The control screen is opened first so that both screens are live while the plug fails.
        DeviceCtrlActivity ctrl = openControl(main, mac);
        SimulatedPlug.setSwitch(mac, true);
        waitFor(() -> row(main, mac, "checkStatus").isEnabled() && ((CheckBox) row(main, mac, "checkStatus")).isChecked());
        // From here on every send to the plug fails.
        SimulatedPlug.setOnline(mac, false);

        CheckBox box = (CheckBox) row(main, mac, "checkStatus");
        box.performClick();
        waitFor(() -> str(R.string.opt_fail).equals(toast()));
        // After the failure the box is set back to checked, matching the plug, which is still on.
        assertTrue(box.isChecked());
        // Without the reset, the wait below would pass on the earlier failure's toast.
        ShadowToast.reset();
        ctrl.findViewById(R.id.iv_deviceIcon_deviceDetail).performClick();
        waitFor(() -> str(R.string.opt_fail).equals(toast()));
        assertTrue(SimulatedPlug.get(mac).isOn());

        // the 2 s poll keeps failing: after four failures the device shows offline everywhere
        waitFor(() -> MainActivity.deviceMap.get(mac).getState() == DeviceInfo.DEVICE_OFFLINE
                && ctrl.findViewById(R.id.tv_module_off_line).getVisibility() == View.VISIBLE
                && row(main, mac, "checkStatus") != null && !row(main, mac, "checkStatus").isEnabled()
                && main.getPullToRefreshListView().findViewWithTag(mac).findViewById(R.id.tv_status_deviceIcon).isShown());

        // Once the plug is back, all three views recover: the offline label is gone and the menu
        // box is enabled again.
        SimulatedPlug.setOnline(mac, true);
        waitFor(() -> online(mac) && ctrl.findViewById(R.id.tv_module_off_line).getVisibility() == View.GONE
                && row(main, mac, "checkStatus") != null && row(main, mac, "checkStatus").isEnabled());
    }

    @Test
    public void realTimePowerShowsInRightMenuAndControlScreen() throws Exception {
        String email = newAccount();
        String mac = addPlug(email);
        MainActivity main = home(email, mac);
        // The load is set before switching on, so the first reported power is 100 W.
        SimulatedPlug.setLoad(mac, 100);
        SimulatedPlug.setSwitch(mac, true);
        // For example "<label>: 100.00 W"; the control screen uses the same format as the menu.
        String shown = String.format("%s: %.2f W", str(R.string.real_time_power), 100f);
        waitFor(() -> row(main, mac, "powerDesc") != null && shown.equals(((TextView) row(main, mac, "powerDesc")).getText().toString()));

        DeviceCtrlActivity ctrl = openControl(main, mac);
        waitFor(() -> shown.equals(((TextView) ctrl.findViewById(R.id.tv_power_deviceCtrl)).getText().toString()));
        PowerLineView line = (PowerLineView) ctrl.findViewById(R.id.pline_powerFragment);
        // The chart keeps its computed points in a private field, read here by reflection.
        java.lang.reflect.Field values = PowerLineView.class.getDeclaredField("yValues");
        values.setAccessible(true);
        // At least two points must be drawn before the load changes, so the array later holds an
        // earlier 100 W point.
        waitFor(() -> {
            try {
                return values.get(line) != null && ((float[]) values.get(line)).length >= 2;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // a 0 W reading sits on the chart's bottom edge, the 100 W ones 70 px below its top
        SimulatedPlug.setLoad(mac, 0);
        String none = String.format("%s: %.2f W", str(R.string.real_time_power), 0f);
        waitFor(() -> none.equals(((TextView) ctrl.findViewById(R.id.tv_power_deviceCtrl)).getText().toString()));
        // Read only after the text shows 0 W, so the last point is the 0 W one and the first is an
        // older 100 W point.
        float[] y = (float[]) values.get(line);
        assertEquals(line.getHeight(), y[y.length - 1], 0.01);
        assertEquals(70, y[0], 0.01);
    }

    @Test
    public void deleteFromTileAndFromRightMenuAfterConfirmation() throws Exception {
        String email = newAccount();
        String a = addPlug(email), b = addPlug(email);
        MainActivity main = home(email, a, b);

        // Long-pressing a's tile and answering no must leave a in place; the final block deletes
        // it successfully.
        tileMenu(main, a, R.id.tv_delete_deviceLongClick);
        confirm(false);
        ((View) row(main, b, "checkStatus").getParent()).performLongClick();
        confirm(true);
        waitFor(() -> str(R.string.opt_success).equals(toast()) && !shows(main, b)
                && row(main, b, "checkStatus") == null);
        // b is gone from the server, the local table and the shared map, while a stays on the
        // server.
        assertFalse(serverDevices(email).contains(b));
        assertTrue(serverDevices(email).contains(a));
        assertNull(TableModule.getInstance().Query(b));
        assertNull(MainActivity.deviceMap.get(b));
        // The SDK's probe for b is checked against the return code it gives once b is removed.
        assertEquals(-6, XlinkAgent.getInstance().sendProbe(XlinkAgent.JsonToDevice(new JSONObject().put("macAddress", b))));

        tileMenu(main, a, R.id.tv_delete_deviceLongClick);
        confirm(true);
        waitFor(() -> !shows(main, a) && row(main, a, "checkStatus") == null);
        assertFalse(serverDevices(email).contains(a));
    }

    @Test
    public void editNameAndIconAfterEmptyNameCheck() throws Exception {
        String email = newAccount();
        String mac = addPlug(email);
        MainActivity main = home(email, mac);
        tileMenu(main, mac, R.id.tv_edting_deviceLongClick);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceEditingActivity.class.getName(), intent.getComponent().getClassName());
        DeviceEditingActivity edit = open(DeviceEditingActivity.class, intent);
        EditText name = (EditText) edit.findViewById(R.id.edit_deviceName_deviceEditing);
        // The name field starts with the MAC, which is the default name.
        assertEquals(mac, name.getText().toString());

        // A name of only spaces counts as empty and is rejected before any save.
        name.setText("  ");
        edit.findViewById(R.id.layout_rightBar_topCtrlBar).performClick();
        assertEquals(str(R.string.remind_deviceName_can_not_empty), toast());

        name.setText("Desk lamp");
        edit.findViewById(R.id.rlayout_iconEdit_deviceEditing).performClick();
        // Lets the icon picker that the tap opens finish showing before its default button is
        // clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        edit.findViewById(R.id.back_to_default).performClick();
        edit.findViewById(R.id.layout_rightBar_topCtrlBar).performClick();
        waitFor(edit::isFinishing);
        assertEquals(str(R.string.save_successe), toast());
        assertTrue(serverDevices(email).contains("Desk lamp"));
        // The account has only this device, so element 0 of the result array is the one just
        // edited.
        assertFalse(new JSONObject(new org.json.JSONArray(new JSONObject(serverDevices(email)).getString("result")).get(0).toString())
                .getString("deviceIcon").isEmpty());
        waitFor(() -> find(main.getPullToRefreshListView(), "Desk lamp") != null && find(main.findViewById(R.id.lv_deviceList), "Desk lamp") != null);
    }

    @Test
    public void addDeviceBySmartLinkKeepsPasswordAndOpensGuide() throws Exception {
        String email = newAccount();
        MainActivity main = home(email);
        // The connection is given a known SSID, which the configuration screen is expected to
        // prefill.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Adds a plug that is waiting to be configured; its MAC is returned for the checks below.
        String mac = SimulatedPlug.addWaiting("A0B1C2D3E4F5");

        ListView menu = (ListView) main.findViewById(R.id.lv_menuList_mainMenuFrgmt);
        // The first main-menu entry opens the configuration screen.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ConfigurationActivity cfg = open(ConfigurationActivity.class, intent);
        assertEquals("HomeNet", ((EditText) cfg.findViewById(R.id.et_wifiInput_cfg)).getText().toString());
        ((EditText) cfg.findViewById(R.id.et_pwdInput_cfg)).setText("wifi-pass");
        CircularProgressButton button = (CircularProgressButton) cfg.findViewById(R.id.btn_link_cfg);
        button.performClick();
        // Progress 100 marks a finished link; the extra second on the main looper lets the screen
        // close itself.
        waitFor(() -> button.getProgress() == 100);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(cfg.isFinishing());
        assertTrue(serverDevices(email).contains(mac));
        waitFor(() -> online(mac) && main.getPullToRefreshListView().findViewWithTag(mac) != null);

        // A second screen built without an intent still shows the password typed before.
        ConfigurationActivity again = open(ConfigurationActivity.class, null);
        assertEquals("wifi-pass", ((EditText) again.findViewById(R.id.et_pwdInput_cfg)).getText().toString());
        again.findViewById(R.id.tv_introduction_cfg).performClick();
        ConfigGuideActivity guide = open(ConfigGuideActivity.class, shadowOf(again).getNextStartedActivity());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide_page);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The last page's image has a background once the pager has laid it out.
        assertNotNull(pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.iv_image).getBackground());
    }

    @Test
    public void controlScreenMenuOpensTimersCountdownEditAndStatistics() throws Exception {
        String email = newAccount();
        String mac = addPlug(email);
        MainActivity main = home(email, mac);
        DeviceCtrlActivity ctrl = openControl(main, mac);
        // The offline label is gone while the plug is online.
        assertEquals(View.GONE, ctrl.findViewById(R.id.tv_module_off_line).getVisibility());
        // The two arrays are parallel: menu entry i must open screens[i].
        int[] entries = {R.string.moduleCtrlMenu_timer, R.string.moduleCtrlMenu_countDown, R.string.moduleCtrlMenu_editing, R.string.moduleCtrlMenu_powerCount};
        Class<?>[] screens = {TimeTaskActivity.class, CountDownActivity.class, DeviceEditingActivity.class, PowerCountFragmentActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // The menu is opened again on each pass before one of its entries is picked.
            ctrl.findViewById(R.id.layout_rightBar_topCtrlBar).performClick();
            ((View) find(ctrl.getWindow().getDecorView(), str(entries[i])).getParent()).performClick();
            Intent next = shadowOf(ctrl).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Every screen receives the device's MAC under the "sMaxAddr" extra.
            assertEquals(mac, next.getStringExtra("sMaxAddr"));
        }
    }

    @Test
    public void loggedInElsewhereReturnsToLogin() throws Exception {
        String email = newAccount();
        MainActivity main = home(email);
        // The SDK reports a login elsewhere for the app id of the current user, parsed as an int.
        XlinkAgent.cloudLoggedInElsewhere(Integer.parseInt(MyApplication.getGlobalUserInfo().getAppId()));
        AlertDialog[] shown = new AlertDialog[1];
        // Only a dialog showing on main with the expected message counts. The one-element array
        // lets the lambda pass the match out.
        waitFor(() -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == main && d.isShowing()
                        && str(R.string.other_phone_login).equals(shadowOf((AlertDialog) d).getMessage().toString()))
                    shown[0] = (AlertDialog) d;
            return shown[0] != null;
        });
        shown[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Confirming sends the user to the login screen and finishes the home screen.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
