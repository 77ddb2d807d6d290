/*
 * Tests the countdown of a plug brought online by plugOnline, checking what the app sent through
 * SimulatedPlug's countdownSeconds. One test sets ten minutes from the control screen's menu, sees
 * the remaining time after a resume and cancels it by swiping the slider. The other checks the
 * custom minutes' limits of 1 to 180 and the question before replacing a running countdown.
 */
package com.cymetro.wifiswitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.special.ResideMenu.ResideMenuItem;

import io.xlink.wifi.sdk.SimulatedPlug;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class CountDownTest extends PlugScreens {

    /** Opens the control screen's menu and picks the item with this title; returns the screen it starts. */
    private static Intent menu(DeviceCtrlActivity ctrl, int title) {
        // The right button opens the side menu; its items are found by title among the window's
        // views.
        ctrl.findViewById(R.id.layout_rightBar_topCtrlBar).performClick();
        click(ctrl.getWindow().getDecorView(), str(title));
        // Consumes the started intent, so repeated calls each read the intent of their own pick.
        return shadowOf(ctrl).getNextStartedActivity();
    }

    private static boolean click(View v, String text) {
        // A menu item's second child holds its title; performClick reports true only when a
        // listener took the click, which ends the search.
        if (v instanceof ResideMenuItem)
            return text.equals(((TextView) ((ViewGroup) v).getChildAt(1)).getText().toString()) && v.performClick();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++)
                if (click(g.getChildAt(i), text))
                    return true;
        }
        return false;
    }

    @Test
    public void countdownSetFromMenuIsShownAndSlidOff() throws Exception {
        String mac = plugOnline();
        ActivityController<DeviceCtrlActivity> c = start(DeviceCtrlActivity.class, new Intent().putExtra("macAddr", mac));
        DeviceCtrlActivity ctrl = c.get();
        TextView label = (TextView) ctrl.findViewById(R.id.tv_countDownStatus_deviceDetail);
        View slider = ctrl.findViewById(R.id.control_cancel_layout);

        Intent next = menu(ctrl, R.string.moduleCtrlMenu_countDown);
        // isEnd is false while no countdown runs; later it turns true, and the second test passes
        // true to be asked before replacing.
        assertFalse(next.getBooleanExtra("isEnd", true));
        CountDownActivity twin = open(CountDownActivity.class, next); // a double tap opens two: this one hears the other's reply
        CountDownActivity cd = open(CountDownActivity.class, next);
        ((CheckBox) cd.findViewById(R.id.check_minutes10_countDown)).setChecked(true);
        // Checking the 10-minute preset clears the 5-minute one.
        assertFalse(((CheckBox) cd.findViewById(R.id.check_minutes5_countDown)).isChecked());
        cd.findViewById(R.id.layout_rightBar_topCtrlBar).performClick();
        waitFor(cd::isFinishing);
        assertTrue(toasted(R.string.opt_success));
        assertTrue(twin.isFinishing());
        SimulatedPlug plug = SimulatedPlug.get(mac);
        // Ten minutes is 600 seconds; more than 590 allows for time passed since it was set.
        assertTrue(plug.countdownSeconds() > 590);

        // After a pause and resume the control screen shows the running countdown's label and
        // slider.
        c.pause().resume();
        waitFor(() -> label.getVisibility() == View.VISIBLE && slider.getVisibility() == View.VISIBLE);
        // About ten minutes left, 09:5x or 10:00, then two spaces and the open text.
        assertTrue(label.getText().toString(), label.getText().toString().matches("(09:5\\d|10:00)  " + str(R.string.open)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Each try reopens the menu until its countdown item carries isEnd true.
        waitFor(() -> menu(ctrl, R.string.moduleCtrlMenu_countDown).getBooleanExtra("isEnd", false));

        // A swipe across the slider at mid-height: down 5 pixels in, ten moves of 8% of its width
        // each 10 ms apart, then up at 80% after 110 ms.
        int[] at = new int[2];
        slider.getLocationInWindow(at);
        float y = at[1] + slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        ctrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, y, 0));
        for (int i = 1; i <= 10; i++)
            ctrl.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, at[0] + 5 + slider.getWidth() * 0.08f * i, y, 0));
        ctrl.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, at[0] + 5 + slider.getWidth() * 0.8f, y, 0));
        waitFor(() -> toasted(R.string.count_down_cancel));
        assertEquals(View.GONE, label.getVisibility());
        // Cancelling reaches the plug: no countdown seconds remain.
        assertEquals(0, plug.countdownSeconds());
    }

    @Test
    public void customCountdownKeepsItsLimitsAndAsksBeforeReplacing() throws Exception {
        String mac = plugOnline();
        // Opened with isEnd true, so saving later asks to replace the last countdown.
        CountDownActivity cd = open(CountDownActivity.class, new Intent().putExtra("sMaxAddr", mac).putExtra("isEnd", true));
        EditText minutes = (EditText) cd.findViewById(R.id.et_otherMinutes_countDown);
        View minus = cd.findViewById(R.id.rlayout_timeReduce_countDown), plus = cd.findViewById(R.id.rlayout_timeAdd_countDown);
        cd.findViewById(R.id.check_minutes5_countDown).performClick(); // the preset 5 minutes unchecked: no time at all
        cd.findViewById(R.id.layout_rightBar_topCtrlBar).performClick();
        assertTrue(toasted(R.string.remind_enter_a_custom_time));
        ((CheckBox) cd.findViewById(R.id.check_minutesOther_countDown)).setChecked(true);

        // The custom value starts at the lower limit, 1, so minus only warns.
        minus.performClick();
        assertTrue(toasted(str(R.string.has_reached_the_lowerLimit) + " 1"));
        minutes.setText("0");
        cd.findViewById(R.id.layout_rightBar_topCtrlBar).performClick();
        // Saving 0 is refused with the allowed range, 1 to 180 minutes.
        assertTrue(toasted(str(R.string.custom_time_standard) + ": 1<=t<=180 " + str(R.string.minute)));
        minutes.setText("500");
        // Typing 500 is cut to 180 in the field itself; plus then only warns.
        assertEquals("180", minutes.getText().toString());
        plus.performClick();
        assertTrue(toasted(str(R.string.has_reached_the_upperLimit) + " 180"));
        // One minus makes 179 minutes.
        minus.performClick();

        cd.findViewById(R.id.layout_rightBar_topCtrlBar).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.is_sureTo_cover_the_last_countDown), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(cd::isFinishing);
        assertTrue(toasted(R.string.opt_success));
        int left = SimulatedPlug.get(mac).countdownSeconds();
        // 179 minutes is 10740 seconds; the check allows up to a minute to have passed.
        assertTrue(left > 178 * 60 && left <= 179 * 60);
    }
}
