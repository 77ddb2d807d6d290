/*
 * Robolectric tests that drive the scene screens by clicking their views: the main screen's menu
 * popup opens the editor, a long press on a scene icon opens its edit, copy and delete popup, and
 * a tap on an icon runs the scene. Each test builds its state first, mostly through home, which
 * sets up the account, the plug and the server scenes, logs in, and waits for the plug and the
 * icons. The helpers then click views, idle the main looper and read the latest popup window or
 * toast. Results are checked in three places: the server's scene list, the local TableScene and
 * the icons found in the main window.
 */
package com.cymetro.wifiswitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.cymetro.wifiswitch.AppTest;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.entity.DeviceInfo;
import com.cymetro.wifiswitch.sqlite.TableModule;
import com.cymetro.wifiswitch.sqlite.TableScene;
import com.cymetro.wifiswitch.util.ImageUtil;
import com.cymetro.wifiswitch.view.SceneIconView;

import io.xlink.wifi.sdk.SimulatedPlug;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Scenes: create, edit units, edit, run, copy, delete, each from its screen. */
public class SceneTest extends AppTest {

    /**
     * Set by home: mac replaces PLUG in scene units and is the plug the run tests inspect, userId
     * keys serverScenes, and main is the window icons() searches; the picker test sets only main.
     */
    private String mac;
    private int userId;
    private MainActivity main;
    /** An account with one plug and scenes named Night on the server (units of "PLUG" are the plug), logged in with the plug online. */
    private void home(String... scenes) throws Exception {
        String email = newAccount();
        mac = addPlug(email);
        // The login reply holds a JSON string under result, so it is parsed twice to reach the
        // account id.
        userId = new JSONObject(new JSONObject(userService().login(email, "secret1")).getString("result")).getInt("id");
        for (String wrap : scenes) {
            // Every scene gets the same raw picture, read fully as its icon bytes, and an empty
            // sceneNO.
            InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.pic3);
            // deviceWrap carries JSON as text, so the wrap is quoted as a string after every PLUG
            // has been replaced with the real mac.
            userService().addScene("{\"userId\":" + userId + ",\"sceneNO\":\"\",\"sceneName\":\"Night\",\"deviceWrap\":"
                    + JSONObject.quote(wrap.replace("PLUG", mac)) + "}", in.readAllBytes());
        }
        main = logIn(email);
        // The plug must be online before a scene can run, and the icon count must match the scenes
        // sent; with no scenes this waits for an empty grid.
        waitFor(() -> online(mac));
        waitFor(() -> icons().size() == scenes.length);
    }

    /**
     * Builds the deviceWrap text by joining units into SceneInfoList, e.g. wrap(a, b) gives
     * {"SceneInfoList":[a,b]}.
     */
    private static String wrap(String... units) {
        return "{\"SceneInfoList\":[" + String.join(",", units) + "]}";
    }

    /**
     * The float wait is concatenated as Java prints it, so unit(0, "PLUG", 0, true) writes
     * "waitTime":0.0 and "isToOpen":true.
     */
    private static String unit(int no, String device, float wait, boolean on) {
        return "{\"iNo\":" + no + ",\"sDeviceMaxAddr\":\"" + device + "\",\"sDeviceName\":\"Lamp\",\"waitTime\":" + wait
                + ",\"isToOpen\":" + on + "}";
    }

    /**
     * getAllScenes also nests its list as a string under result, hence the two parses.
     */
    private JSONArray serverScenes() throws Exception {
        return new JSONArray(new JSONObject(userService().getAllScenes(userId)).getString("result"));
    }

    /**
     * Searches the whole window, so icons in any container count, in layout order.
     */
    private List<SceneIconView> icons() {
        List<SceneIconView> l = new ArrayList<>();
        collect(main.getWindow().getDecorView(), l);
        return l;
    }

    /**
     * Depth first: a visible SceneIconView is taken and not searched further, and other groups are
     * searched child by child, so index 0 is the first icon met; hidden icons are skipped.
     */
    private static void collect(View v, List<SceneIconView> l) {
        if (v instanceof SceneIconView && v.getVisibility() == View.VISIBLE) l.add((SceneIconView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), l);
    }

    private static String name(SceneIconView icon) {
        return ((TextView) icon.findViewById(R.id.tv_name_itemScene)).getText().toString();
    }

    /**
     * Returns null once the latest popup is dismissed, which is how cancellingARunAsksFirst sees
     * the run popup close.
     */
    private static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p.isShowing() ? p.getContentView() : null;
    }

    /**
     * Idling the main looper lets posted work such as popups, toasts and started activities finish
     * before the next check.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(android.app.Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void assertToast(int id) {
        assertEquals(text(id), ShadowToast.getTextOfLatestToast());
    }

    private SceneEditingActivity newEditor() {
        click(main.findViewById(R.id.activity_main), R.id.layout_rightBar_topCtrlBar); // the menus, behind the content, have top bars too
        // Item 0 of the right-bar menu starts the editor, and the started intent is then built
        // into a live activity.
        shadowOf((ListView) popup().findViewById(R.id.lv_menuList_popupWindow)).performItemClick(0);
        return open(SceneEditingActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Long press on the only scene icon, then the popup's action. */
    private void longPress(int action) {
        // Index 0 assumes a single scene; the long press leaves its action popup as the latest
        // popup.
        icons().get(0).performLongClick();
        click(popup(), action);
    }

    /** Picks the plug, on or off, in the device picker. */
    private static void pick(boolean on) {
        // Row 0 is built fresh from the adapter with no recycled view, so it is the first device
        // whatever the list has laid out.
        ListView list = (ListView) popup().findViewById(R.id.lv_deviceList_devicePick);
        View row = list.getAdapter().getView(0, null, list);
        // The row click selects the device, and the status box then sets on or off before OK adds
        // the unit.
        row.findViewById(R.id.rlayout_itemDevicePick).performClick();
        ((CheckBox) row.findViewById(R.id.check_status_itemDevicePick)).setChecked(on);
        click(popup(), R.id.tv_ok_devicePick);
    }

    /** The units on the editing screen, "1" for on and "0" for off. */
    private static String units(SceneEditingActivity ed) {
        ViewGroup list = (ViewGroup) ed.findViewById(R.id.llayout_sceneList_sceneEditing);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            b.append(unitText(list.getChildAt(i), i).getText().toString().endsWith(text(R.string.open)) ? "1" : "0");
        return b.toString();
    }

    private static TextView unitText(View unit, int i) {
        // Units alternate sides of the timeline: even indexes show their text on the right and odd
        // ones on the left, so unit 0 reads the right view and unit 1 the left.
        return (TextView) unit.findViewById(i % 2 == 0 ? R.id.tv_rightMsg_itemTimeLine : R.id.tv_leftMsg_itemTimeLine);
    }

    /** Opens the unit edit popup on unit i and taps the action. */
    private static void unitAction(SceneEditingActivity ed, int i, int action) {
        // Tapping a unit's text opens its edit popup, on which the action is then clicked.
        unitText(((ViewGroup) ed.findViewById(R.id.llayout_sceneList_sceneEditing)).getChildAt(i), i).performClick();
        click(popup(), action);
    }

    private static void save(SceneEditingActivity ed) {
        // The top bar's right button saves; the editor finishing, then the success toast, shows
        // the save went through.
        click(ed, R.id.layout_rightBar_topCtrlBar);
        waitFor(ed::isFinishing);
        assertToast(R.string.save_successe);
    }

    @Test
    public void createSceneWithDefaultPictureAndUnit() throws Exception {
        // No scenes, so home returns once the grid is empty.
        home();
        SceneEditingActivity ed = newEditor();
        ((EditText) ed.findViewById(R.id.edit_sceneName_sceneEditing)).setText("Evening");

        click(ed, R.id.iv_camera_sceneEditing);
        // The camera button, then back_to_default, starts the default picture screen for a result.
        click(ed, R.id.back_to_default);
        Intent picIntent = shadowOf(ed).getNextStartedActivityForResult().intent;
        SceneDefaultPicActivity pics = open(SceneDefaultPicActivity.class, picIntent);
        // OK with no picture picked only reminds and leaves the screen open.
        click(pics, R.id.layout_rightBar_topCtrlBar);
        assertToast(R.string.remind_to_pick_picture);
        assertFalse(pics.isFinishing());
        click(pics, R.id.iv_pic2_sceneDefaultPic);
        click(pics, R.id.layout_rightBar_topCtrlBar);
        assertTrue(pics.isFinishing());
        // Hands the picture screen's result back to the editor, as the framework would on return.
        shadowOf(ed).receiveResult(picIntent, shadowOf(pics).getResultCode(), shadowOf(pics).getResultIntent());

        click(ed, R.id.iv_add_sceneEditing);
        pick(true);
        assertEquals("1", units(ed));
        // tv_time finds the first unit's wait; wheel item 0 gives "0.0 s".
        click(ed, R.id.tv_time_itemTimeLine);
        ((AbstractWheel) popup().findViewById(R.id.numbPicker_waitTimePicker)).setCurrentItem(0);
        click(popup(), R.id.tv_ok_waitTimePicker);
        assertEquals("0.0 s", ((TextView) ed.findViewById(R.id.tv_time_itemTimeLine)).getText().toString());

        save(ed);
        JSONObject sc = serverScenes().getJSONObject(0);
        assertEquals("Evening", sc.getString("sceneName"));
        // The uploaded picture comes back from the server as an http URL.
        assertTrue(sc.getString("sceneIcon").startsWith("http://"));
        JSONObject u = new JSONObject(sc.getString("deviceWrap")).getJSONArray("SceneInfoList").getJSONObject(0);
        assertEquals(mac, u.getString("sDeviceMaxAddr"));
        assertEquals(0, u.getDouble("waitTime"), 0);
        assertTrue(u.getBoolean("isToOpen"));
        // The icon appears once the save reaches the home screen, and its name matches the local
        // table.
        waitFor(() -> icons().size() == 1);
        assertEquals("Evening", name(icons().get(0)));
        assertEquals("Evening", TableScene.getInstance().Query(sc.getString("id")).getSceneName());
    }

    @Test
    public void unitEditingRules() throws Exception {
        home();
        SceneEditingActivity ed = newEditor();
        click(ed, R.id.iv_add_sceneEditing);
        pick(true);
        click(ed, R.id.iv_add_sceneEditing);
        pick(false);
        // Units read from top to bottom, so "10" is the on plug followed by the off plug.
        assertEquals("10", units(ed));
        // Moving the first unit up or the last unit down is refused with a toast, and the order
        // stays "10".
        unitAction(ed, 0, R.id.tv_moveUp_sceneUnitEdit);
        assertToast(R.string.at_the_top_can_not_moveUp);
        unitAction(ed, 1, R.id.tv_moveDown_sceneUnitEdit);
        assertToast(R.string.at_the_bottom_can_not_moveDown);
        assertEquals("10", units(ed));
        // Moving unit 0 down swaps the two units ("01"), and moving unit 1 up swaps them back
        // ("10").
        unitAction(ed, 0, R.id.tv_moveDown_sceneUnitEdit);
        assertEquals("01", units(ed));
        unitAction(ed, 1, R.id.tv_moveUp_sceneUnitEdit);
        assertEquals("10", units(ed));
        // Insert on unit 1 places the new on unit at index 1, ahead of the off unit: "110".
        unitAction(ed, 1, R.id.tv_insert_sceneUnitEdit);
        pick(true);
        assertEquals("110", units(ed));
        // Edit replaces unit 0's state in place: "110" becomes "010".
        unitAction(ed, 0, R.id.tv_edit_sceneUnitEdit);
        pick(false);
        assertEquals("010", units(ed));
        // Deleting unit 1, the on unit, leaves "00".
        unitAction(ed, 1, R.id.tv_delete_sceneUnitEdit);
        assertEquals("00", units(ed));

        ((EditText) ed.findViewById(R.id.edit_sceneName_sceneEditing)).setText(" ");
        // A name of a single space counts as empty: save only toasts, and the editor stays open.
        click(ed, R.id.layout_rightBar_topCtrlBar);
        assertToast(R.string.remind_sceneName_can_not_empty);
        assertFalse(ed.isFinishing());
    }

    @Test
    @Config(qualifiers = "h320dp")
    public void pickerRowsScrolledIntoViewShowAndSetTheirOwnDevice() throws Exception {
        String email = newAccount();
        // Eight plugs on a screen 320dp high are too many for the picker to show at once, so its
        // rows get recycled while scrolling.
        for (int i = 0; i < 8; i++) addPlug(email);
        main = logIn(email);
        // The test expects the picker to list devices in TableModule's order, so all.get(0) and
        // all.get(7) are the first and last rows.
        waitFor(() -> TableModule.getInstance().QueryAll().size() == 8);
        List<DeviceInfo> all = TableModule.getInstance().QueryAll();
        SceneEditingActivity ed = newEditor();
        click(ed, R.id.iv_add_sceneEditing);
        ListView list = (ListView) popup().findViewById(R.id.lv_deviceList_devicePick);
        // Selects the first visible row, device 0.
        list.getChildAt(0).performClick();
        waitFor(() -> {
            list.scrollListBy(20); // rows leaving the top come back at the bottom
            // Scrolls until device 7 is the last visible row.
            return list.getLastVisiblePosition() == 7;
        });
        // Row views reused from the selected top row must show no tick, so a tick follows its
        // device, not the view.
        for (int i = 0; i < list.getChildCount(); i++)
            assertFalse(((CheckBox) list.getChildAt(i).findViewById(R.id.check_select_itemDevicePick)).isChecked());
        // The last child is now device 7, which is selected and set to on.
        View last = list.getChildAt(list.getChildCount() - 1);
        last.performClick();
        ((CheckBox) last.findViewById(R.id.check_status_itemDevicePick)).setChecked(true);
        click(popup(), R.id.tv_ok_devicePick);
        ViewGroup units = (ViewGroup) ed.findViewById(R.id.llayout_sceneList_sceneEditing);
        // Two units result: device 0, whose status box was never ticked, shows close, and device 7
        // shows open, each as the name, two spaces, then the state.
        assertEquals(2, units.getChildCount());
        assertEquals(all.get(0).getDeviceName() + "  " + text(R.string.close), unitText(units.getChildAt(0), 0).getText().toString());
        assertEquals(all.get(7).getDeviceName() + "  " + text(R.string.open), unitText(units.getChildAt(1), 1).getText().toString());
    }

    @Test
    public void editSceneFromLongPress() throws Exception {
        // One scene holding one unit that turns the plug on.
        home(wrap(unit(0, "PLUG", 0, true)));
        longPress(R.id.tv_editImg_sceneLongClick);
        SceneEditingActivity ed = open(SceneEditingActivity.class, shadowOf(main).getNextStartedActivity());
        // Idling lets the editor load the scene before its fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = (EditText) ed.findViewById(R.id.edit_sceneName_sceneEditing);
        assertEquals("Night", name.getText().toString());
        assertEquals("1", units(ed));
        name.setText("Morning");
        // Switches the only unit to off; the server, the local table and the icon name must all
        // follow.
        unitAction(ed, 0, R.id.tv_edit_sceneUnitEdit);
        pick(false);
        save(ed);
        JSONObject sc = serverScenes().getJSONObject(0);
        assertEquals("Morning", sc.getString("sceneName"));
        assertFalse(new JSONObject(sc.getString("deviceWrap")).getJSONArray("SceneInfoList").getJSONObject(0).getBoolean("isToOpen"));
        assertEquals("Morning", TableScene.getInstance().Query(sc.getString("id")).getSceneName());
        waitFor(() -> name(icons().get(0)).equals("Morning"));
    }

    @Test
    public void editingSceneWithUnreadableUnitsTellsAndStays() throws Exception {
        // "{}" has no SceneInfoList, so the editor is given units it cannot read.
        home("{}");
        longPress(R.id.tv_editImg_sceneLongClick);
        SceneEditingActivity ed = open(SceneEditingActivity.class, shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // The editor toasts opt_fail, shows no units and stays open rather than closing.
        assertToast(R.string.opt_fail);
        assertEquals("", units(ed));
        assertFalse(ed.isFinishing());
    }

    /** Texts of the unit states on the running popup. */
    private static String states() {
        // Each unit's status text is read from the running popup's adapter and joined with "|",
        // e.g. success|fail| for two units.
        ListView list = (ListView) popup().findViewById(R.id.lv_taskList_sceneRunning);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            b.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_deviceStatus_itemSceneRunning)).getText()).append('|');
        return b.toString();
    }

    @Test
    public void runSwitchesPlugAndFailsMissingDevice() throws Exception {
        // The second unit names an address no device has, so it should fail while the first
        // switches the plug on.
        home(wrap(unit(0, "PLUG", 0, true), unit(1, "0000DEADBEEF", 0, false)));
        assertFalse(SimulatedPlug.get(mac).isOn());
        icons().get(0).performClick();
        String done = text(R.string.execute_success) + "|" + text(R.string.execute_fail) + "|";
        waitFor(() -> states().equals(done));
        assertTrue(SimulatedPlug.get(mac).isOn());
        // The missing device's error is the latest toast.
        assertToast(R.string.errCode_mang_module_not_exist);
    }

    @Test
    public void cancellingARunAsksFirst() throws Exception {
        // A wait of 10 holds the unit back past the cancel, so the plug must still be off at the
        // end.
        home(wrap(unit(0, "PLUG", 10, true)));
        icons().get(0).performClick();
        View run = popup();
        click(run, R.id.tv_cancel_sceneRunning);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.scene_was_running_realy_to_stop), shadowOf(dialog).getMessage().toString());
        // The confirm dialog appears over the run popup, which stays open until the cancel is
        // confirmed.
        assertTrue(popup() == run);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> popup() == null);
        assertFalse(SimulatedPlug.get(mac).isOn());
    }

    @Test
    public void copyAddsSceneWithSameNameUnitsAndIcon() throws Exception {
        home(wrap(unit(0, "PLUG", 0, true)));
        String icon = TableScene.getInstance().QueryAll().get(0).getIcon();
        // Waits until the first scene's icon bitmap is cached before copying; the copy must end up
        // with an uploaded picture of its own.
        waitFor(() -> ImageUtil.getBitmap(icon) != null);
        longPress(R.id.tv_copyImg_sceneLongClick);
        waitFor(() -> icons().size() == 2);
        JSONArray all = serverScenes();
        JSONObject a = all.getJSONObject(0), b = all.getJSONObject(1);
        assertEquals(a.getString("sceneName"), b.getString("sceneName"));
        assertEquals(a.getString("deviceWrap"), b.getString("deviceWrap"));
        // Same name and units, but a new server id.
        assertNotEquals(a.getString("id"), b.getString("id"));
        assertTrue(b.getString("sceneIcon").startsWith("http://"));
        assertEquals(2, TableScene.getInstance().QueryAll().size());
    }

    @Test
    public void deleteRemovesSceneEverywhere() throws Exception {
        home(wrap(unit(0, "PLUG", 0, true)));
        // Query is keyed by the scene number, the same value the other tests pass in as the server
        // id.
        String id = TableScene.getInstance().QueryAll().get(0).getSceneNo();
        longPress(R.id.tv_deleteImg_sceneLongClick);
        waitFor(() -> icons().isEmpty());
        assertToast(R.string.opt_success);
        // Deleted on the server, in the local table and from the grid.
        assertEquals(0, serverScenes().length());
        assertNull(TableScene.getInstance().Query(id));
    }
}
