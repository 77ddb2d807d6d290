/*
 * Offers the app update held in MainActivity.upgradeInfo, then downloads and installs it. onCreate
 * compares the installed version with the new one and asks DownManager for a task stored under the
 * download URL, restoring an in-progress, finished or unusable download. StartToUpgrade then
 * either opens the installer for a finished file or starts ApkDownService to download. Progress
 * arrives as EventMsg 131 in onEventMainThread, which updates the progress dialog and launches the
 * installer on completion.
 */
package com.cymetro.wifiswitch.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drameza.downloader.http.DownManager;
import com.drameza.downloader.info.TaskInfo;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.common.BaseActivity;
import com.cymetro.wifiswitch.entity.AppUpgradeInfo;
import com.cymetro.wifiswitch.event.EventMsg;
import com.cymetro.wifiswitch.service.ApkDownService;
import com.cymetro.wifiswitch.util.FileManageUtil;
import com.cymetro.wifiswitch.util.SpanUtil;
import com.cymetro.wifiswitch.util.ToastUtils;
import com.cymetro.wifiswitch.util.VersionUtils;

import java.io.File;

@SuppressLint("NewApi")
public class UpgradeInfoActivity extends BaseActivity {

	private TextView tv_upgradeRemind;
	private TextView tv_discribe;
	private Button btn_upgrade;

	private ProgressDialog progressDialog;

	private AppUpgradeInfo appUpgradeInfo;
	private boolean isDownLoading = false;
	/**
	 * This is set only from a task's file path, and empty means no known file.
	 */
	private String apkPath = "";
	private String apkName;
	private TaskInfo taskInfo;
	private DownManager downManager;
	private NotificationManager mNotificationManager;

	/**
	 * Set true in onStop and when the progress dialog is cancelled, and false in onStart.
	 */
	public static boolean isActivityStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade_info);

		downManager = DownManager.getInstance(this);
		downManager.setIsOpenDebug(false);

		appUpgradeInfo = MainActivity.upgradeInfo;
		mNotificationManager = (NotificationManager)getSystemService(android.app.Service.NOTIFICATION_SERVICE);

		SetTopBarTitle(getString(R.string.version_upgrade));
		SetTopBarLeftText(getString(R.string.turn_back));

		tv_upgradeRemind = (TextView) findViewById(R.id.tv_upgradeRemind_upgradeInfo);
		tv_discribe = (TextView) findViewById(R.id.tv_discribe_upgradeInfo);
		btn_upgrade = (Button) findViewById(R.id.btn_upgrade);
		
		btn_upgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartToUpgrade();
			}
		});
		
		// Without update info, progressDialog stays null and StartToUpgrade returns at once.
		if(null == appUpgradeInfo)
			return;

		tv_upgradeRemind.setText(SpanUtil.getSpanned(R.string.upgrade_remind, appUpgradeInfo.getNewApp_versionName()));
		tv_discribe.setText(appUpgradeInfo.getNewApp_updateDescribe());

		progressDialog = new ProgressDialog(this);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(getString(R.string.upgrading));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isActivityStop = true;
				UpgradeInfoActivity.this.finish();
			}
		});

		// When comparaAppVersion returns false, the button is hidden and no download is offered.
		boolean isShown= VersionUtils.comparaAppVersion(VersionUtils.getVersionName(this),
				appUpgradeInfo.getNewApp_versionName());
		// The expected file name, e.g. version 2.1 gives "WiFiSocket_<brand>_V2.1.apk".
		apkName = "WiFiSocket_"+getString(R.string.brand_name)+"_V"
				+appUpgradeInfo.getNewApp_versionName()+".apk";
		if(isShown){

			// 获取该url的下载信息
			taskInfo = downManager.getTaskInfo(appUpgradeInfo.getNewApp_downloadURL());

			// A stored task is reused only if its file name matches apkName. Otherwise taskInfo is
			// cleared, so the next click restarts the download.
			if((null == taskInfo || !apkName.equals(taskInfo.getFileName()))){//没有下载信息或者保存的文件名称和目前的不一样，清空下载信息
				taskInfo = null;
			}else{// 有效的下载信息
				apkPath = taskInfo.getFilePath();
				int[] state = downManager .getTaskStateAndSpeed(appUpgradeInfo.getNewApp_downloadURL());

				if (state[0] == 1) { // 正在下载
					isDownLoading = true;
					btn_upgrade.setVisibility(View.GONE);

					// Example: 5 MB of 10 MB gives progress 50 and the label "5.00M/10.00M".
					progressDialog.setProgress((int) (((float) taskInfo.getCurrent())
							/ taskInfo.getLength() * 100));
					progressDialog.setProgressNumberFormat(String.format("%.2fM/%.2fM",
									(taskInfo.getCurrent() * 1.0 / (1024 * 1024)),
									(taskInfo.getLength() * 1.0 / (1024 * 1024))));
					progressDialog.show();
				} else if (state[0] == 4) {// 下载完成
					// A finished task whose file is gone is treated as having no task.
					if(FileManageUtil.getFileIsExist(taskInfo.getFilePath())){
						btn_upgrade.setText(getString(R.string.install));
					}else{
						taskInfo = null;
					}
				} else {// 重新下载
					btn_upgrade.setVisibility(View.VISIBLE);
				}
			}
		}else{
			btn_upgrade.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		isActivityStop = false;
		// Removes the download notification while this screen is visible.
		mNotificationManager.cancel(ApkDownService.notifyId);

	}
	@Override
	protected void onStop() {
		super.onStop();
		isActivityStop = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != progressDialog)
			progressDialog.dismiss();
	}
	
	public void StartToUpgrade() {

		boolean isRestart = false;
		// With no info or a download running, this does nothing. A complete task with its file
		// opens the installer, and a complete task without it resets. An incomplete task resumes
		// with isRestart false, and no task starts over.
		if (appUpgradeInfo == null || isDownLoading){ //正在下载
			return;
		}else if (null != taskInfo){
			
			if(taskInfo.getCurrent() >= taskInfo.getLength()){ //已经下载完成
				if(FileManageUtil.getFileIsExist(apkPath)){
					startActivity(getApkIntent());
					return;
				}else{
					ToastUtils.show(this, R.string.down_file_not_exists);
					btn_upgrade.setVisibility(View.VISIBLE);
					btn_upgrade.setText(getString(R.string.upgrade_immediately));
					taskInfo = null;
					return;
				}
			}
		}else{ //重新下载
			isRestart = true;
		}
		
		if(isRestart){
			progressDialog.setProgress(0);
			// The size is divided by 1024 for megabytes, e.g. 5120 gives "0.00M/5.00M".
			progressDialog.setProgressNumberFormat(String.format("%.2fM/%.2fM", 0.0f,
					appUpgradeInfo.getNewApp_fileSize()*1.0f/1024));
		}else{
			progressDialog.setProgress((int) (((float) taskInfo.getCurrent()) / taskInfo.getLength() * 100));
			progressDialog.setProgressNumberFormat(String.format("%.2fM/%.2fM",
					(taskInfo.getCurrent()*1.0/(1024*1024)), (taskInfo.getLength()*1.0/(1024*1024))));
		}
		
		btn_upgrade.setVisibility(View.GONE);
		progressDialog.show();
		// 启动服务下载
		Intent intent = new Intent(this, ApkDownService.class);
		intent.putExtra("url", appUpgradeInfo.getNewApp_downloadURL());
		intent.putExtra("apkName", apkName);
		intent.putExtra("isRestart",isRestart);
		startService(intent);
	}
	private Intent getApkIntent(){
		Intent it = new Intent();
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setAction(Intent.ACTION_VIEW);

		Uri uri = Uri.fromFile(new File(apkPath));
		it.setDataAndType(uri, "application/vnd.android.package-archive");
		return it;
	}
	@Override
	public void onEventMainThread(EventMsg event) {
		super.onEventMainThread(event);

		// 下载进度事件
		if (event.what == 131) {
			// 下载失败
			if (null == event.obj) {
				isDownLoading = false;
				apkPath = "";
				btn_upgrade.setVisibility(View.VISIBLE);
				btn_upgrade.setText(getString(R.string.upgrade_immediately));
				ToastUtils.show(this, R.string.upgrade_fail_ples_tryAgain);
				progressDialog.dismiss();
			} else {// 下载中...
				isDownLoading = true;

				int[] progresses = ((int[]) event.obj);
				// Example: 3145728 of 6291456 bytes gives progress 50 and the label "3.00M/6.00M".
				int prograss = (int) (((float) progresses[0])
						/ progresses[1] * 100);
				progressDialog.setProgress(prograss);
				progressDialog.setProgressNumberFormat(String.format("%.2fM/%.2fM",
						(progresses[0] * 1.0 / (1024 * 1024)),
						(progresses[1] * 1.0 / (1024 * 1024))));
				if (!progressDialog.isShowing())
					progressDialog.show();

				// 下载完成，则更新界面
				if (progresses[0] >= progresses[1]) {

					// 重新获取下载信息
					taskInfo = downManager.getTaskInfo(appUpgradeInfo.getNewApp_downloadURL());
					apkPath = taskInfo.getFilePath();

					ToastUtils.show(this, R.string.upgrade_down_complete);
					btn_upgrade.setVisibility(View.VISIBLE);
					btn_upgrade.setText(getString(R.string.install));

					isDownLoading = false;
					progressDialog.dismiss();
					startActivity(getApkIntent());
				}
			}
		}
	}

}
