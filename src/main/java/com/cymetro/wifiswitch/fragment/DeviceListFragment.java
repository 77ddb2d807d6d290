/*
 * Shows the stored modules in a ListView backed by DeviceListAdapter, loading them once from
 * TableModule.getInstance().QueryAll() when the activity is created. Afterwards callers update
 * single rows in place: each row view is found by a tag made of the mac string plus a suffix such
 * as "checkStatus", "checkHelp" or "powerDesc". All updates go through lv_deviceList and
 * deviceListAdapter, so onActivityCreated must have run first.
 */
package com.cymetro.wifiswitch.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.adapter.DeviceListAdapter;
import com.cymetro.wifiswitch.common.BaseFragment;
import com.cymetro.wifiswitch.entity.DeviceInfo;
import com.cymetro.wifiswitch.sqlite.TableModule;
import com.cymetro.wifiswitch.view.TopCtrlBar;

import java.util.List;

public class DeviceListFragment extends BaseFragment{
	
	private ListView lv_deviceList;
	private DeviceListAdapter deviceListAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_devicelist, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The title bar and the list are looked up in the host activity's layout, not in this
		// fragment's own view, so that activity must contain both ids.
		TopCtrlBar topCtrlBarView = (TopCtrlBar)getActivity().findViewById(R.id.topCtrlBar);
		topCtrlBarView.SetTitle(getString(R.string.module_list));
		topCtrlBarView.SetLeftIconVisibility(View.GONE);
		
		
		lv_deviceList = (ListView) getActivity().findViewById(R.id.lv_deviceList);
        deviceListAdapter = new DeviceListAdapter(getActivity());
        deviceListAdapter.SetItemList(TableModule.getInstance().QueryAll());
        lv_deviceList.setAdapter(deviceListAdapter);
		
	}
	

	public void updateDeviceList(List<DeviceInfo> moduleInfos)
	{
		deviceListAdapter.SetItemList(moduleInfos);
		deviceListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Redraws the rows after the adapter's current items were changed in place, without replacing
	 * the list.
	 */
	public void updateDeviceList()
	{
		deviceListAdapter.notifyDataSetChanged();
	}
	
	/** 模块状态改变失败 */
	public void moduleStatusChangeFail(String mac) {
		// Reverts the status box after a failed change, for example back to unchecked if it had
		// just been checked; the adapter's check response flag is turned off for the flip and
		// restored right after.
		try {
			CheckBox cheBox_status = (CheckBox) lv_deviceList.findViewWithTag(mac+"checkStatus");
			if (cheBox_status!=null) {
				deviceListAdapter.SetIFRspCheckListener(false);
				cheBox_status.setChecked(!cheBox_status.isChecked());
				deviceListAdapter.SetIFRspCheckListener(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the "checkHelp" tag and calls setChecked with the check response left on; if no row
	 * with that tag is on screen, the call throws and the catch only prints it.
	 */
	public void setModuleStatus(String mac, boolean isOnline) {
		try {
			CheckBox cheBox_status = (CheckBox) lv_deviceList.findViewWithTag(mac+"checkHelp");
			cheBox_status.setChecked(isOnline);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setModulePowerDescribe(String mac, boolean isSwitch) {
		try {
			CheckBox cheBox_status = (CheckBox) lv_deviceList.findViewWithTag(mac+"checkStatus");
			if (cheBox_status != null) {
				deviceListAdapter.SetIFRspCheckListener(false);
				cheBox_status.setChecked(isSwitch);
				deviceListAdapter.SetIFRspCheckListener(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 设置用电情况描述, 带有 实时功率 */
	public void setModulePowerDescribe(String mac, boolean isSwitch,
			float realTimePower) {

		// Sets the box as the two-argument form does, then writes the power text, e.g. 3.5f
		// becomes the real_time_power string followed by ": 3.50 W".
		try {
			CheckBox cheBox_status = (CheckBox) lv_deviceList.findViewWithTag(mac+"checkStatus");
			// A row that is not shown yields null; its box is skipped so the check response is
			// never left switched off.
			if (cheBox_status != null) {
				deviceListAdapter.SetIFRspCheckListener(false);
				cheBox_status.setChecked(isSwitch);
				deviceListAdapter.SetIFRspCheckListener(true);
			}
			
			TextView tv_desc = (TextView) lv_deviceList.findViewWithTag(mac+"powerDesc");
			tv_desc.setText(String.format("%s: %.2f W", getString(R.string.real_time_power),realTimePower));
		}catch (Exception e){
			e.printStackTrace();
		}

	}
	
	
}
