/*
 * Shows a device's power consumption in four tabs (today, week, month, year) for the device whose
 * MAC comes from the "sMaxAddr" intent extra. onCreate builds the tabs and requests today's
 * energy, then requests the 24-hour series 500 ms later through GetDataFromModule.
 * GetDataFromModule is public and can be called again with a year, month or week. Replies arrive
 * in onRevDeviceData, chosen by the command byte at index 4, and are pushed to the fragment with
 * the matching tag; failed sends go through onSendDataFailed. The hashCode of each POST_TO_SHOW_*
 * string serves as both the request type and the Handler message code.
 */
package com.cymetro.wifiswitch.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.callback.FragmentNotifyCallBack;
import com.cymetro.wifiswitch.common.BaseFragmentActivity;
import com.cymetro.wifiswitch.fragment.power.MouthPowerFragment;
import com.cymetro.wifiswitch.fragment.power.TodayPowerFragment;
import com.cymetro.wifiswitch.fragment.power.WeekPowerFragment;
import com.cymetro.wifiswitch.fragment.power.YearPowerFragment;
import com.cymetro.wifiswitch.helper.DeviceHelper;
import com.cymetro.wifiswitch.util.DateTimeUtil;
import com.cymetro.wifiswitch.view.LoadNetDataProgressDialog;

public class PowerCountFragmentActivity extends BaseFragmentActivity{
	
	private FragmentTabHost mTabHost;
	private LoadNetDataProgressDialog dialog;
	/**
	 * Only the hashCode of these strings is used: it selects the request in GetDataFromModule and
	 * is matched against Message.what in OtherHandlerMsgMethod.
	 */
	public final String POST_TO_SHOW_24H0UR_POWER_DATA = "POST_TO_SHOW_24H0UR_POWER_DATA";
	public final String POST_TO_SHOW_WEEK_POWER_DATA = "POST_TO_SHOW_WEEK_POWER_DATA";
	public final String POST_TO_SHOW_MOUTH_POWER_DATA = "POST_TO_SHOW_MOUTH_POWER_DATA";
	public final String POST_TO_SHOW_YEAR_POWER_DATA = "POST_TO_SHOW_YEAR_POWER_DATA";
	
	/**
	 * For this code, msg.obj carries the failed request's type code as text, which
	 * OtherHandlerMsgMethod parses back to an int.
	 */
	public final String POST_TO_SHOW_DATA_QUERY_FAIL = "POST_TO_SHOW_DATA_QUERY_FAIL";
	/**
	 * Period of the latest GetDataFromModule call, stored as given (full year, not year % 100),
	 * and overwritten by each call; onCreate passes -1 for all three. onRevDeviceData compares
	 * these with the current date to decide whether to patch today's value into a reply.
	 */
	private int year,mouth,week;
	
	/**
	 * Set from the intent in InitContentView; replies and failures for any other MAC are ignored.
	 */
	private String macAddress = "";

	TextView tv_focusData;
	TextView tv_totalData;
	
	private LayoutInflater mInflater = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_powermeasure);
		
		InitContentView();
		dialog = new LoadNetDataProgressDialog(this);
		// A period reply or a failed send for this device dismisses the dialog; the day reply
		// alone does not.
		dialog.show();
		// Today's total is requested first; its reply only fills powerDayData, which is later
		// patched into week, month and year replies. The 24-hour request follows 500 ms later on
		// baseHandler.
		DeviceHelper.getInstance().getTodayEnergyData(macAddress);
		baseHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				GetDataFromModule(POST_TO_SHOW_24H0UR_POWER_DATA.hashCode(),-1, -1, -1);
			}
		}, 500);
	}
	
	@SuppressLint("InflateParams")
	private void InitContentView()
	{

		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so the activity must be started with an extras
		// bundle. A missing "sMaxAddr" leaves macAddress null, and then mac.equals(macAddress) is
		// false for every reply.
		macAddress = intent.getExtras().getString("sMaxAddr");
		
		SetTopBarLeftText(getString(R.string.turn_back));
		SetTopBarTitle(getString(R.string.moduleCtrlMenu_powerCount));

		mInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		View today_spec;
		today_spec = mInflater.inflate(R.layout.item_tabspec, null);
		TextView indicator = (TextView) today_spec.findViewById(R.id.tv_title_tabSpec);
		indicator.setText(getString(R.string.today));
		// The tags "today", "week", "mouth" and "year" are the keys used by every
		// findFragmentByTag call below; renaming one here means changing each lookup.
		mTabHost.addTab(mTabHost.newTabSpec("today").setIndicator(today_spec),
				TodayPowerFragment.class, null);

		View week_spec;
		week_spec = mInflater.inflate(R.layout.item_tabspec, null);
		TextView indicator_week = (TextView) week_spec.findViewById(R.id.tv_title_tabSpec);
		indicator_week.setText(getString(R.string.week));
		mTabHost.addTab(mTabHost.newTabSpec("week").setIndicator(week_spec),
				WeekPowerFragment.class, null);

		
		View mouth_spec;
		mouth_spec = mInflater.inflate(R.layout.item_tabspec, null);
		TextView indicator_mouth = (TextView) mouth_spec.findViewById(R.id.tv_title_tabSpec);
		indicator_mouth.setText(getString(R.string.mouth));
		mTabHost.addTab(mTabHost.newTabSpec("mouth").setIndicator(mouth_spec),
				MouthPowerFragment.class, null);
		
		View year_spec;
		year_spec = mInflater.inflate(R.layout.item_tabspec, null);
		TextView indicator_year = (TextView) year_spec.findViewById(R.id.tv_title_tabSpec);
		indicator_year.setText(getString(R.string.year));
		mTabHost.addTab(mTabHost.newTabSpec("year").setIndicator(year_spec),
				YearPowerFragment.class, null);
		
		tv_focusData = (TextView) findViewById(R.id.tv_focus_PowerMeasure);
		
		tv_totalData = (TextView) findViewById(R.id.tv_total_PowerMeasure);
	}
	
	@Override
	protected void OtherHandlerMsgMethod(Message msg) {
		// msg.obj is passed unchanged to the tab's onRefresh; if no fragment with that tag exists
		// yet, the data is dropped.
		if(msg.what == POST_TO_SHOW_24H0UR_POWER_DATA.hashCode()){
			Fragment f = getSupportFragmentManager().findFragmentByTag("today");
			notifyFragmentToRefresh(f,msg.obj);
		}else if(msg.what == POST_TO_SHOW_WEEK_POWER_DATA.hashCode()){
			Fragment f = getSupportFragmentManager().findFragmentByTag("week");
			notifyFragmentToRefresh(f,msg.obj);
		}else if(msg.what == POST_TO_SHOW_MOUTH_POWER_DATA.hashCode()){
			Fragment f = getSupportFragmentManager().findFragmentByTag("mouth");
			notifyFragmentToRefresh(f,msg.obj);
		}else if(msg.what == POST_TO_SHOW_YEAR_POWER_DATA.hashCode()){
			Fragment f = getSupportFragmentManager().findFragmentByTag("year");
			notifyFragmentToRefresh(f,msg.obj);
		}else if(msg.what == POST_TO_SHOW_DATA_QUERY_FAIL.hashCode()){
			// msg.obj must be the decimal text of a type code, or Integer.parseInt throws
			// NumberFormatException. An int that matches none of the four leaves the tag empty; if
			// no fragment is found for it, nothing is updated.
			int indexFragment = Integer.parseInt(msg.obj.toString());
			String tagFragment ="";
			if(indexFragment == POST_TO_SHOW_24H0UR_POWER_DATA.hashCode()){
				tagFragment = "today";
			}else if(indexFragment == POST_TO_SHOW_WEEK_POWER_DATA.hashCode()){
				tagFragment  = "week";
			}else if(indexFragment == POST_TO_SHOW_MOUTH_POWER_DATA.hashCode()){
				tagFragment = "mouth";
			}else if(indexFragment == POST_TO_SHOW_YEAR_POWER_DATA.hashCode()){
				tagFragment = "year";
			}
			Fragment f = getSupportFragmentManager().findFragmentByTag(tagFragment);
			notifyFragmentToUpdateDesc(f,true,null);
		}
		// The base class receives every message, whichever branch ran.
		super.OtherHandlerMsgMethod(msg);
	}

	@Override
	protected void onDestroy() {
		mTabHost = null;
		super.onDestroy();
	}
	
	/**
	 * The fragment must implement FragmentNotifyCallBack or the cast throws ClassCastException; a
	 * null fragment is skipped.
	 */
	private void notifyFragmentToRefresh(Fragment f,Object data){
		if(f != null){
			((FragmentNotifyCallBack) f).onRefresh(data);
		}
	}
	
	private void notifyFragmentToUpdateDesc(Fragment f,boolean isShow,String desc){
		if(f != null){
			((FragmentNotifyCallBack) f).updateDescription(isShow,desc);
		}
	}

	/**
	 * Reopens the progress dialog if the previous one was dismissed, records the period for
	 * onRevDeviceData, and sends the request matching type. Years are sent as two digits, e.g.
	 * 2024 becomes 24. The 24-hour request ignores all three numbers, and an unknown type shows
	 * the dialog without sending anything.
	 */
	public void GetDataFromModule(int type,int year,int mouth,int week) {


		if(!dialog.isShowing())
		{
			dialog = new LoadNetDataProgressDialog(this);
			dialog.show();
		}
		this.year = year;
		this.mouth = mouth;
		this.week = week;
	
		if(type == POST_TO_SHOW_24H0UR_POWER_DATA.hashCode()){
			DeviceHelper.getInstance().get24HourPowerData(macAddress);
		}else if(type == POST_TO_SHOW_WEEK_POWER_DATA.hashCode()){
			DeviceHelper.getInstance().getWeekEnergyData(macAddress, year%100, week);
		}else if(type == POST_TO_SHOW_MOUTH_POWER_DATA.hashCode()){
			DeviceHelper.getInstance().getMouthEnergyData(macAddress, year%100, mouth);
		}else if(type == POST_TO_SHOW_YEAR_POWER_DATA.hashCode()){
			DeviceHelper.getInstance().getYearEnergyData(macAddress, year%100);
		}
	
	}
	
	public void HideFocusConsumption()
	{
		tv_focusData.setVisibility(View.GONE);
	}
	
	/**
	 * For example, sIndex "3", legend "h", consumption "1.2" and unit "kWh" give "3h: 1.2 kWh".
	 */
	public void ShowFocusConsumption(String sIndex,String legend,String consumption,String unit)
	{
		tv_focusData.setText(String.format("%s%s: %s %s", sIndex,legend,consumption,unit));
		tv_focusData.setVisibility(View.VISIBLE);
	}
	
	public void HideTotalConsumption()
	{
		tv_totalData.setVisibility(View.GONE);
	}
	
	public void ShowTotalConsumption(String consumption)
	{
	
		// The unit text comes from R.string.degree, after the localized total label.
		tv_totalData.setText(String.format("%s: %s %s",getString(R.string.total_energy_consumption), consumption,getString(R.string.degree)));
		tv_totalData.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Today's energy from the POWER_DATA_DAY_CMD reply. It stays 0 until that reply arrives, and
	 * whatever it holds when a period reply comes in is the value that gets patched.
	 */
	private float powerDayData = 0f,powerWeekData[] = null;
	private float[] powerMouthData;
	private float[] powerYearData;
	
	
	/**
	 * Dispatches energy data received from the device to the matching tab;
	 * today's consumption is patched into the current period's slot.
	 */
	@Override
	public void onRevDeviceData(String mac, byte[] pduData) {
		// Only byte 4 selects the command, so pduData must be at least five bytes long.
		super.onRevDeviceData(mac, pduData);
		if(mac.equals(macAddress)){
			if (pduData[4] == DeviceHelper.POWER_DATA_NOW_CMD) {
				dialog.dismiss();
				Fragment f = getSupportFragmentManager().findFragmentByTag("today");
				notifyFragmentToRefresh(f,DeviceHelper.getInstance().convert24HourPowerDataToFloat(pduData));
        	}else if(pduData[4] == DeviceHelper.POWER_DATA_WEEK_CMD){
        		 dialog.dismiss();
        		 powerWeekData = DeviceHelper.getInstance().convertEnergyDataToFloat(pduData);
        		 // For the current week, slot getCurrentDayOfWeek()-1 is overwritten with today's
        		 // value, e.g. day 3 writes index 2; this treats the day count as 1-based.
        		 if(week == DateTimeUtil.getCurrentWeek()){
        			 powerWeekData[DateTimeUtil.getCurrentDayOfWeek()-1]=powerDayData;
        		 }
				Fragment f = getSupportFragmentManager().findFragmentByTag("week");
				notifyFragmentToRefresh(f,powerWeekData);
        	}else if(pduData[4] == DeviceHelper.POWER_DATA_MOUTH_CMD){
        		 dialog.dismiss();
        		 powerMouthData = DeviceHelper.getInstance().convertEnergyDataToFloat(pduData);
        		 // The same replacement happens for the current month, indexed by day of month: on
        		 // the 15th, index 14 is overwritten.
        		 if(mouth == DateTimeUtil.getCurrentMouth()){
        			 powerMouthData[DateTimeUtil.getCurrentDayOfMonth()-1] =powerDayData;
        		 }
				Fragment f = getSupportFragmentManager().findFragmentByTag("mouth");
				notifyFragmentToRefresh(f,powerMouthData);
        	}else if(pduData[4] == DeviceHelper.POWER_DATA_YEAR_CMD){
        		 dialog.dismiss();
        		 powerYearData = DeviceHelper.getInstance().convertEnergyDataToFloat(pduData);
        		 if(year == DateTimeUtil.getCurrentYear()){
        			 // For the current year, today's value is added to the current month's slot,
        			 // e.g. 30.5 + 1.2 gives 31.7 for that month.
        			 powerYearData[DateTimeUtil.getCurrentMouth()-1] += powerDayData;
        		 }
				Fragment f = getSupportFragmentManager().findFragmentByTag("year");
				notifyFragmentToRefresh(f,powerYearData);
        	}else if(pduData[4] == DeviceHelper.POWER_DATA_DAY_CMD){
        		// Only the first converted value is kept; no fragment is notified and the dialog
        		// stays open.
        		powerDayData = DeviceHelper.getInstance().convertEnergyDataToFloat(pduData)[0];
        	}
		}
	}

	
	@Override
	public void onSendDataFailed(String mac, byte[] pduData)
	{
		super.onSendDataFailed(mac, pduData);
		if(mac.equals(macAddress)){
			// Any failed send to this device closes the dialog, including the day request. Only
			// the four period commands tell their tab to show its description, with null text.
			dialog.dismiss();
			if(pduData[4] == DeviceHelper.POWER_DATA_NOW_CMD){
				Fragment f = getSupportFragmentManager().findFragmentByTag("today");
				notifyFragmentToUpdateDesc(f,true,null);
			}else if(pduData[4] == DeviceHelper.POWER_DATA_WEEK_CMD){
				Fragment f = getSupportFragmentManager().findFragmentByTag("week");
				notifyFragmentToUpdateDesc(f,true,null);
			}else if(pduData[4] == DeviceHelper.POWER_DATA_MOUTH_CMD){
				Fragment f = getSupportFragmentManager().findFragmentByTag("mouth");
				notifyFragmentToUpdateDesc(f,true,null);
			}else if(pduData[4] == DeviceHelper.POWER_DATA_YEAR_CMD){
				Fragment f = getSupportFragmentManager().findFragmentByTag("year");
				notifyFragmentToUpdateDesc(f,true,null);
			}
		}
	}
}
