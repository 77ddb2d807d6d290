/*
 * Draws one day of readings as a line chart and reports a tapped point to the hosting
 * PowerCountFragmentActivity. The activity pushes data through onRefresh, which passes a float[]
 * to ShowChartData. setData turns each value into an entry and gives it a half-hour time label
 * from GetXLabels. onValueSelected reads the tapped entry's label back from xVals, so the labels
 * and the entries must be built together. updateDescription shows or hides a text panel over the
 * chart.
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
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.PowerCountFragmentActivity;
import com.cymetro.wifiswitch.callback.FragmentNotifyCallBack;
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

public class TodayPowerFragment extends Fragment implements
        OnChartValueSelectedListener, FragmentNotifyCallBack {
    private View rootView;
    private LineChart mChart;
    /**
     * Time labels for the current data, at the same index as the chart entries; setData rebuilds
     * them and onValueSelected reads them.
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
        // The view is inflated and the chart set up only once, so later calls reuse the same chart
        // and its data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_today_power, null);
            InitChart();
        }
        // The cached view may still be attached to an earlier container, and a view that has a
        // parent cannot be added to another one, so it is detached first.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null)
        {
            p.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Each resume clears the selection readouts on the activity; the daily view never shows a
        // total, so that readout is hidden too.
        mChart.setHighlightEnabled(false);
        ((PowerCountFragmentActivity) getActivity()).HideFocusConsumption();
        ((PowerCountFragmentActivity) getActivity()).HideTotalConsumption();
        super.onResume();

    }

    /**
     * 初始化图表控件
     */
    private void InitChart()
    {
        mChart = (LineChart) rootView.findViewById(R.id.chart_today_powerFragment);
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

        mChart.setPinchZoom(false);

        mChart.setDrawGridBackground(false);
        mChart.setGridColor(Color.rgb(68, 76, 94));
        mChart.setAlpha(50);
        mChart.setDrawVerticalGrid(true);
        mChart.setDrawHorizontalGrid(true);
    }

    public void ShowChartData(float[] powerData) {

        // A null or empty array leaves the chart as it was, with no animation and no legend
        // change.
        if (powerData != null && powerData.length != 0) {
            setData(powerData);
            mChart.animateX(500);
            SetLegend();
        }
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

    /**
     * 生成X轴坐标Label
     */
    private String[] GetXLabels(int length) {
        String[] result = new String[length];
        float hour = 0.0f;
        for (int i = 0; i < result.length; i++) {
            // Whole hours come from truncating hour*10; a remainder picks ":30". For example, hour
            // 1.5 gives 15, which is hour 1 with remainder 5, so "01:30", and hour 2.0 gives
            // "02:00".
            int tempHour = ((int) ((hour * 10))) / 10;
            if (((int) ((hour * 10))) % 10 > 0) {
                result[i] = String.format
                        ("%s:%s", tempHour < 10 ? "0" + tempHour : "" + tempHour,"30");
            }else {
                result[i] = String.format
                        ("%s:%s", tempHour < 10 ? "0" + tempHour : "" + tempHour,"00");
            }
            hour += 0.5f;
            // Labels wrap after 23:30, so a 48-value array covers 00:00 to 23:30, and a 49th value
            // would be labelled 00:00 again.
            if (hour >= 24) {
                hour = 0.0f;
            }
        }
        return result;
    }

    private void setData(float[] powerData) {
        xVals.clear();
        // One label is made per value, so entry i and label i always line up.
        String xLabels[] = GetXLabels(powerData.length);
        for (int i = 0; i < powerData.length; i++) {
            xVals.add(xLabels[i]);
        }
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i < powerData.length; i++) {
            // The second Entry argument is the x index, which is the position in powerData.
            yVals.add(new Entry(powerData[i], i));
        }
        LineDataSet set1 = new LineDataSet(yVals, getString(R.string.power_chart));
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
        // Highlighting is turned back on here because onResume turns it off.
        mChart.setHighlightEnabled(true);

        ((PowerCountFragmentActivity) getActivity()).ShowFocusConsumption
                (xVals.get(e.getXIndex()),
                        getString(R.string.power),
                        String.format("%.3f", e.getVal()),
                        getString(R.string.watt));

        // The readout shows the time label, the power caption, the value to three decimals and the
        // watt unit.
        Log.i("Entry selected", e.toString());

    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    @Override
    public void onRefresh(Object data) {
        // Any exception is swallowed, including data that is not a float[], so the chart keeps its
        // old content while the description panel is already hidden.
        try{
            rootView.findViewById(R.id.rlayout_desc_powerFragment).setVisibility(View.GONE);
            ShowChartData((float[]) data);
        }
        catch(Exception e){

        }
    }

    @Override
    public void updateDescription(boolean isShow, String desc) {
        // When shown, the panel text is replaced only if desc is non-null, so a null desc keeps
        // the previous text.
        if (isShow) {
            rootView.findViewById(R.id.rlayout_desc_powerFragment).setVisibility(View.VISIBLE);
            if (desc != null) {
                ((TextView) rootView.findViewById(R.id.tv_desc_powerFragment)).setText(desc);
            }
        } else {
            rootView.findViewById(R.id.rlayout_desc_powerFragment).setVisibility(View.GONE);
        }
    }
}
