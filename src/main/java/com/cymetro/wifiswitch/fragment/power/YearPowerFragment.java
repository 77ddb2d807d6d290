/*
 * Shows one year's electricity use as a monthly line chart, with a two-item wheel that picks
 * either last year or the current year. The fragment asks the host PowerCountFragmentActivity for
 * data through GetDataFromModule in two cases: on resume while the chart is empty, and when the
 * wheel settles on a different year. The answer comes back through onRefresh, which hides the
 * description overlay and passes the float[] to ShowChartData and setData. setData rebuilds the
 * labels, the entries and totalPower and pushes the total to the activity, while onValueSelected
 * reports the tapped month. updateDescription shows the overlay with a message instead of the
 * chart and blanks the total.
 */
package com.cymetro.wifiswitch.fragment.power;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.cymetro.wifiswitch.common.BaseFragment;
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

/**
 * 
* @ClassName: YearPowerFragment 
* @Description: 显示年历史用电量
 */
public class YearPowerFragment extends BaseFragment implements OnChartValueSelectedListener,FragmentNotifyCallBack
{
    /**
     * Kept across onCreateView calls, so the chart and the wheel are built only once per fragment
     * instance.
     */
    private View rootView;
    private RelativeLayout rlayout_desc;
    private LineChart mChart;
    /**
     * Wheel position of the year last requested: 0 is last year and 1 the current year; -1 until
     * InitWheel runs.
     */
    private int preItemIndex=-1;
    /**
     * Month names loaded in onCreate, before any view exists; setData takes them by position as x
     * labels.
     */
    String[] monthLabels=null;
    /**
     * Sum of the values last passed to setData; reset to 0 when the wheel changes year.
     */
    float totalPower=0;
    /**
     * x labels of the chart now shown, shared with onValueSelected to name the picked month.
     */
    ArrayList<String> xVals =new ArrayList<String>();
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	monthLabels=getActivity().getResources().getStringArray(R.array.mouthArray);
    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated only once; later calls reuse the same view tree together with its chart data.
        if(rootView==null)
        {
        	rootView=inflater.inflate(R.layout.fragment_year_power, null);
            rlayout_desc = (RelativeLayout)rootView.findViewById(R.id.rlayout_desc_powerFragment);
        	InitWheel();
        	InitChart();
        }
        // A view can have only one parent, so the cached tree is detached from the container it
        // was left in before it is returned again.
        ViewGroup parent=(ViewGroup)rootView.getParent();
        if(parent!=null)
        {
        	parent.removeView(rootView);
        }
        return rootView;
    }
	@Override
	public void onResume() 
	{
        // Highlighting stays off until the user picks a value, and any focused value readout is
        // hidden.
        mChart.setHighlightEnabled(false);
        ((PowerCountFragmentActivity)getActivity()).HideFocusConsumption();
        // While the description overlay is visible there is no chart to sum, so a placeholder is
        // shown; otherwise the kept total is shown with three decimals, e.g. 1234.5 becomes
        // "1234.500".
        if(rlayout_desc.isShown())
        	((PowerCountFragmentActivity)getActivity()).ShowTotalConsumption("----");
        else
        	((PowerCountFragmentActivity)getActivity()).ShowTotalConsumption(String.format("%.3f", totalPower));
    	// Only an empty chart triggers a request, and it is always for the current year; -1 fills
    	// the two remaining arguments, and the hashCode of a fixed string serves as the request
    	// code.
    	if(mChart.isEmpty())
    		((PowerCountFragmentActivity)getActivity()).GetDataFromModule("POST_TO_SHOW_YEAR_POWER_DATA".hashCode(), DateTimeUtil.getCurrentYear(),-1,-1);
		super.onResume();
	}

	private void InitWheel()
	{
        AbstractWheel mWheel=(AbstractWheel)rootView.findViewById(R.id.wheel_year_timePicker);
        // Two items, current year minus one and current year, each shown with the year suffix from
        // resources.
        NumericWheelAdapter wheelAdapter=new NumericWheelAdapter(getActivity(), DateTimeUtil.getCurrentYear()-1, DateTimeUtil.getCurrentYear(), "%d"+getString(R.string.year),null);
        wheelAdapter.setItemResource(R.layout.wheel_year_center_text);
        wheelAdapter.setItemTextResource(R.id.tv_center_yearWheel);
        mWheel.setViewAdapter(wheelAdapter);
        // Starts on the last item, the current year, which is the year onResume requests.
        preItemIndex=wheelAdapter.getItemsCount()-1;
        mWheel.setCurrentItem(preItemIndex);

		OnWheelClickedListener click= new OnWheelClickedListener() 
		{
		    public void onItemClicked(AbstractWheel wheel, int itemIndex)
		    {
		        wheel.setCurrentItem(itemIndex, true);
		    }
		};
		mWheel.addClickingListener(click);

		OnWheelScrollListener scrolledListener = new OnWheelScrollListener()
		{
		    public void onScrollingStarted(AbstractWheel wheel)
		    {
		    }
		    public void onScrollingFinished(AbstractWheel wheel)
		    {
		        // Settling on the same position does nothing; a new position requests year
		        // currentYear-1+index, so index 0 gives the previous year and index 1 the current
		        // one.
		        if(preItemIndex!=wheel.getCurrentItem())
		        {
		        	preItemIndex=wheel.getCurrentItem();
		        	((PowerCountFragmentActivity)getActivity()).GetDataFromModule("POST_TO_SHOW_YEAR_POWER_DATA".hashCode(), DateTimeUtil.getCurrentYear()-1+preItemIndex,-1,-1);
		        	// The old total and the focus readout are cleared and the placeholder is shown
		        	// until onRefresh brings the new year's data.
		        	totalPower=0;
		        	mChart.setHighlightEnabled(false);
		        	((PowerCountFragmentActivity)getActivity()).HideFocusConsumption();
					((PowerCountFragmentActivity)getActivity()).ShowTotalConsumption("----");
		        }
		    }
		};
		mWheel.addScrollingListener(scrolledListener);
		// Returning false leaves every touch to the wheel's own onTouchEvent.
		mWheel.setOnTouchListener(new View.OnTouchListener() {
											
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				return false;
			}
		});
	}
	
	/**
	 * Sets the new data, animates the x axis over 500 ms, restyles the legend and labels, then
	 * redraws.
	 */
	public void ShowChartData(float[] data)
	{
		this.setData(data);

		mChart.animateX(500);
		SetLegend();
		
		// dont forget to refresh the drawing
		mChart.invalidate();
	}
	
	/**
	 * Sets the chart's fixed look and touch behaviour once; data arrives later through setData.
	 */
	private void InitChart()
	{
		mChart = (LineChart) rootView.findViewById(R.id.chart_year_powerFragment);
		mChart.setOnChartValueSelectedListener(this);
		mChart.setStartAtZero(true);
		mChart.setDrawYValues(false);
		mChart.setDrawBorder(true);
		mChart.setBorderPositions(new BarLineChartBase.BorderPosition[] {BarLineChartBase.BorderPosition.BOTTOM});
		// no description text
		mChart.setDescription("");
		mChart.setNoDataText("");
		mChart.setNoDataTextDescription("");

		// enable value highlighting
		mChart.setHighlightEnabled(true);
		// enable touch gestures
		mChart.setTouchEnabled(true);
		// enable scaling and dragging
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);
	
		mChart.setDrawGridBackground(false);
		mChart.setGridColor(Color.rgb(68, 76, 94));
		mChart.setAlpha(50);

		// if disabled, scaling can be done on x- and y-axis separately
		mChart.setPinchZoom(true);

		mChart.setDrawVerticalGrid(true);
		mChart.setDrawHorizontalGrid(true);
	}
	
	/**
	 * Runs each time data is shown and styles the legend, x labels and y labels in white with one
	 * shared typeface.
	 */
	private void SetLegend()
	{
		Legend l = mChart.getLegend();
		Typeface tf = Typeface.create("宋体", Typeface.NORMAL);
		l.setForm(Legend.LegendForm.CIRCLE);
		l.setTypeface(tf);
		l.setTextColor(Color.WHITE);
		XLabels xl = mChart.getXLabels();
		xl.setTypeface(tf);
		xl.setTextColor(Color.WHITE);
		xl.setPosition(com.github.mikephil.charting.utils.XLabels.XLabelPosition.BOTTOM);
		
		YLabels yl = mChart.getYLabels();
		yl.setTypeface(tf);
		yl.setTextColor(Color.WHITE);
		yl.setShowOnlyMinMax(false);
	}
	
	private void setData(float[] powerData)
	{
		xVals.clear();
		// One label per value, taken by position from monthLabels; more values than labels throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < powerData.length; i++) 
			xVals.add(monthLabels[i]);

		totalPower=0;
		ArrayList<Entry> yVals = new ArrayList<Entry>();

		for (int i = 0; i < powerData.length; i++) 
		{
			// Each value becomes an entry at its own x index, and the same pass sums totalPower,
			// e.g. {1.5, 2.25} gives "3.750".
			yVals.add(new Entry(powerData[i], i));
			totalPower+=powerData[i];
		}
		((PowerCountFragmentActivity)getActivity()).ShowTotalConsumption(String.format("%.3f", totalPower));
		
		// create a dataset and give it a type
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
		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);

		// Replaces the chart's whole data set; ShowChartData redraws afterwards.
		mChart.setData(data);
	}
	
	@Override
	public void onValueSelected(Entry e, int dataSetIndex) 
	{
		// Turns highlighting back on after onResume or a wheel change turned it off, then reports
		// the month label at the entry's x index with its value to three decimals.
		mChart.setHighlightEnabled(true);
		((PowerCountFragmentActivity)getActivity()).ShowFocusConsumption(xVals.get(e.getXIndex()), getString(R.string.energy_consumption), String.format("%.3f", e.getVal()), getString(R.string.degree));
		Log.i("Entry selected", e.toString());
	}
	
	@Override
	public void onNothingSelected() {
		Log.i("Nothing selected", "Nothing selected.");
	}
	@Override
	public void onRefresh(Object data) 
	{
		// Any failure, such as data that is not a float[], is caught and ignored; the overlay has
		// already been hidden by then.
		try
		{
			rootView.findViewById(R.id.rlayout_desc_powerFragment).setVisibility(View.GONE);
			ShowChartData((float[]) data);
		}
		catch(Exception ex)
		{
		}
		
	}
	
	@Override
	public void updateDescription(boolean isShow, String desc) 
	{
		// Showing the overlay also clears the focus readout and the total; a null desc keeps the
		// overlay's previous text.
		if(isShow)
		{
			rootView.findViewById(R.id.rlayout_desc_powerFragment).setVisibility(View.VISIBLE);
			((PowerCountFragmentActivity)getActivity()).HideFocusConsumption();
			((PowerCountFragmentActivity)getActivity()).ShowTotalConsumption("----");
			if(desc!=null)
				((TextView)rootView.findViewById(R.id.tv_desc_powerFragment)).setText(desc);
		}
		else
		{
			rootView.findViewById(R.id.rlayout_desc_powerFragment).setVisibility(View.GONE);
		}
	}
	
}
