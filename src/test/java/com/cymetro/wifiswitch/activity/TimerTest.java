/*
 * Robolectric tests of a plug's timer list (TimeTaskActivity) and timer editor
 * (TimeSettingActivity), run against a simulated plug. timers writes frames through DeviceHelper
 * and waits until the plug holds that many; list opens the list and waits for its rows; row and
 * text read a timer's row past the list's extra first child; refresh pulls the list to refresh.
 * The editor helpers work through the latest popup window, and save returns the toast text, which
 * is how each save's result is judged. Some tests open a screen twice to check that each screen
 * handles only its own requests.
 */
package com.cymetro.wifiswitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.entity.WeekDaysInfo;
import com.cymetro.wifiswitch.helper.DeviceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import antistatic.spinnerwheel.AbstractWheel;

import io.xlink.wifi.sdk.SimulatedPlug;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class TimerTest extends PlugScreens {
    /** Stores timers on the plug as the app's own frames: {num, week byte, open h, m, close h, m}, -1 for no time. */
    private static void timers(String mac, int[]... ts) {
        for (int[] t : ts) {
            // Packs byte t[1] into the week days the frame carries.
            WeekDaysInfo week = new WeekDaysInfo().pack((byte) t[1]);
            // With both times set, one frame holds both, and the flag compares minutes of the day,
            // e.g. 22:00 and 06:30 give 1320 < 390, false. Otherwise Math.max takes the set hour
            // over -1 and the minute comes from the same side, e.g. {0, 0x9F, 7, 30, -1, 0} sends
            // 7, 30 as an open time.
            if (t[2] >= 0 && t[4] >= 0)
                DeviceHelper.getInstance().setTimerWeeks(mac, t[0], week, t[2], t[3], t[4], t[5], true,
                        t[2] * 60 + t[3] < t[4] * 60 + t[5], true);
            else
                DeviceHelper.getInstance().setTimerWeek(mac, t[0], week, Math.max(t[2], t[4]), t[2] >= 0 ? t[3] : t[5],
                        t[2] >= 0, true, true);
        }
        // Waits until the plug holds one timer per frame sent, so the list reads a settled state.
        waitFor(() -> SimulatedPlug.get(mac).timerCount() == ts.length);
    }

    private static void later() {
        // 400 ms of main-looper time lets delayed list and toast work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static ListView rows(TimeTaskActivity a) {
        // The pull-to-refresh view wraps the ListView the rows live in.
        return ((PullToRefreshListView) a.findViewById(R.id.lv_timeTaskList)).getRefreshableView();
    }

    private TimeTaskActivity list(String mac, int n) {
        TimeTaskActivity a = open(TimeTaskActivity.class, new Intent().putExtra("sMaxAddr", mac));
        later();
        // The adapter counts one item more than the timers, the same extra first child that row()
        // skips.
        waitFor(() -> rows(a).getAdapter().getCount() == n + 1);
        later();
        return a;
    }

    private static View row(TimeTaskActivity a, int i) {
        // Child 0 is the extra item, so timer i is child i + 1.
        return rows(a).getChildAt(i + 1);
    }

    private static CheckBox box(TimeTaskActivity a, int i) {
        return (CheckBox) row(a, i).findViewById(R.id.check_enable_timieTask);
    }

    /** A row as "open|close|repeat". */
    private static String text(TimeTaskActivity a, int i) {
        View r = row(a, i);
        return ((TextView) r.findViewById(R.id.tv_openTime_timieTask)).getText() + "|"
                + ((TextView) r.findViewById(R.id.tv_closeTime_timieTask)).getText() + "|"
                + ((TextView) r.findViewById(R.id.tv_repeatExplain_timieTask)).getText();
    }

    private static void refresh(TimeTaskActivity a) {
        PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_timeTaskList);
        // Starts a refresh and waits for it to end, so the rows show what the plug holds now.
        lv.setRefreshing();
        waitFor(() -> !lv.isRefreshing());
        later();
    }

    @Test
    public void listShowsTimersTogglesAndDeletesThem() throws Exception {
        String mac = plugOnline();
        // Key 0 has only an open time at 07:30; key 1 runs from 22:00 to 06:30 every day.
        timers(mac, new int[]{0, 0x9F, 7, 30, -1, 0}, new int[]{1, 0xFF, 22, 0, 6, 30});
        TimeTaskActivity a = list(mac, 2);
        // A time that is not set shows as --:--.
        assertEquals("07:30|--:--|Repeat Workdays", text(a, 0));
        assertEquals("22:00|06:30|Repeat Every day", text(a, 1));
        assertTrue(box(a, 1).isChecked());

        // Unticking row 1 turns that timer off on the plug; after a refresh the row keeps its
        // times but stays unticked.
        box(a, 1).performClick();
        SimulatedPlug.awaitIdle();
        refresh(a);
        assertEquals("22:00|06:30|Repeat Every day", text(a, 1));
        assertFalse(box(a, 1).isChecked());

        TimeTaskActivity twin = list(mac, 2); // a double tap opens two lists: this one hears the other's delete
        row(a, 0).performLongClick();
        // A long press asks before deleting.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.is_realy_to_delete_this_timer), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> toasted(R.string.opt_success));
        later();
        assertEquals(1, SimulatedPlug.get(mac).timerCount());
        // Two children are the extra item plus the one timer left, which moves up to row 0.
        assertEquals(2, rows(a).getChildCount());
        assertEquals("22:00|06:30|Repeat Every day", text(a, 0));
        // The twin list drops the row too, even though the delete came from a.
        assertEquals(2, rows(twin).getChildCount());
    }

    @Test
    public void failedToggleRollsBackItsOwnRowAndFailedQueryTells() throws Exception {
        String mac = plugOnline();
        timers(mac, new int[]{1, 0xFF, 7, 30, -1, 0}, new int[]{2, 0xFF, -1, 0, 23, 0});
        TimeTaskActivity a = list(mac, 2);
        // With the plug offline, every command fails.
        SimulatedPlug.setOnline(mac, false);

        box(a, 0).performClick();
        waitFor(() -> toasted(R.string.opt_fail));
        later();
        // Only the toggled row rolls back to ticked, and row 1 is not touched.
        assertTrue(box(a, 0).isChecked());
        assertTrue(box(a, 1).isChecked());
        // A double tap on add opens two screens: the first hears the failed save of the second.
        a.findViewById(R.id.layout_rightBar_topCtrlBar).performClick();
        a.findViewById(R.id.layout_rightBar_topCtrlBar).performClick();
        // The first of the two started screens is opened only so it is alive when the second one
        // saves.
        setting(shadowOf(a).getNextStartedActivity());
        TimeSettingActivity s = setting(shadowOf(a).getNextStartedActivity());
        cycle(s, R.id.tv_everyDay_cycleSetting);
        // check toggles open-time enable and saves; offline, the save's toast is opt_fail.
        assertEquals(str(R.string.opt_fail), check(s, R.id.check_openTime_enable));

        // Clears earlier toasts so the wait sees the query's own failure.
        ShadowToast.reset();
        TimeTaskActivity b = open(TimeTaskActivity.class, new Intent().putExtra("sMaxAddr", mac));
        later();
        TextView warning = (TextView) b.findViewById(R.id.tv_warning_timeTaskList);
        waitFor(() -> toasted(R.string.opt_fail));
        assertEquals(str(R.string.remind_get_timer_fail), warning.getText().toString());
        // A failed load also shows the warning text on the list.
        assertEquals(View.VISIBLE, warning.getVisibility());
        // Puts the plug back online.
        SimulatedPlug.setOnline(mac, true);
    }

    private TimeSettingActivity setting(Intent intent) {
        return open(TimeSettingActivity.class, intent);
    }

    private static View popup() {
        // Idles first, so a popup posted by the last click is the latest one; unlike SceneTest,
        // there is no isShowing check.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void pickTime(TimeSettingActivity s, int row, int h, int m) {
        s.findViewById(row).performClick();
        ((AbstractWheel) popup().findViewById(R.id.numbPicker_hour_timePicker)).setCurrentItem(h);
        ((AbstractWheel) popup().findViewById(R.id.numbPicker_minutes_timePicker)).setCurrentItem(m);
        // Wheel items are taken as the values themselves, e.g. items 8 and 15 give 08:15.
        popup().findViewById(R.id.tv_ok_timePicker).performClick();
    }

    private static void cycle(TimeSettingActivity s, int item) {
        s.findViewById(R.id.rlayout_cycel_timeSetting).performClick();
        // Opens the cycle popup, then picks one of its options.
        popup().findViewById(item).performClick();
    }

    private static String save(TimeSettingActivity s) {
        // Resets toasts so the wait returns only this save's toast, whatever the outcome.
        ShadowToast.reset();
        s.findViewById(R.id.layout_rightBar_topCtrlBar).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String check(TimeSettingActivity s, int box) {
        ((CheckBox) s.findViewById(box)).toggle();
        // Flips the box, then returns the save's toast.
        return save(s);
    }

    @Test
    public void timerAddedAtFirstFreeKeyAndEditedFromTheList() throws Exception {
        String mac = plugOnline();
        // Keys 1 and 3 are taken, so the new timer is expected at key 0, the first free key, and
        // it lists first.
        timers(mac, new int[]{1, 0xFF, 7, 30, -1, 0}, new int[]{3, 0xFF, -1, 0, 23, 0});
        TimeTaskActivity a = list(mac, 2);
        a.findViewById(R.id.layout_rightBar_topCtrlBar).performClick();
        TimeSettingActivity s = setting(shadowOf(a).getNextStartedActivity());
        pickTime(s, R.id.rlayout_openTime_timeSetting, 8, 15);
        pickTime(s, R.id.rlayout_closeTime_timeSetting, 9, 45);
        ((CheckBox) s.findViewById(R.id.check_openTime_enable)).setChecked(true);
        ((CheckBox) s.findViewById(R.id.check_closeTime_enable)).setChecked(true);
        cycle(s, R.id.tv_selfDefine_cycleSetting);
        ListView days = (ListView) popup().findViewById(R.id.lv_dayPicker_cycleSelfDefine);
        // Rows 0 and 5 are the two days the repeat text names, Monday and Saturday.
        days.getChildAt(0).performClick();
        days.getChildAt(5).performClick();
        popup().findViewById(R.id.tv_ok_cycleSelfDefine).performClick();
        String repeat = str(R.string.repeat) + " " + str(R.string.monday) + "," + str(R.string.saturday);
        assertEquals(repeat, ((TextView) s.findViewById(R.id.tv_cycleDiscrib_timeSetting)).getText().toString());
        assertEquals(str(R.string.opt_success), save(s));
        later();
        assertTrue(s.isFinishing());

        refresh(a);
        assertEquals(3, rows(a).getChildCount() - 1);
        assertEquals("08:15|09:45|" + repeat, text(a, 0));
        // Adapter position 3 is row 2 because of the extra item: key 3, the timer with only a
        // close time.
        rows(a).performItemClick(row(a, 2), 3, 2);
        rows(a).performItemClick(row(a, 2), 3, 2); // a double tap: the first screen hears the second's save
        setting(shadowOf(a).getNextStartedActivity());
        TimeSettingActivity e = setting(shadowOf(a).getNextStartedActivity());
        // The editor opens with the timer's stored close time.
        assertEquals("23:00", ((TextView) e.findViewById(R.id.tv_closeTime_timeSetting)).getText().toString());
        ((CheckBox) e.findViewById(R.id.check_openTime_enable)).setChecked(true);
        pickTime(e, R.id.rlayout_openTime_timeSetting, 6, 0);
        assertEquals(str(R.string.opt_success), save(e));
        refresh(a);
        // Editing changes key 3 in place, so there are still three timers.
        assertEquals(3, SimulatedPlug.get(mac).timerCount());
        assertEquals("06:00|23:00|Repeat Every day", text(a, 2));
    }

    @Test
    @Config(qualifiers = "h320dp")
    public void customDaysScrolledIntoViewKeepTheirOwnTicks() {
        // No plug is needed: only the editor's cycle popup is used.
        TimeSettingActivity s = setting(new Intent().putExtra("sMaxAddr", "00A0B0C0D0E0"));
        cycle(s, R.id.tv_selfDefine_cycleSetting);
        ListView days = (ListView) popup().findViewById(R.id.lv_dayPicker_cycleSelfDefine);
        // Ticks the first day, Monday.
        days.getChildAt(0).performClick();
        waitFor(() -> {
            days.scrollListBy(20);
            // At 320dp the week does not fit; scrolling stops once the last day is on screen and
            // Monday has scrolled off, so rows have been reused.
            return days.getLastVisiblePosition() == 6 && days.getFirstVisiblePosition() > 0;
        });
        // The last child is now Sunday.
        days.getChildAt(days.getChildCount() - 1).performClick();
        popup().findViewById(R.id.tv_ok_cycleSelfDefine).performClick();
        // Only Monday and Sunday are named, so no reused row brought Monday's tick to another day.
        assertEquals(str(R.string.repeat) + " " + str(R.string.monday) + "," + str(R.string.sunday),
                ((TextView) s.findViewById(R.id.tv_cycleDiscrib_timeSetting)).getText().toString());
    }

    @Test
    public void sixTimersAreTheMost() throws Exception {
        String mac = plugOnline();
        int[][] six = new int[6][];
        for (int i = 0; i < 6; i++)
            six[i] = new int[]{i, 0xFF, i + 1, 0, -1, 0};
        timers(mac, six);
        TimeTaskActivity a = list(mac, 6);
        a.findViewById(R.id.layout_rightBar_topCtrlBar).performClick();
        assertEquals(str(R.string.remind_most_six_timer), ShadowToast.getTextOfLatestToast());
        // At six timers, add only toasts and starts no editor.
        assertNull(shadowOf(a).getNextStartedActivity());

        // Even the editor opened on existing key 5 refuses to save while six timers exist, and the
        // plug still holds six.
        TimeSettingActivity s = setting(new Intent().putExtra("sMaxAddr", mac).putExtra("iEditTimerKey", 5));
        cycle(s, R.id.tv_everyDay_cycleSetting);
        assertEquals(str(R.string.remind_most_six_timer), check(s, R.id.check_openTime_enable));
        assertFalse(s.isFinishing());
        assertEquals(6, SimulatedPlug.get(mac).timerCount());
    }

    @Test
    public void settingRefusesNoPeriodSameTimesAndPastOneOffTime() {
        TimeSettingActivity s = setting(new Intent().putExtra("sMaxAddr", "00A0B0C0D0E0"));
        // A save with no period chosen is refused first.
        assertEquals(str(R.string.remind_to_select_period), save(s));
        cycle(s, R.id.tv_singleTime_cycleSetting);
        // With the single-time period chosen, the open and close times are both still at their
        // defaults, so they are equal and refused.
        assertEquals(str(R.string.remind_openTime_and_closeTime_cannot_be_repeat), save(s));
        // 00:00 today has always begun.
        assertEquals(str(R.string.remind_openTime_is_invalid), check(s, R.id.check_openTime_enable));
    }
}
