/*
 * Shows the timers of one device, identified by the "sMaxAddr" extra, in a pull-to-refresh list,
 * and lets the user add, edit or delete them. A refresh asks DeviceHelper for all timers and also
 * starts on its own 300 ms after each resume. The device's reply arrives in onRevDeviceData, which
 * fills the list through the adapter, and a failed send arrives in onSendDataFailed. Deletes go
 * through a confirmation dialog, then a progress dialog that either callback dismisses. UI
 * messages use the hashCode of private string constants as Message.what values, and
 * OtherHandlerMsgMethod handles them.
 */
package com.cymetro.wifiswitch.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.adapter.TimeTaskAdapter;
import com.cymetro.wifiswitch.common.BaseActivity;
import com.cymetro.wifiswitch.entity.DeviceInfo;
import com.cymetro.wifiswitch.entity.TimeInfo;
import com.cymetro.wifiswitch.helper.DeviceHelper;
import com.cymetro.wifiswitch.sqlite.TableModule;
import com.cymetro.wifiswitch.util.DialogUtil;
import com.cymetro.wifiswitch.util.ToastUtils;
import com.cymetro.wifiswitch.view.LoadNetDataProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimeTaskActivity extends BaseActivity{

	/**
	 * Created anew for each confirmed delete and dismissed when that delete's reply or send
	 * failure comes back.
	 */
	private LoadNetDataProgressDialog loadDialog;

	private DeviceInfo currentModuleInfo = null;// 当前设备
	private String sMaxAddr;
	private TimeTaskAdapter timeTaskAdapter;
	private TextView tv_warning;
	private PullToRefreshListView lv_timeTaskList;
	/**
	 * The adapter is given this same list, so clearing or removing entries here and then calling
	 * notifyDataSetChanged refreshes the rows. Its size also caps additions at six and gives a new
	 * timer its key.
	 */
	private List<TimeInfo> timerList = new ArrayList<TimeInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timetask_list);
		InitContentView();
	}

	/**
	 * Message codes are the hashCode of these strings, so the what values must stay distinct for
	 * the branches in OtherHandlerMsgMethod to tell them apart.
	 */
	private final String UPDATE_WARNING_TEXT_STATUS = "UPDATE_WARNING_TEXT_STATUS";
	private final String GET_TIME_SUCCEESS = "GET_TIME_SUCCEESS";
	private final String CHANG_TIME_FAIL = "CHANG_TIME_FAIL";
	private final String LIST_COMPLETE = "LIST_COMPLETE";
	
	@Override
	protected void OtherHandlerMsgMethod(Message msg) {
		// The row's checkbox is found by a view tag equal to its position and toggled back.
		// SetIFRspCheckListener(false) and (true) bracket the toggle so the adapter does not
		// respond to this change from code.
		if(msg.what == CHANG_TIME_FAIL.hashCode()){
			try {
				ToastUtils.show(this, R.string.opt_fail);
				int position = (Integer)msg.obj;
				// 恢复控件修改
				CheckBox cheBox_enableTimer = (CheckBox)lv_timeTaskList.findViewWithTag(position);
				if(cheBox_enableTimer != null){
					timeTaskAdapter.SetIFRspCheckListener(false);
					cheBox_enableTimer.setChecked(!cheBox_enableTimer.isChecked());
					timeTaskAdapter.SetIFRspCheckListener(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(msg.what == UPDATE_WARNING_TEXT_STATUS.hashCode()){
			// The "no timers" warning is hidden only while a refresh is running.
			if (null != lv_timeTaskList && lv_timeTaskList.isRefreshing()) {
				tv_warning.setVisibility(View.GONE);
			}
		}else if(msg.what == LIST_COMPLETE.hashCode()){
			lv_timeTaskList.onRefreshComplete();
		}
		super.OtherHandlerMsgMethod(msg);
	}
	@SuppressLint("ClickableViewAccessibility") 
	private void InitContentView(){

		Intent intent = getIntent();
		// getExtras() must be non-null, so the activity has to be started with the "sMaxAddr"
		// extra.
		sMaxAddr = intent.getExtras().getString("sMaxAddr");
		SetTopBarTitle(getString(R.string.time_task));
		SetTopBarRightIcon(R.drawable.main_icon_add);
		SetTopBarRightClick(new ITopBarRightClick() {
			@Override
			public void onClick() {
				// With fewer than six timers, the new timer's key is the current count, e.g. 3
				// existing timers give key 3.
				if(timerList.size()>=6){
					ToastUtils.show(TimeTaskActivity.this, R.string.remind_most_six_timer);
				}else{
					Intent intent = new Intent(TimeTaskActivity.this, TimeSettingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("sMaxAddr", sMaxAddr);
					bundle.putInt("iEditTimerKey", timerList.size());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		// 获取模块信息
		if(!"".equals(sMaxAddr)){
			currentModuleInfo =TableModule.getInstance().Query(sMaxAddr);
			if(null != currentModuleInfo){
				SetTopBarLeftText(currentModuleInfo.getDeviceName());
			}
		}

		lv_timeTaskList = (PullToRefreshListView) findViewById(R.id.lv_timeTaskList);

		lv_timeTaskList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		lv_timeTaskList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				GetTimerList();
			}
		});
		
		timeTaskAdapter = new TimeTaskAdapter(TimeTaskActivity.this,sMaxAddr,timerList);
		lv_timeTaskList.setAdapter(timeTaskAdapter);
		lv_timeTaskList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// PullToRefreshListView adds a header row at position 0, so list position 1 maps
				// to timerList index 0. The editor gets the timer's NUM_OF_TIME as its key, not
				// the index.
				int iEditTimerKey = position - 1;

				Intent intent = new Intent(TimeTaskActivity.this, TimeSettingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("sMaxAddr", sMaxAddr);
				bundle.putInt("iEditTimerKey", timerList.get(iEditTimerKey).NUM_OF_TIME);
				bundle.putSerializable("EditTimeInfo",timerList.get(iEditTimerKey));
				intent.putExtras(bundle);
				try {
					startActivity(intent);
				} catch (Exception e) {
					ToastUtils.show(TimeTaskActivity.this, R.string.time_setting_err);
				}
				
			}
		});
		//长按删除
		lv_timeTaskList.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// This uses the same header offset as the click handler, and the delete is keyed
				// by NUM_OF_TIME.
				TimeInfo timeInfo = timerList.get(position-1);
				DeleteTimer(timeInfo.NUM_OF_TIME);
				return true;
			}
		});
		tv_warning = (TextView) findViewById(R.id.tv_warning_timeTaskList);
		tv_warning.setText(getString(R.string.remind_no_timer));
		tv_warning.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 手动刷新
		if (lv_timeTaskList != null && !lv_timeTaskList.isRefreshing())
			baseHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					lv_timeTaskList.setRefreshing();
				}
			}, 300);
	}
	
	private void GetTimerList(){
		// The answer comes back asynchronously through onRevDeviceData or onSendDataFailed.
		DeviceHelper.getInstance().getAllTimers(sMaxAddr);
	}
	
	/**
	 * The device request is sent only for the positive button, and the dialog is dismissed on
	 * either button.
	 */
	public void DeleteTimer(final int key) {
		
		AlertDialog alertDialog = DialogUtil.builderSimpleDialog(this,
				getString(R.string.remind),
				getString(R.string.is_realy_to_delete_this_timer),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 if(which == AlertDialog.BUTTON_POSITIVE){
							 loadDialog = new LoadNetDataProgressDialog(TimeTaskActivity.this);
							 loadDialog.show();
							 DeviceHelper.getInstance().deleteTimer(sMaxAddr, key);
						 }
						 dialog.dismiss();
					}
				},new String[]{getString(R.string.sure),getString(R.string.cancel)});
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}
	
	/**
	 * This posts through baseHandler so the checkbox revert in OtherHandlerMsgMethod runs on the
	 * handler's thread. position is the row index.
	 */
	public void postChangeTimeFail(int position){
		Message msg  = new Message();
		msg.what = CHANG_TIME_FAIL.hashCode();
		msg.obj = position;
		baseHandler.sendMessage(msg);
	}
	
	
	@Override
	public void onRevDeviceData(String mac, byte[] data) {
		super.onRevDeviceData(mac, data);
		
		// Byte 4 holds the command. For a query, byte 5 must be non-negative and the timer records
		// start at byte 6. For a delete, byte 5 is the timer number and byte 6 is the status,
		// where 0 means success.
		if(data[4] == DeviceHelper.TIMER_QUERYALL){
			if(data[5] >= 0){ // 返回值成功
			
				byte[] timeData = Arrays.copyOfRange(data,
						6, data.length);
				
				// unpackAll receives data[5] together with every byte from offset 6 to the end.
				List<TimeInfo> tempList = DeviceHelper.getInstance().unpackAll(data[5], timeData);
				
				baseHandler.sendEmptyMessage(GET_TIME_SUCCEESS.hashCode());
				
				// A non-empty result is handed to the adapter's SetItemList, while an empty one
				// clears the shared list directly.
				if(tempList.size()>0){
					tv_warning.setVisibility(View.GONE);
					timeTaskAdapter.SetItemList(tempList);
				}else{
					timerList.clear();
					timeTaskAdapter.notifyDataSetChanged();
					tv_warning.setText(getString(R.string.remind_no_timer));
					tv_warning.setVisibility(View.VISIBLE);
				}
				
			}
			// This is sent even when byte 5 is negative, so the pull indicator always stops after
			// a query reply.
			baseHandler.sendEmptyMessage(LIST_COMPLETE.hashCode());
		}else if(data[4] == DeviceHelper.TIMER_DELETE){
			if(data[6] == 0){
				// The break right after remove is required, because continuing a for-each over a
				// modified ArrayList throws ConcurrentModificationException.
				for(TimeInfo info : timerList){
					if(info.NUM_OF_TIME == data[5]){
						timerList.remove(info);
						timeTaskAdapter.notifyDataSetChanged();
						break;
					}
				}
				
				ToastUtils.show(TimeTaskActivity.this, R.string.opt_success);
				
				if(timerList.size()==0){
					tv_warning.setText(getString(R.string.remind_no_timer));
					tv_warning.setVisibility(View.VISIBLE);
				}
			}else{
				ToastUtils.show(TimeTaskActivity.this, R.string.opt_fail);
			}
			if(loadDialog != null)
				loadDialog.dismiss();
		}
	}

	@Override
	public void onSendDataFailed(String mac,byte[] data){
		super.onSendDataFailed(mac, data);
		// The "fetch failed" warning is shown only when the list is empty, so rows from an earlier
		// query stay visible.
		if(data[4] == DeviceHelper.TIMER_QUERYALL){
			if(timerList.size()==0){
				tv_warning.setText(getString(R.string.remind_get_timer_fail));
				tv_warning.setVisibility(View.VISIBLE);
			}
			ToastUtils.show(TimeTaskActivity.this, R.string.opt_fail);
			baseHandler.sendEmptyMessage(LIST_COMPLETE.hashCode());
		}else if(data[4] == DeviceHelper.TIMER_DELETE){
			ToastUtils.show(TimeTaskActivity.this, R.string.opt_fail);
			if(loadDialog != null)
				loadDialog.dismiss();
		}else if(data[4] == DeviceHelper.TIMER_MODIFY){
			// Each row whose NUM_OF_TIME equals data[5] gets its checkbox reverted through
			// postChangeTimeFail with its index.
			for(int i = 0; i < timerList.size(); i++)
				if(timerList.get(i).NUM_OF_TIME == data[5])
					postChangeTimeFail(i);
		}
		
	}
}
