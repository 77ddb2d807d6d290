/*
 * Downloads an app update in the background through the shared DownManager and reports progress
 * either to the upgrade screen or to a status-bar notification. onStartCommand reads the file
 * name, URL and restart flag from the intent, registers this service as the URL's listener, and
 * then starts or resumes the transfer. Each callback checks UpgradeInfoActivity.isActivityStop:
 * while it is true the notification is updated, otherwise event 131 is posted with {current,
 * total} bytes, or null on failure. Finishing or a fatal error calls stopSelf, and onDestroy then
 * removes the listener and clears the notification unless isComplete says to keep it.
 */
package com.cymetro.wifiswitch.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.drameza.downloader.cons.ThreadNum;
import com.drameza.downloader.http.DownManager;
import com.drameza.downloader.info.TaskInfo;
import com.drameza.downloader.listener.OnSingleDownListener;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.UpgradeInfoActivity;
import com.cymetro.wifiswitch.event.EventAmanager;
import com.cymetro.wifiswitch.util.FileManageUtil;
import com.cymetro.wifiswitch.util.ToastUtils;

import java.io.File;

public class ApkDownService extends Service implements OnSingleDownListener {

	private DownManager downManager;

	/**
	 * 文件名和下载路径
	 */
	private String[] fileNameAndPath;
	private String apkUrl;

	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	/**
	 * All updates use one id, so each notify replaces the same notification. onCreate cancels it
	 * to clear any notification left from an earlier run.
	 */
	public static int notifyId = 102;
	/**
	 * Set to true once a notification must outlive the service: after a finished download, or
	 * after a failure shown while the upgrade screen is stopped.
	 */
	private boolean isComplete = false;

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notifyId);

		downManager = DownManager.getInstance(this);
		initNotify();
	}

	/**
	 * 发起下载
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isComplete = false;
		String apkName = intent.getStringExtra("apkName");
		fileNameAndPath = new String[] { apkName,
				FileManageUtil.getFileCacheDir() };
		apkUrl = intent.getStringExtra("url");
		downManager.addSingleDownListener(apkUrl, this);

		// A missing extra counts as true, so a plain start begins a fresh download with five
		// threads into the cache dir. A value of false resumes the existing task by its URL.
		boolean isRestart = intent
				.getBooleanExtra("isRestart", true);

		String url =intent.getStringExtra("url");
		if (isRestart) {
			// 如果是重新下载
			downManager.downStartBreach(url, fileNameAndPath[0],
					fileNameAndPath[1], ThreadNum.FIVE);
		} else {
			downManager.downResumeBreach(url);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!isComplete) {
			mNotificationManager.cancel(notifyId);
		}

		if (downManager != null && !TextUtils.isEmpty(apkUrl)) {
			downManager.removeSingleDownListener(apkUrl);
		}
	}

	/**
	 * 不用绑定Service
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@SuppressLint("InlinedApi")
	private void initNotify() {
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setWhen(System.currentTimeMillis())
				.setContentIntent(
						PendingIntent.getActivity(this, 1, new Intent(), 0))
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				// this notification will be ongoing notification
				.setOngoing(true).setSmallIcon(R.drawable.icon120);
	}

	private void showCustomProgressNotify(int progress, String apkPath) {
		PendingIntent contextIntent = PendingIntent.getActivity(this, 0,
				new Intent(), 0);
		// Progress is read as a percentage. 100 or more marks completion and makes a tap open the
		// installer for apkPath. 0 to 99 draws the bar. A negative value (taskFailed passes -100)
		// shows failure. Both end states cancel automatically when tapped.
		if (progress >= 100) {
			mBuilder.setAutoCancel(true);
			contextIntent = PendingIntent.getActivity(this, 0,
					getApkIntent(apkPath), 0);
			mBuilder.setContentIntent(contextIntent);
			mBuilder.setProgress(0, 0, false);
			mBuilder.setContentText(getString(R.string.upgrade_notication_complete));
			mNotificationManager.notify(notifyId, mBuilder.build());
			ToastUtils.show(this, R.string.upgrade_down_complete);
		} else if (progress >= 0) {
			mBuilder.setContentIntent(contextIntent);
			mBuilder.setProgress(100, progress, false);
			mBuilder.setContentText(getString(R.string.upgrade_notication_downing));
			mNotificationManager.notify(notifyId, mBuilder.build());
		} else {
			mBuilder.setAutoCancel(true);

			mBuilder.setContentIntent(contextIntent);
			mBuilder.setProgress(0, 0, false);
			mBuilder.setContentText(getString(R.string.upgrade_notication_failed));
			mNotificationManager.notify(notifyId, mBuilder.build());
			ToastUtils.show(this, R.string.upgrade_down_failed);
		}
	}

	private Intent getApkIntent(String apkPath) {

		// 安装
		Intent apkIntent = new Intent();
		// ACTION_VIEW on a file URI with the package-archive MIME type hands the APK to the system
		// installer.
		apkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		apkIntent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(apkPath));
		apkIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		return apkIntent;
	}

	/**
	 * 任务失败 回调
	 */
	private void taskFailed() {
		// A failure notice shown here must outlive stopSelf, so onDestroy keeps it.
		isComplete = UpgradeInfoActivity.isActivityStop;
		if (UpgradeInfoActivity.isActivityStop) {
			showCustomProgressNotify(-100, "");
		} else {
			EventAmanager.post(131, null);
		}
		stopSelf();
	}

	@Override
	public void onPrepare(String realUrl) {
	}

	@Override
	public void onStart(String realUrl, String fileName, int fileLength) {
		int[] data = { 0, fileLength };
		if (UpgradeInfoActivity.isActivityStop) {
			showCustomProgressNotify(0, "");
		} else {
			EventAmanager.post(131, data);
		}
	}

	@Override
	public void onProgress(String realUrl, int currentLength, int fileLength,
			int speed) {

		int[] data = { currentLength, fileLength };
		if (UpgradeInfoActivity.isActivityStop) {
			// Float division avoids integer truncation to 0: 512 of 2048 bytes gives 0.25 * 100 =
			// 25. With fileLength 0, the result is NaN, which casts to 0, or infinity, which casts
			// to Integer.MAX_VALUE and takes the completed branch.
			int progress = (int) (((float) currentLength / fileLength) * 100);
			showCustomProgressNotify(progress, "");
		} else {
			EventAmanager.post(131, data);
		}

	}

	@Override
	public void onFinish(String realUrl, String savePath) {
		isComplete = true;
		TaskInfo taskInfo = downManager.getTaskInfo(realUrl);

		// Both entries are the full length, so the screen shows the download as complete.
		int[] data = { taskInfo.getLength(), taskInfo.getLength() };
		if (UpgradeInfoActivity.isActivityStop) {
			// show notify
			showCustomProgressNotify(100, savePath);
		} else {
			// handler
			EventAmanager.post(131, data);
		}
		stopSelf();
	}

	@Override
	public void onError(String realUrl, int status) {

		// Codes 1 to 3 only show a toast and leave the service running. Codes 4, 7, 8 and any
		// unlisted code end the task through taskFailed.
		switch (status) {
		case 1:
			ToastUtils.show(this, R.string.down_not_net);
			break;
		case 2:
			// 被清空了
			ToastUtils.show(this, R.string.down_url_null);
			break;
		case 3:
			// 已经在下载哩
			ToastUtils.show(this, R.string.down_already_downning);
			break;
		case 4:
			// 下载失败
			ToastUtils.show(this, R.string.upgrade_down_failed);
			taskFailed();
			break;
		case 5:
			// 文件没了
			ToastUtils.show(this, R.string.down_file_not_exists_restart);
			// Restarts the same URL under a fresh name and path and registers this listener again,
			// using the overload without a thread count.
			fileNameAndPath = FileManageUtil.getFileNameAndPath(".apk", ".file");
			downManager.addSingleDownListener(realUrl, this);
			downManager.downStartBreach(realUrl, fileNameAndPath[0],
					fileNameAndPath[1]);
			break;
		case 7:
			// 下载异常
			ToastUtils.show(this, R.string.down_exception);
			taskFailed();
			break;
		case 8:
			// 下载中断
			ToastUtils.show(this, R.string.down_not_net);
			taskFailed();
			break;
		default:
			ToastUtils.show(this, R.string.opt_fail);
			taskFailed();
			break;
		}
	}
}
