/*
 * Edits the name and icon of one stored device and sends the change to the server. Init loads the
 * device row from TableModule using the "sMaxAddr" extra and fills the form. The image picker
 * fragment calls back into onGetImg or onGetDefaultImg, which record the chosen icon and mark the
 * form as modified. The top-bar save button runs saveDevice, which uploads on a worker thread
 * behind a progress dialog. The reply arrives as event 92 in onEventMainThread; a thrown exception
 * goes through LOADING_FAIL to LoadingFailMethod instead, and both paths dismiss that dialog.
 */
package com.cymetro.wifiswitch.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cymetro.wifiswitch.MyApplication;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.common.BaseActivity;
import com.cymetro.wifiswitch.common.BaseGetImageFragment;
import com.cymetro.wifiswitch.entity.DeviceInfo;
import com.cymetro.wifiswitch.event.EventMsg;
import com.cymetro.wifiswitch.http.HessianProxy;
import com.cymetro.wifiswitch.sqlite.TableModule;
import com.cymetro.wifiswitch.util.BitmapUtil;
import com.cymetro.wifiswitch.util.ImageUtil;
import com.cymetro.wifiswitch.util.ToastUtils;
import com.cymetro.wifiswitch.view.LoadNetDataProgressDialog;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

public class DeviceEditingActivity extends BaseActivity implements
		BaseGetImageFragment.GetImgInterface {
	private RoundedImageView iv_deviceIcon;
	private EditText edit_deviceName;
	/**
	 * Stays null when the extra is an empty string, so the form then starts blank.
	 */
	public DeviceInfo currentModuleInfo = null;
	private LoadNetDataProgressDialog dialog;
	/**
	 * imgFile and defaultBmp are alternative icon sources: each picker callback clears the other
	 * one, and saveDevice prefers imgFile when both could apply.
	 */
	private File imgFile = null;
	private Bitmap defaultBmp = null;
	/**
	 * Set by either picker callback so that saveDevice still uploads when the name itself is
	 * unchanged.
	 */
	private boolean isModify = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_deviceediting);
		// Keeps the soft keyboard hidden on entry, although the form holds an edit field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Init();
	}

	private void Init() {
		Intent intent = getIntent();
		String sMaxAddr = intent.getExtras().getString("sMaxAddr");

		SetTopBarTitle(getString(R.string.module_edit));
		SetTopBarLeftText(getString(R.string.turn_back));
		SetTopBarRightText(getString(R.string.save));
		SetTopBarRightClick(new ITopBarRightClick() {
			@Override
			public void onClick() {
				saveDevice();
			}
		});

		iv_deviceIcon = (RoundedImageView) findViewById(R.id.iv_iconImg_deviceEditing);
		edit_deviceName = (EditText) findViewById(R.id.edit_deviceName_deviceEditing);
		if (!("".equals(sMaxAddr))) {
			currentModuleInfo = TableModule.getInstance().Query(sMaxAddr);
			edit_deviceName.setText(currentModuleInfo.getDeviceName());
			ImageUtil.displayDeviceImage(currentModuleInfo.getDeviceIcon(), iv_deviceIcon);
		}

		RelativeLayout rlayout_iconEdit = (RelativeLayout) findViewById(R.id.rlayout_iconEdit_deviceEditing);
		rlayout_iconEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseGetImageFragment.show(DeviceEditingActivity.this, true);
			}
		});
	}

	@Override
	public void onGetImg(File f) {
		defaultBmp = null;
		imgFile = f;
		// A null file clears both icon sources without touching the view or isModify, so the
		// picture shown stays as it was while no icon bytes are built on save.
		if (f != null) {
			ImageUtil.displayDeviceImagePath(ImageDownloader.Scheme.FILE.wrap(f.getPath()), iv_deviceIcon);

			isModify = true;
		}
	}

	@Override
	public void onGetDefaultImg() {
		imgFile = null;
		defaultBmp = BitmapFactory.decodeResource(getResources(), R.drawable.menu_wechat_device_icon);
		iv_deviceIcon.setImageBitmap(defaultBmp);

		isModify = true;
	}

	@Override
	protected void LoadingFailMethod() {
		// Dismisses the dialog that saveDevice showed before its worker sent the failure message,
		// then lets the base class handle the failure.
		dialog.dismiss();
		super.LoadingFailMethod();
	}

	/**
	 * 保存设备
	 */
	private void saveDevice() {
		final String name = edit_deviceName.getText().toString().trim();
		if ("".equals(name)) {
			ToastUtils.show(this, R.string.remind_deviceName_can_not_empty);
			return;
		}
		// When the existing name is kept and no icon was picked, there is nothing to send, so the
		// screen just closes.
		if (currentModuleInfo != null && name.equals(currentModuleInfo.getDeviceName()) && !isModify) {
			this.finish();
			return;
		}

		dialog = new LoadNetDataProgressDialog(this);
		dialog.show();

		// The upload runs off the main thread; its outcome comes back as event 92 or as the
		// failure message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] icon = null;
					// With no picker choice the icon stays null and updateDevice receives a null
					// icon.
					if (imgFile != null || defaultBmp != null) {
						if (imgFile != null) {
							// A picked file is decoded with 200 and 200 passed as size bounds,
							// then compressed and converted to bytes.
							icon = ImageUtil.getBitmap2Bytes(BitmapUtil.compressImage(
									BitmapUtil.decodeFile(new File(imgFile.getPath()), 200, 200), null));
						} else if (defaultBmp != null) {
							icon = ImageUtil.getBitmap2Bytes(defaultBmp);
						}
					}

					HessianProxy.updateDevice(DeviceEditingActivity.this,
							Integer.valueOf(currentModuleInfo.getDeviceId()), Integer.valueOf(MyApplication.getCurrentUserId()),
							currentModuleInfo.getMacAddress(), name, currentModuleInfo.getFromIP(), icon);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a non-numeric id rejected by Integer.valueOf, is
					// reported through the base handler so LoadingFailMethod closes the dialog.
					baseHandler.sendEmptyMessage("LOADING_FAIL".hashCode());
				}
			}
		}).start();
	}

	@Override
	public void onEventMainThread(EventMsg msg) {
		// Only event 92 is handled. Results 0 and 114 both close the screen after their own
		// toasts, while any other result keeps it open so the user can save again.
		if (msg.what == 92) {
			dialog.dismiss();
			if (msg.arg0 == 0) {
				ToastUtils.show(this, R.string.save_successe);

				this.finish();
			} else if (msg.arg0 == 114) {
				ToastUtils.show(this, R.string.modify_module_failed);

				this.finish();
			} else {
				ToastUtils.show(this, R.string.opt_fail);
			}
		}
	}
}
