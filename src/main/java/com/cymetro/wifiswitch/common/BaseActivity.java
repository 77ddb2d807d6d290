/*
 * Base activity that gives subclasses a shared message handler, slide transitions, a lazily found
 * top bar and event-bus dispatch. onCreate builds baseHandler and registers with EventAmanager,
 * and onDestroy unregisters and closes any open dialog, so the two stay paired. Loading results
 * arrive as Messages whose what is the hashCode of a LOADING_* string, and each is routed to an
 * overridable hook that shows a toast or does nothing. Event-bus codes 120 and 121 unpack an
 * identity and a byte array for subclass hooks, while 122 sends the user back to LoginActivity
 * through a modal dialog.
 */
package com.cymetro.wifiswitch.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.LoginActivity;
import com.cymetro.wifiswitch.event.EventAmanager;
import com.cymetro.wifiswitch.event.EventMainThreadListener;
import com.cymetro.wifiswitch.event.EventMsg;
import com.cymetro.wifiswitch.helper.SharedPreferHelper;
import com.cymetro.wifiswitch.util.DialogUtil;
import com.cymetro.wifiswitch.view.TopCtrlBar;

/**
 * activity  优化衍生类 
 *
 */
@SuppressLint("NewApi")
public class BaseActivity extends Activity implements EventMainThreadListener {

	/**
	 * Message codes are the hashCode of these strings, not the strings themselves, so senders must
	 * put e.g. LOADING_FAIL.hashCode() into Message.what for the handler to match. Codes without a
	 * branch in the handler, such as LOADING_UPDATE_TEXT, reach only OtherHandlerMsgMethod.
	 */
	public final String LOADING_NO_NETWORK= "LOADING_NO_NETWORK";
	public final String LOADING_TIME_OUT= "LOADING_TIME_OUT";
	public final String LOADING_SUCCESE= "LOADING_SUCCESE";
	public final String LOADING_FAIL= "LOADING_FAIL";
	public final String LOADING_CANCEL= "LOADING_CANCEL";
	public final String LOADING_DISMISS= "LOADING_DISMISS";
	public final String LOADING_UPDATE_TEXT= "LOADING_UPDATE_TEXT";
	protected TopCtrlBar topCtrlBar;
	protected Handler baseHandler= null;
	/**
	 * All pending callbacks and messages on this handler are cleared whenever a LOADING_DISMISS
	 * message is handled.
	 */
	private Handler loadLimitHandler= new Handler();
	
	
	/**
	 * Holds the dialog shown for event code 122, so that onDestroy can dismiss it if the activity
	 * dies while it is open.
	 */
	private AlertDialog againDialog;
	
	/**
	 * Optional overrides for the top bar buttons; null means the left button falls back to
	 * onBackPressed and the right button does nothing.
	 */
	private ITopBarLeftClick iTopBarLeftClick= null;
	private ITopBarRightClick iTopBarRightClick= null;
	
	/**
	 * 生命周期 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// Assigned here rather than at field init, so GetBaseHandler returns null until onCreate
		// has run.
		baseHandler= CreateHandler();
		// Paired with EventAmanager.unRegister in onDestroy.
		EventAmanager.register(this);
	}

	private Handler CreateHandler() {
		// Created on the thread running onCreate, so handleMessage runs on the main thread
		// whatever thread sends the message.
		return new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				// The if-else chain lets at most one loading hook fire per message; a what that
				// equals none of the hashes goes only to OtherHandlerMsgMethod.
				if(msg.what== LOADING_SUCCESE.hashCode())
				{
					LoadingSucceseMethod();
				}
				else if(msg.what== LOADING_FAIL.hashCode())
				{
					LoadingFailMethod();
				}
				else if(msg.what== LOADING_NO_NETWORK.hashCode())
				{
					LoadingNonetworkMethod();
				}
				else if(msg.what== LOADING_TIME_OUT.hashCode())
				{
					LoadingTimeOutMethod();
				}
				else if(msg.what== LOADING_CANCEL.hashCode())
				{
					LoadingCancelMethod();
				}
				else if(msg.what== LOADING_DISMISS.hashCode())
				{
					// Pending work on loadLimitHandler is dropped before the dismiss hook runs.
					loadLimitHandler.removeCallbacksAndMessages(null);
					LoadingDismissMethod();
				}
						
				// Called for every message, including ones already matched above, so overriders
				// must check msg.what themselves.
				OtherHandlerMsgMethod(msg);
				
				super.handleMessage(msg);
			}
		};
	}


	public Handler GetBaseHandler() {
		return baseHandler;
	}

	
	
	/**
	 * Default hooks show a short toast with the matching string resource; subclasses override them
	 * to change or silence the feedback.
	 */
	protected void LoadingSucceseMethod()
	{
		Toast.makeText(getApplicationContext(), R.string.opt_success, Toast.LENGTH_SHORT).show();
	}
	
	protected void LoadingNonetworkMethod()
	{
		Toast.makeText(getApplicationContext(), R.string.errCode_net_error, Toast.LENGTH_SHORT).show();
	}
	
	protected void LoadingTimeOutMethod()
	{
		Toast.makeText(getApplicationContext(), R.string.opt_timeOut, Toast.LENGTH_SHORT).show();
	}
	
	protected void LoadingFailMethod()
	{
		Toast.makeText(getApplicationContext(), R.string.opt_fail, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The cancel, dismiss and other-message hooks do nothing unless overridden.
	 */
	protected void LoadingCancelMethod()
	{
		
	}
	
	protected void LoadingDismissMethod()
	{
		
	}
	
	protected void OtherHandlerMsgMethod(Message msg) {
		
	}

	
	
	
	
	
	/**
	 * activity 跳转 动画 
	 */
	@Override
	public void startActivity(Intent intent) {
		// Every start variant applies the right-in, left-out slide right after launching; finish
		// plays the mirror animation.
		super.startActivity(intent);
		this.overridePendingTransition(R.anim.move_right_in_activity,R.anim.move_left_out_activity);
	}

	@Override
	public void startActivity(Intent intent, Bundle options) {
		super.startActivity(intent, options);
		this.overridePendingTransition(R.anim.move_right_in_activity,R.anim.move_left_out_activity);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		this.overridePendingTransition(R.anim.move_right_in_activity,R.anim.move_left_out_activity);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		this.overridePendingTransition(R.anim.move_right_in_activity,R.anim.move_left_out_activity);
	}


	
	
	

	
	/**
	 * top bar 状态
	 */
	public interface ITopBarLeftClick
	{
		public void onClick();
	}
	public interface ITopBarRightClick
	{
		public void onClick();
	}
	
	/**
	 * Looks up R.id.topCtrlBar once and wires its click callbacks; if the layout has no such view
	 * the field stays null and the lookup is retried on the next call.
	 */
	private void FindTopCtrlBar() {		
		if(topCtrlBar== null)
		{
			topCtrlBar= (TopCtrlBar) findViewById(R.id.topCtrlBar);
			if(topCtrlBar!= null)
			{
				SetTopBarClick();
			}
		}
	}
	/**
	 * Each top bar setter requires the current content view to contain R.id.topCtrlBar; otherwise
	 * topCtrlBar is still null when used and the call throws.
	 */
	public void SetTopBarBackgroudColor(int color) {		
		FindTopCtrlBar();
		topCtrlBar.setBackgroundColor(color);
	}
	protected void SetTopBarTitle(String title) {		
		FindTopCtrlBar();
		topCtrlBar.SetTitle(title);
	}
	protected void SetTopBarLeftText(String text) {		
		FindTopCtrlBar();
		topCtrlBar.SetLeftText(text);
	}
	protected void SetTopBarRightText(String text) {		
		FindTopCtrlBar();
		topCtrlBar.SetRightText(text);
	}
	protected void SetTopBarLeftIcon(int resid) {		
		FindTopCtrlBar();
		topCtrlBar.SetLeftIconBgResource(resid);
	}
	protected void SetTopBarRightIcon(int resid) {		
		FindTopCtrlBar();
		topCtrlBar.SetRightIconBgResource(resid);
	}
	protected void SetTopBarLeftIconVisibility(int visibility) {		
		FindTopCtrlBar();
		topCtrlBar.SetLeftIconVisibility(visibility);
	}
	protected void SetTopBarRightIconVisibility(int visibility) {		
		FindTopCtrlBar();
		topCtrlBar.SetRightIconVisibility(visibility);
	}
	
	/**
	 * Left Click call back 区别
	 * @param iTopBarLeftClick
	 */
	protected void SetTopBarLeftClick(ITopBarLeftClick iTopBarLeftClick) {
		// The callback is read at click time, so it can be set before or after the bar is found.
		this.iTopBarLeftClick = iTopBarLeftClick;
	}
	protected void SetTopBarRightClick(ITopBarRightClick iTopBarRightClick) {
		this.iTopBarRightClick = iTopBarRightClick;
	}
	private void SetTopBarClick() {	
		topCtrlBar.setLeftClickCallBack(new TopCtrlBar.ILeftClickCallBack() {			
			@Override
			public void onClick() {
				if(iTopBarLeftClick!= null)
				{
					iTopBarLeftClick.onClick();
				}
				else
				{
					// With no custom left handler the left button acts like the back key.
					onBackPressed();
				}
			}
		});
		topCtrlBar.setRightClickCallBack(new TopCtrlBar.IRightClickCallBack() {			
			@Override
			public void onClick() {
				if(iTopBarRightClick!= null)
				{
					iTopBarRightClick.onClick();
				}
			}
		});	
	}
	
	
	

	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Reverse slide for leaving; Superfinish skips this call, so the system default transition
		// is used there.
		this.overridePendingTransition(R.anim.move_left_in_activity,R.anim.move_right_out_activity);
	}
	public void Superfinish() {
		super.finish();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		EventAmanager.unRegister(this);
		
		// Dismissing keeps the dialog from staying attached to the window of a destroyed activity.
		if(againDialog!= null)
		{
			againDialog.dismiss();
		}
	}

	
	/**
	 * 网络检测
	 * @return	true有网络
	 */
	public boolean CheckNetwork()
	{
		// Returns true only when an active network exists and reports connected; with no active
		// network the result is false.
		ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo(); 
		if (networkInfo != null && networkInfo.isConnected()) 
		{
			return true;
		}
		else 
		{
			return false;
		}
	}
	
	
	/**
	 * 实现 事件集成主线程的 回调接口，请求主线程刷新刷新UI用。集成上 注意 回调所有线程
	 */
	@Override
	public void onEventMainThread(EventMsg event) {
		// For codes 120 and 121 event.obj must be an Object[] with a String identity at index 0
		// and a byte[] at index 1, otherwise the casts or indexing throw. Codes other than 120,
		// 121 and 122 are ignored.
		if(event.what== 120)
		{
			Object hInfoObjs[]= (Object[]) event.obj;
			String identity= (String) hInfoObjs[0];
			byte hInfo[]= (byte[]) hInfoObjs[1];
			onRevDeviceData(identity, hInfo);
		}
		else if(event.what== 121)
		{
			Object hInfoObjs[]= (Object[]) event.obj;
			String identity= (String) hInfoObjs[0];
			byte hInfo[]= (byte[]) hInfoObjs[1];
			onSendDataFailed(identity, hInfo);
		}	
		else if(event.what== 122)
		{
			// Each 122 event builds a fresh dialog with a single confirm button and stores it in
			// againDialog.
			againDialog= DialogUtil.builderSimpleDialog(BaseActivity.this,
					getString(R.string.remind),
					getString(R.string.other_phone_login),
					new DialogInterface.OnClickListener() 
			{			
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					if(which == DialogInterface.BUTTON_POSITIVE)
					{
						// The first-login flag is set first, then LoginActivity is started with
						// CLEAR_TASK and NEW_TASK, which removes every activity of the current
						// task so back cannot return here.
						SharedPreferHelper.getInstance().SetFirstLoginFlag(true);
						Intent intent= new Intent(BaseActivity.this, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
						againDialog= null;
					}
				}
			}, new String[]{getString(R.string.sure)});
			
			// Neither the back key nor outside touches close it, so the user has to press the
			// button.
			againDialog.setCancelable(false);
			againDialog.setCanceledOnTouchOutside(false);
			againDialog.show();
		}
	}
	

	/**
	 * event message
	 */
	public void onRevDeviceData(String identity, byte[] data) {		
	}
	/**
	 * Empty hook for subclasses, called for event code 121 with the unpacked identity and bytes;
	 * onRevDeviceData above is called the same way for code 120.
	 */
	public void onSendDataFailed(String identity, byte[] data) {		
	}

}
