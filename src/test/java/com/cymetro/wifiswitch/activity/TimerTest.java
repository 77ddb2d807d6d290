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

import com.cymetro.wifiswitch.AppTest;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.entity.WeekDaysInfo;
import com.cymetro.wifiswitch.helper.DeviceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.xlink.wifi.sdk.SimulatedPlug;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class TimerTest extends AppTest {

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String plugOnline() throws Exception {
        String email = newAccount();
        String mac = addPlug(email);
        logIn(email);
        waitFor(() -> MainActivity.deviceMap.get(mac) != null && MainActivity.deviceMap.get(mac).getState() == 1);
        return mac;
    }

    /** Stores timers on the plug as the app's own frames: {num, week byte, open h, m, close h, m}, -1 for no time. */
    private static void timers(String mac, int[]... ts) {
        for (int[] t : ts) {
            WeekDaysInfo week = new WeekDaysInfo().pack((byte) t[1]);
            if (t[2] >= 0 && t[4] >= 0)
                DeviceHelper.getInstance().setTimerWeeks(mac, t[0], week, t[2], t[3], t[4], t[5], true,
                        t[2] * 60 + t[3] < t[4] * 60 + t[5], true);
            else
                DeviceHelper.getInstance().setTimerWeek(mac, t[0], week, Math.max(t[2], t[4]), t[2] >= 0 ? t[3] : t[5],
                        t[2] >= 0, true, true);
        }
        waitFor(() -> SimulatedPlug.get(mac).timerCount() == ts.length);
    }

    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static ListView rows(TimeTaskActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.lv_timeTaskList)).getRefreshableView();
    }

    private static TimeTaskActivity list(String mac, int n) {
        TimeTaskActivity a = Robolectric.buildActivity(TimeTaskActivity.class, new Intent().putExtra("sMaxAddr", mac)).setup().get();
        later();
        waitFor(() -> rows(a).getChildCount() == n + 1);
        return a;
    }

    private static View row(TimeTaskActivity a, int i) {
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
        lv.setRefreshing();
        waitFor(() -> !lv.isRefreshing());
        later();
    }

    @Test
    public void listShowsTimersTogglesAndDeletesThem() throws Exception {
        String mac = plugOnline();
        timers(mac, new int[]{0, 0x9F, 7, 30, -1, 0}, new int[]{1, 0xFF, 22, 0, 6, 30});
        TimeTaskActivity a = list(mac, 2);
        assertEquals("07:30|--:--|Repeat Workdays", text(a, 0));
        assertEquals("22:00|06:30|Repeat Every day", text(a, 1));
        assertTrue(box(a, 1).isChecked());

        box(a, 1).performClick();
        SimulatedPlug.awaitIdle();
        refresh(a);
        assertEquals("22:00|06:30|Repeat Every day", text(a, 1));
        assertFalse(box(a, 1).isChecked());

        row(a, 0).performLongClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.is_realy_to_delete_this_timer), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> str(R.string.opt_success).equals(ShadowToast.getTextOfLatestToast()));
        later();
        assertEquals(1, SimulatedPlug.get(mac).timerCount());
        assertEquals(2, rows(a).getChildCount());
        assertEquals("22:00|06:30|Repeat Every day", text(a, 0));
    }

    @Test
    public void failedToggleRollsBackItsOwnRowAndFailedQueryTells() throws Exception {
        String mac = plugOnline();
        timers(mac, new int[]{1, 0xFF, 7, 30, -1, 0}, new int[]{2, 0xFF, -1, 0, 23, 0});
        TimeTaskActivity a = list(mac, 2);
        SimulatedPlug.setOnline(mac, false);

        box(a, 0).performClick();
        waitFor(() -> str(R.string.opt_fail).equals(ShadowToast.getTextOfLatestToast()));
        later();
        assertTrue(box(a, 0).isChecked());
        assertTrue(box(a, 1).isChecked());

        ShadowToast.reset();
        TimeTaskActivity b = Robolectric.buildActivity(TimeTaskActivity.class, new Intent().putExtra("sMaxAddr", mac)).setup().get();
        later();
        TextView warning = (TextView) b.findViewById(R.id.tv_warning_timeTaskList);
        waitFor(() -> str(R.string.opt_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(str(R.string.remind_get_timer_fail), warning.getText().toString());
        assertEquals(View.VISIBLE, warning.getVisibility());
    }
}
