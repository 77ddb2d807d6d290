/*
 * Shows one week of energy readings as a line chart, with a wheel for picking the week number of
 * the current year. Scrolling the wheel to a new week asks the host PowerCountFragmentActivity for
 * data, and the answer comes back through onRefresh into ShowChartData and setData. setData plots
 * the values against weekday labels, adds them into totalPower and sends that total to the
 * activity. The activity's total readout is kept in step with this state: it shows "----" while a
 * request is pending or the description panel is visible, and otherwise shows the formatted total.
 */
package com.cymetro.wifiswitch.fragment.power;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelClickedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.PowerCountFragmentActivity;
import com.cymetro.wifiswitch.callback.FragmentNotifyCallBack;
import com.cymetro.wifiswitch.util.DateTimeUtil;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.ArrayList;

public class WeekPowerFragment extends Fragment implements
        OnChartValueSelectedListener, FragmentNotifyCallBack {
    private View rootView;
    private LineChart mChart;
    private RelativeLayout rlayout_desc;
    /**
     * Zero-based wheel index of the last week requested. It stays -1 until InitWheel sets it to
     * the current week.
     */
    private int preItemIndex = -1;
    /**
     * Sum of the values most recently plotted. It is reset to zero when a new week is picked,
     * before its data arrives.
     */
    float totalPower = 0.0f;
    /**
     * Weekday labels, filled once and kept for the fragment's life, with index 0 as Sunday.
     */
    ArrayList<String> xVals = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_week_power, null);
            // The panel is kept in a field so onResume can check whether it is visible.
            rlayout_desc = (RelativeLayout) rootView.findViewById(R.id.rlayout_desc_powerFragment);
            InitWheel();
            InitChart();
        }

        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        mChart.setHighlightEnabled(false);
        ((PowerCountFragmentActivity) getActivity()).HideFocusConsumption();
        // While the description panel is visible, the placeholder stands in for a total that does
        // not match the hidden chart.
        if (rlayout_desc.isShown()) {
            ((PowerCountFragmentActivity) getActivity()).ShowTotalConsumption("----");
        } else {
            ((PowerCountFragmentActivity) getActivity()).ShowTotalConsumption(
                    String.format("%.3f", totalPower));
        }
        // Data is fetched on resume only when the chart has none, for the current year and week.
        // The third argument is -1, the same as in the wheel request.
        if (mChart.isEmpty()) {

            ((PowerCountFragmentActivity)
                    getActivity()).GetDataFromModule("POST_TO_SHOW_WEEK_POWER_DATA".hashCode(),
                    DateTimeUtil.getCurrentYear(), -1, DateTimeUtil.getCurrentWeek());
        }
        super.onResume();

    }

    /**
     * 初始化Wheel控件
     */
    private void InitWheel()
    {
        final AbstractWheel mWheel = ((AbstractWheel) rootView.findViewById(R.id.wheel_week_timePicker));
        // Items run from 1 to the number of weeks in the current year, each formatted as the
        // number followed by the week string.
        NumericWheelAdapter wheelAdapter = new NumericWheelAdapter(getActivity(), 1,
                DateTimeUtil.getWeekNumbOfCurrentYear(), "%d" + getString(R.string.week), null);
        wheelAdapter.setItemResource(R.layout.wheel_week_center_text);
        wheelAdapter.setItemTextResource(R.id.tv_center_weekWheel);
        mWheel.setViewAdapter(wheelAdapter);
        // Wheel indices start at zero, so week 10 sits at index 9, and requests add 1 back.
        preItemIndex = DateTimeUtil.getCurrentWeek() - 1;
        mWheel.setCurrentItem(preItemIndex);

        OnWheelClickedListener click = new OnWheelClickedListener() {
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                // A click only moves the wheel with animation; data is requested in the scroll
                // listener.
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        mWheel.addClickingListener(click);
        OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
            public void onScrollingStarted(AbstractWheel wheel) {
            }

            public void onScrollingFinished(AbstractWheel wheel) {
                // A request is made only when the index has changed, so scrolling back to the same
                // week sends nothing.
                if (preItemIndex != wheel.getCurrentItem()) {
                    preItemIndex = wheel.getCurrentItem();
                    ((PowerCountFragmentActivity)
                            getActivity()).GetDataFromModule("POST_TO_SHOW_WEEK_POWER_DATA".hashCode(),
                            DateTimeUtil.getCurrentYear(), -1, preItemIndex + 1);
                    // Until the new data arrives, the old total and selection no longer apply, so
                    // they are cleared and "----" is shown.
                    totalPower = 0.0f;

                    mChart.setHighlightEnabled(false);
                    ((PowerCountFragmentActivity) getActivity()).HideFocusConsumption();
                    ((PowerCountFragmentActivity) getActivity()).ShowTotalConsumption("----");
                }
            }
        };
        mWheel.addScrollingListener(scrolledListener);
    }

    /**
     * 初始化图表控件
     */
    private void InitChart()
    {
        mChart = (LineChart) rootView.findViewById(R.id.chart_week_powerFragment);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setStartAtZero(true);

        mChart.setDrawYValues(false);
        mChart.setDrawBorder(true);
        mChart.setBorderPositions(new BarLineChartBase.BorderPosition[]
                {
                        BarLineChartBase.BorderPosition.BOTTOM
                });

        mChart.setDescription("");
        mChart.setNoDataText("");
        mChart.setNoDataTextDescription("");
        mChart.setHighlightEnabled(true);
        // enable touch gestures
        mChart.setTouchEnabled(true);
        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);

        mChart.setDrawGridBackground(false);
        mChart.setGridColor(Color.rgb(68, 76, 94));
        mChart.setAlpha(50);
        mChart.setDrawVerticalGrid(true);
        mChart.setDrawHorizontalGrid(true);
        mChart.setPinchZoom(true);
    }

    /**
     * Unlike the daily view, there is no empty check here: an empty array plots nothing and gives
     * a total of 0.000, and a null array throws inside setData, which onRefresh catches.
     */
    public void ShowChartData(float[] data) {
        setData(data);
        mChart.animateX(500);
        SetLegend();
        mChart.invalidate();
    }

    private void SetLegend() {
        Legend l = mChart.getLegend();

        Typeface tf = Typeface.create("宋体", Typeface.NORMAL);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTypeface(tf);
        l.setTextColor(Color.WHITE);

        XLabels xl = mChart.getXLabels();
        xl.setTypeface(tf);
        xl.setTextColor(Color.WHITE);
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);

        YLabels yl = mChart.getYLabels();
        yl.setTypeface(tf);
        yl.setTextColor(Color.WHITE);
        yl.setShowOnlyMinMax(false);
    }

    private void setData(float[] powerData) {
        // The labels are added only on the first call, because xVals keeps them across refreshes.
        if (xVals.size() == 0) {
            xVals.add(getString(R.string.sunday));
            xVals.add(getString(R.string.monday));
            xVals.add(getString(R.string.tuesday));
            xVals.add(getString(R.string.wednesday));
            xVals.add(getString(R.string.thursday));
            xVals.add(getString(R.string.friday));
            xVals.add(getString(R.string.saturday));
        }
        // The total is rebuilt from scratch on each call. For example, values 1.2, 0.5 and 2.0
        // give 3.7, which is shown as "3.700".
        totalPower = 0.0f;
        ArrayList<Entry> yVals = new ArrayList<Entry>();

        for (int i = 0; i < powerData.length; i++) {

            yVals.add(new Entry(powerData[i], i));

            totalPower += powerData[i] ;
        }
        ((PowerCountFragmentActivity) getActivity()).ShowTotalConsumption(
                String.format("%.3f", totalPower));

        LineDataSet set1 = new LineDataSet(yVals, getString(R.string.energy_chart));
        set1.setColor(Color.WHITE);
        set1.setCircleColor(Color.WHITE);
        set1.setLineWidth(2f);
        set1.setCircleSize(4f);
        set1.setFillAlpha(65);
        set1.setFillColor(ColorTemplate.getHoloBlue());
        set1.setHighLightColor(Color.WHITE);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets
        LineData data = new LineData(xVals, dataSets);
        mChart.setData(data);
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex) {
        // The label is the weekday at the entry's x index, shown with the energy caption and unit
        // strings and the value to three decimals.
        mChart.setHighlightEnabled(true);

        ((PowerCountFragmentActivity) getActivity()).ShowFocusConsumption
                (xVals.get(e.getXIndex()),
                        getString(R.string.energy_consumption),
                        String.format("%.3f", e.getVal()),
                        getString(R.string.degree));
        Log.i("Entry selected", e.toString());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    @Override
    public void onRefresh(Object data) {
        // A failed cast or other exception is swallowed after the panel is hidden, so the chart
        // and total stay as they were.
        try {
            rootView.findViewById(R.id.rlayout_desc_powerFragment).setVisibility(View.GONE);
            ShowChartData((float[]) data);
        } catch (Exception e) {

        }
    }

    @Override
    public void updateDescription(boolean isShow, String desc) {
        // Showing the panel also clears the point readout and puts "----" in the total, which
        // matches what onResume shows while the panel is visible.
        if (isShow) {
            rootView.findViewById(R.id.rlayout_desc_powerFragment).setVisibility(View.VISIBLE);

            ((PowerCountFragmentActivity) getActivity()).HideFocusConsumption();
            ((PowerCountFragmentActivity) getActivity()).ShowTotalConsumption("----");
            if (desc != null) {
                ((TextView) rootView.findViewById(R.id.tv_desc_powerFragment)).setText(desc);
            }
        } else {
            rootView.findViewById(R.id.rlayout_desc_powerFragment).setVisibility(View.GONE);
        }
    }
}
