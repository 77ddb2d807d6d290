/*
 * Tests the power statistics screen against a simulated plug with a known energy history. open
 * creates that history and opens the screen for the plug, with the plug left online or offline.
 * The helpers pick a tab, read the chart's points, turn a period wheel until new chart data
 * arrives and tap a point. assertDays and assertYear compare each point and the total text with
 * plug.kwh for each day.
 */
package com.cymetro.wifiswitch.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.cymetro.wifiswitch.AppTest;
import com.cymetro.wifiswitch.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import io.xlink.wifi.sdk.SimulatedPlug;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;

/** Power statistics: each tab's chart and total against the simulated plug's energy records. */
public class PowerCountFragmentActivityTest extends AppTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000.
     */
    private static final long DAY = 86400000;
    /**
     * Set when the test object is built; every expected date in a test uses this day.
     */
    private final LocalDate today = LocalDate.now();
    private SimulatedPlug plug;
    private PowerCountFragmentActivity screen;

    /** A plug that ran 100 W for a day, then 200 W for a day, up to now; the screen opened on it. */
    private void open(boolean online) throws Exception {
        String email = newAccount();
        // The clock goes back two days and then forward one day twice, a net change of zero. The
        // plug's records therefore run at 100 W from two days ago to one day ago, and at 200 W
        // from then up to now.
        SimulatedPlug.advanceClock(-2 * DAY);
        String mac = addPlug(email);
        plug = SimulatedPlug.get(mac);
        SimulatedPlug.setSwitch(mac, true);
        SimulatedPlug.setLoad(mac, 100);
        SimulatedPlug.advanceClock(DAY);
        SimulatedPlug.setLoad(mac, 200);
        SimulatedPlug.advanceClock(DAY);
        logIn(email);
        waitFor(() -> online(mac));
        // Setting this to false after the plug was seen online makes the screen's requests fail.
        SimulatedPlug.setOnline(mac, online);
        screen = Robolectric.buildActivity(PowerCountFragmentActivity.class,
                new Intent().putExtra("sMaxAddr", mac)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the 24-hour request waits 500 ms
    }

    /** Robolectric's TabHost keeps no indicator views: picks the tab as a tap on its indicator does. */
    private LineChart tab(String tag, int chartId) {
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        waitFor(() -> screen.findViewById(chartId) != null);
        return screen.findViewById(chartId);
    }

    private static List<Entry> entries(LineChart chart) {
        // Only the first data set is read.
        return chart.getData().getDataSets().get(0).getYVals();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void turn(int wheelId, int index, LineChart chart) {
        LineData before = chart.getData();
        ((AbstractWheel) screen.findViewById(wheelId)).setCurrentItem(index);
        // Compared by identity: the chart counts as reloaded only once it holds a new data object.
        waitFor(() -> chart.getData() != before);
    }

    /** Taps point i as a finger would and returns the value line it shows. */
    private String tap(LineChart chart, int i) {
        // Aims at the centre of point i's equal share of the width; with 48 points on 480 px, i =
        // 1 gives 480 × 1.5 / 48 = 15.
        float x = chart.getWidth() * (i + 0.5f) / entries(chart).size();
        chart.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 1, 0));
        return text(R.id.tv_focus_PowerMeasure);
    }

    /** The chart holds the plug's kWh of each day from the first on, and the total is their sum. */
    private void assertDays(LineChart chart, LocalDate first, int days) {
        waitFor(() -> !chart.isEmpty());
        List<Entry> e = entries(chart);
        assertEquals(days, e.size());
        double sum = 0;
        for (int i = 0; i < days; i++) {
            double kwh = plug.kwh(first.plusDays(i));
            // The date is the failure message, and up to 0.002 kWh of difference is allowed.
            assertEquals(first.plusDays(i).toString(), kwh, e.get(i).getVal(), 0.002);
            sum += kwh;
        }
        assertTotal(sum);
    }

    private void assertTotal(double kwh) {
        // The number is the second-to-last space-separated token, for example "7.2" in "<label>:
        // 7.2 <unit>".
        String[] total = text(R.id.tv_total_PowerMeasure).split(" ");
        assertEquals(screen.getString(R.string.total_energy_consumption) + ": " + total[total.length - 2] + " "
                + screen.getString(R.string.degree), text(R.id.tv_total_PowerMeasure));
        assertEquals(kwh, Double.parseDouble(total[total.length - 2]), 0.01);
    }

    private String focus(String label, float kwh) {
        // For example "<label><energy label>: 1.234 <unit>", with three decimals.
        return String.format("%s%s: %.3f %s", label, screen.getString(R.string.energy_consumption), kwh,
                screen.getString(R.string.degree));
    }

    @Test
    public void openingShowsTodaysHalfHourPower() throws Exception {
        open(true);
        LineChart chart = screen.findViewById(R.id.chart_today_powerFragment);
        waitFor(() -> !chart.isEmpty());
        List<Entry> e = entries(chart);
        assertEquals(48, e.size());
        // The index of the current half hour, for example 13:10 gives 47400 / 1800 = 26. The slots
        // either side of it may be partly filled or may shift while the test runs, so they are
        // skipped.
        int slot = LocalTime.now().toSecondOfDay() / 1800;
        for (int i = 0; i < 48; i++)
            if (i < slot - 1 || i > slot + 1)
                assertEquals("slot " + i, i < slot ? 200 : 0, e.get(i).getVal(), 0.01);
        // Tapping point 1 shows its half hour, 00:30, with the power to three decimals.
        assertEquals(String.format("00:30%s: %.3f %s", screen.getString(R.string.power), e.get(1).getVal(),
                screen.getString(R.string.watt)), tap(chart, 1));
    }

    @Test
    public void weekTabShowsItsWeekAndTheWheelPicksAnother() throws Exception {
        open(true);
        waitFor(() -> !((LineChart) screen.findViewById(R.id.chart_today_powerFragment)).isEmpty());
        LineChart chart = tab("week", R.id.chart_week_powerFragment);
        // Monday to Sunday have values 1 to 7, so % 7 turns Sunday into 0 and gives the week's
        // Sunday; a Wednesday (3) goes back 3 days. Point 1 is therefore Monday.
        LocalDate sunday = today.minusDays(today.getDayOfWeek().getValue() % 7);
        assertDays(chart, sunday, 7);
        assertEquals(focus(screen.getString(R.string.monday), entries(chart).get(1).getVal()), tap(chart, 1));
        int week = ((AbstractWheel) screen.findViewById(R.id.wheel_week_timePicker)).getCurrentItem();
        // The neighbouring wheel item is taken: the previous one, or the next one at 0. The
        // expected week moves by the index difference, so a higher index means a later week.
        int other = week > 0 ? week - 1 : week + 1;
        turn(R.id.wheel_week_timePicker, other, chart);
        assertDays(chart, sunday.plusWeeks(other - week), 7);
    }

    @Test
    public void monthTabShowsItsMonthAndTheWheelPicksAnother() throws Exception {
        open(true);
        waitFor(() -> !((LineChart) screen.findViewById(R.id.chart_today_powerFragment)).isEmpty());
        LineChart chart = tab("mouth", R.id.chart_mouth_powerFragment);
        LocalDate first = today.withDayOfMonth(1);
        assertDays(chart, first, first.lengthOfMonth());
        int i = today.getDayOfMonth() - 1;
        assertEquals(focus((i + 1) + screen.getString(R.string.day), entries(chart).get(i).getVal()), tap(chart, i));
        int month = ((AbstractWheel) screen.findViewById(R.id.wheel_mouth_timePicker)).getCurrentItem();
        // The same neighbour rule as the week wheel, shifting the expected first day by whole
        // months.
        int other = month > 0 ? month - 1 : 1;
        turn(R.id.wheel_mouth_timePicker, other, chart);
        first = first.plusMonths(other - month);
        assertDays(chart, first, first.lengthOfMonth());
    }

    @Test
    public void yearTabShowsItsYearAndTheWheelPicksTheLastOne() throws Exception {
        open(true);
        waitFor(() -> !((LineChart) screen.findViewById(R.id.chart_today_powerFragment)).isEmpty());
        LineChart chart = tab("year", R.id.chart_year_powerFragment);
        assertYear(chart, today.getYear());
        int m = today.getMonthValue() - 1;
        // Month names come from the app's array, indexed from 0 for January.
        String month = screen.getResources().getStringArray(R.array.mouthArray)[m];
        assertEquals(focus(month, entries(chart).get(m).getVal()), tap(chart, m));
        // a tap on last year's item above the current one
        AbstractWheel wheel = screen.findViewById(R.id.wheel_year_timePicker);
        View item = wheel.getChildAt(0);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        LineData before = chart.getData();
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Only a DOWN and an UP are sent; the tap must make the first child the current item.
        assertEquals(0, wheel.getCurrentItem());
        waitFor(() -> chart.getData() != before);
        assertYear(chart, today.getYear() - 1);
    }

    /** Each month holds the sum of the plug's days in it; today's comes from 0x0C, added to its month. */
    private void assertYear(LineChart chart, int year) {
        waitFor(() -> !chart.isEmpty());
        List<Entry> e = entries(chart);
        assertEquals(12, e.size());
        double sum = 0;
        // Each month's expected value is the sum over its days; the inner loop stops once the date
        // reaches the next month.
        for (int m = 1; m <= 12; m++) {
            double kwh = 0;
            for (LocalDate d = LocalDate.of(year, m, 1); d.getMonthValue() == m; d = d.plusDays(1))
                kwh += plug.kwh(d);
            assertEquals(year + "-" + m, kwh, e.get(m - 1).getVal(), 0.005);
            sum += kwh;
        }
        assertTotal(sum);
    }

    @Test
    public void failedSendShowsTheDescriptionAndDashes() throws Exception {
        open(false);
        // The chart's parent also holds the description layout, which appears when the plug does
        // not answer.
        View today = (View) screen.findViewById(R.id.chart_today_powerFragment).getParent();
        waitFor(() -> today.findViewById(R.id.rlayout_desc_powerFragment).isShown());
        View week = (View) tab("week", R.id.chart_week_powerFragment).getParent();
        waitFor(() -> week.findViewById(R.id.rlayout_desc_powerFragment).isShown());
        // With no data the total shows dashes in place of the number.
        assertEquals(screen.getString(R.string.total_energy_consumption) + ": ---- " + screen.getString(R.string.degree),
                text(R.id.tv_total_PowerMeasure));
    }
}
