/*
 * Shows per-day energy readings as a line chart for a value chosen on a 1 to 12 wheel, with a
 * running total. It asks PowerCountFragmentActivity for data through GetDataFromModule when the
 * chart is empty on resume or when the wheel settles on a new value. The data comes back through
 * onRefresh as a float[], and setData fills the chart and the shared xVals labels. The host
 * activity shows the total and the tapped point, and updateDescription can cover the chart with a
 * message, during which the total reads "----".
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

public class MouthPowerFragment extends Fragment implements OnChartValueSelectedListener,FragmentNotifyCallBack {

    /**
     * Inflated once and reused whenever the view is recreated, so the wheel and chart keep their
     * state.
     */
    private View rootView;
    private LineChart mChart;
    /**
     * Zero-based wheel index last requested; it is compared after each scroll so the same value is
     * not fetched again.
     */
    private int preItemIndex = -1;
    private RelativeLayout rlayout_desc;
    /**
     * Sum of the last loaded readings, reset to 0 while a new value is loading.
     */
    float totalPower = 0;
    /**
     * Labels shared with the chart data; onValueSelected reads a label by x index, so the list
     * must stay in step with the entries.
     */
    ArrayList<String> xVals = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mouth_power, null);

            rlayout_desc = (RelativeLayout) rootView.findViewById(R.id.rlayout_desc_powerFragment);

            InitWheel();
            InitChart();
        }

        // A View can have only one parent, so the cached root is detached from its old container
        // before it is returned to be added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // 返回View对象
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {

        // Highlighting stays off until a value is selected, and any earlier focus display is
        // hidden.
        mChart.setHighlightEnabled(false);
        ((PowerCountFragmentActivity) getActivity()).HideFocusConsumption();
        // An overlay on screen means "----"; otherwise the kept total prints with three decimals,
        // e.g. 12.5 as "12.500".
        if (rlayout_desc.isShown()) {
            ((PowerCountFragmentActivity) getActivity()).ShowTotalConsumption("----");
        } else {
            ((PowerCountFragmentActivity) getActivity()).ShowTotalConsumption(String.format("%.3f", totalPower));
        }

        // Fetches only when nothing is loaded yet, using the current year and
        // DateTimeUtil.getCurrentMouth(), not the wheel's current index.
        if (mChart.isEmpty()) {
            ((PowerCountFragmentActivity) getActivity()).GetDataFromModule("POST_TO_SHOW_MOUTH_POWER_DATA".hashCode(), DateTimeUtil.getCurrentYear(), DateTimeUtil.getCurrentMouth(), -1);
        }

        super.onResume();
    }

    /**
     * 初始化 时间选择滚轮
     */
    private void InitWheel() {

        AbstractWheel mWheel = (AbstractWheel) rootView.findViewById(R.id.wheel_mouth_timePicker);
        // Mouth adapter
        NumericWheelAdapter wheelAdapter = new NumericWheelAdapter(getActivity(), 1,12, "%d" + getString(R.string.mouth),
                getActivity().getResources().getStringArray(R.array.mouthArray));
        wheelAdapter.setItemResource(R.layout.wheel_mouth_center_text);
        wheelAdapter.setItemTextResource(R.id.tv_center_mouthWheel);
        mWheel.setViewAdapter(wheelAdapter);
        // set current month
        preItemIndex = DateTimeUtil.getCurrentMouth() - 1;
        // The wheel is zero-based while the value starts at 1, so a current value of 3 selects
        // index 2.
        mWheel.setCurrentItem(preItemIndex);

        // A tap scrolls the wheel to the tapped item with animation.
        OnWheelClickedListener click = new OnWheelClickedListener() {
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);

            }
        };
        mWheel.addClickingListener(click);

        OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
            public void onScrollingStarted(AbstractWheel wheel) {
            }

            public void onScrollingFinished(AbstractWheel wheel) {

                // Fires only when the wheel stopped on a different index; the request adds 1 back,
                // so index 2 asks for value 3, always in the current year.
                if (preItemIndex != wheel.getCurrentItem()) {
                    preItemIndex = wheel.getCurrentItem();

                    ((PowerCountFragmentActivity) getActivity())
                            .GetDataFromModule("POST_TO_SHOW_MOUTH_POWER_DATA".hashCode(), DateTimeUtil.getCurrentYear(), preItemIndex + 1, -1);

                    // Clears the old total and the focus display and shows "----" until onRefresh
                    // delivers the new readings.
                    totalPower = 0;
                    mChart.setHighlightEnabled(false);
                    ((PowerCountFragmentActivity) getActivity()).HideFocusConsumption();
                    ((PowerCountFragmentActivity) getActivity()).ShowTotalConsumption("----");
                }
            }
        };
        mWheel.addScrollingListener(scrolledListener);
    }

    /**
     * 初始化 表格
     */
    private void InitChart() {

        mChart = (LineChart) rootView.findViewById(R.id.chart_mouth_powerFragment);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setStartAtZero(true);
        mChart.setDrawYValues(false);

        mChart.setDrawBorder(true);
        mChart.setBorderPositions(new BarLineChartBase.BorderPosition[]{BarLineChartBase.BorderPosition.BOTTOM});

        // no description text
        mChart.setDescription("");
        mChart.setNoDataText("");
        mChart.setNoDataTextDescription("");

        // enable touch gestures
        mChart.setHighlightEnabled(true);
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setGridColor(Color.rgb(68, 76, 94));
        mChart.setAlpha(50f);

        mChart.setDrawVerticalGrid(true);
        mChart.setDrawHorizontalGrid(true);
        mChart.setPinchZoom(true);

    }


    /**
     * Entry point for new readings: it loads them, animates the x axis over 500 ms, styles the
     * legend and labels, then redraws.
     */
    public void ShowChartData(float[] data){
        setData(data);
        mChart.animateX(500);
        SetLegend();

        mChart.invalidate();
    }


    private void SetLegend(){

        Legend l = mChart.getLegend();

        Typeface tf = Typeface.create("宋体", Typeface.NORMAL);


        l.setForm(Legend.LegendForm.CIRCLE); // style of the legend forms: SQUARE,
        // CIRCLE or LINE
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

    /**
     * Builds labels and entries from the same index, e.g. {1.5, 2.0} gives labels "1" and "2",
     * each followed by the day string, entries at x 0 and 1, and a total shown as "3.500".
     */
    private void setData(float[] powerData) {

        // Rebuilt on every load so the labels match the new reading count.
        xVals.clear();
        for (int i = 0; i < powerData.length; i++) {
            xVals.add((i + 1) + getString(R.string.day));

        }
        totalPower = 0;
        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < powerData.length; i++) {
            yVals.add(new Entry(powerData[i], i));
            totalPower += powerData[i];
        }

        ((PowerCountFragmentActivity) getActivity()).ShowTotalConsumption(String.format("%.3f", totalPower));

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals, getString(R.string.energy_chart));
        set1.setColor(Color.WHITE);
        set1.setCircleColor(Color.WHITE);
        set1.setLineWidth(2f);
        set1.setCircleSize(4f);
        set1.setFillAlpha(65);
        set1.setFillColor(ColorTemplate.getHoloBlue());
        set1.setHighLightColor(Color.WHITE);

        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);

        // set data
        mChart.setData(data);
    }



    @Override
    public void onValueSelected(Entry e, int dataSetIndex) {
        // Turns highlighting back on, since onResume and a wheel change switch it off, and shows
        // the point's label and its value with three decimals.
        mChart.setHighlightEnabled(true);
        ((PowerCountFragmentActivity) getActivity()).ShowFocusConsumption(xVals.get(e.getXIndex()), getString(R.string.energy_consumption),
                String.format("%.3f", e.getVal()), getString(R.string.degree));

        Log.i("Entry selected", e.toString());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    /**
     * 通知数据 改变
     */
    @Override
    public void onRefresh(Object data) {
        try {
            // The overlay is hidden before the cast, so it goes away even if data is not a
            // float[]; a wrong type then fails inside the catch.
            rootView.findViewById(R.id.rlayout_desc_powerFragment).setVisibility(View.GONE);
            ShowChartData((float[])data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 月累计用电  描述
     */
    @Override
    public void updateDescription(boolean isShow, String des) {
        // Showing the message blanks the total and the focus display; a null des keeps the earlier
        // text.
        if (isShow){
            rootView.findViewById(R.id.rlayout_desc_powerFragment).setVisibility(View.VISIBLE);

            ((PowerCountFragmentActivity) getActivity()).HideFocusConsumption();
            ((PowerCountFragmentActivity) getActivity()).ShowTotalConsumption("----");

            if (des!=null) {
                ((TextView) rootView.findViewById(R.id.tv_desc_powerFragment)).setText(des);
            }
        } else {
            // Hiding leaves the total as it is; the next load or resume sets it.
            rootView.findViewById(R.id.rlayout_desc_powerFragment).setVisibility(View.GONE);
        }
    }
}
