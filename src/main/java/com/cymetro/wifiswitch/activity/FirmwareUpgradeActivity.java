/*
 * Lists every locally stored device with its current firmware version and whether a newer one
 * exists, and starts over-the-air upgrades. Each row is filled from two independent sources.
 * getModelsVersion rebuilds the rows from TableModule and asks each device for its version through
 * DeviceHelper, whose replies arrive in onRevDeviceData. getNewVersion asks the server for the
 * latest release, which is answered in onEventMainThread. Both paths post messages to baseHandler,
 * and OtherHandlerMsgMethod merges them into the list, so the upgrade flag is computed whichever
 * reply comes last. Pulling the list down repeats both requests.
 */
package com.cymetro.wifiswitch.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.adapter.FirmwareUpgradeAdapter;
import com.cymetro.wifiswitch.common.BaseActivity;
import com.cymetro.wifiswitch.entity.DeviceInfo;
import com.cymetro.wifiswitch.entity.FirmwareUpgradeInfo;
import com.cymetro.wifiswitch.event.EventMsg;
import com.cymetro.wifiswitch.helper.DeviceHelper;
import com.cymetro.wifiswitch.http.HessianProxy;
import com.cymetro.wifiswitch.sqlite.TableModule;
import com.cymetro.wifiswitch.util.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirmwareUpgradeActivity extends BaseActivity {

	private PullToRefreshListView lv_model;
	private FirmwareUpgradeAdapter adapter;

	/**
	 * Backs the adapter; rows are matched to device replies by MAC address.
	 */
	private List<FirmwareUpgradeInfo> list = new ArrayList<FirmwareUpgradeInfo>();
	private ArrayList<DeviceInfo> moduleInfos;
	/**
	 * Latest release reported by the server, shared by every row; it is null until a reply of type
	 * 8 arrives.
	 */
	private FirmwareUpgradeInfo upgradeInfo;

	private TextView tv_warn_model;

	/**
	 * Handler message codes are the hashCode of these strings, compared in OtherHandlerMsgMethod.
	 */
	private final String GET_NEW_VERSION = "GET_NEW_VERSION";
	private final String GET_MODEL_VERSION = "GET_MODEL_VERSION";
	private final String UPGRADE_MODEL_VERSION = "UPGRADE_MODEL_VERSION";
	private final String UPGRADE_MODEL_VERSION_FAILED = "UPGRADE_MODEL_VERSION_FAILED";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_firmware_upgrade);

		SetTopBarLeftText(getString(R.string.turn_back));
		SetTopBarTitle(getString(R.string.model_upgrade));

		tv_warn_model = (TextView) findViewById(R.id.tv_warn_model);
		lv_model = (PullToRefreshListView) findViewById(R.id.lv_model);
		lv_model.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_model.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getModelsVersion();
				getNewVersion();
			}
		});
		adapter = new FirmwareUpgradeAdapter(this, list);
		lv_model.setAdapter(adapter);

		getModelsVersion();
		getNewVersion();
	}

	@Override
	protected void OtherHandlerMsgMethod(Message msg) {
		super.OtherHandlerMsgMethod(msg);

		if (msg.what == GET_NEW_VERSION.hashCode()) {
			if (upgradeInfo != null) {
				for (FirmwareUpgradeInfo info : list) {
					info.setDownUrl(upgradeInfo.getDownUrl());
					info.setNewVersion(upgradeInfo.getNewVersion());
					// Rows whose device has not reported a version yet skip the comparison; the
					// GET_MODEL_VERSION branch computes it once the version arrives.
					if (!info.getNowVersion().equals("")) {
						info.setNeedUpgrade(info.comparaAppVersion());
					}
				}

				adapter.notifyDataSetChanged();
			}
		} else if (msg.what == GET_MODEL_VERSION.hashCode()) {
			Bundle bundle = msg.getData();
			String mac = bundle.getString("mac");
			String strVersion = bundle.getString("version");
			for (FirmwareUpgradeInfo info : list) {
				// Only the first row with the matching MAC is updated.
				if (info.getMac().equals(mac)) {
					info.setNowVersion(strVersion);
					if (upgradeInfo != null) {
						info.setDownUrl(upgradeInfo.getDownUrl());
						info.setNewVersion(upgradeInfo.getNewVersion());
						info.setNeedUpgrade(info.comparaAppVersion());
					}

					adapter.notifyDataSetChanged();
					break;
				}
			}
		} else if (msg.what == UPGRADE_MODEL_VERSION.hashCode()) {
			ToastUtils.show(FirmwareUpgradeActivity.this, R.string.model_upgrade_version_success);
			// After a reported success the device is queried again so its row shows the newly
			// installed version.
			getModelVersion((String) msg.obj);
		} else if (msg.what == UPGRADE_MODEL_VERSION_FAILED.hashCode()) {
			ToastUtils.show(FirmwareUpgradeActivity.this, R.string.model_upgrade_version_failed);
		}
	}

	private void getNewVersion() {
		HessianProxy.getAppInfo(this, "8");
	}

	private void getModelsVersion() {
		moduleInfos = TableModule.getInstance().QueryAll();
		// With no stored devices the warning shows and any existing rows are left as they were.
		// Otherwise the rows are rebuilt from scratch, each with the upgrade flag false until both
		// versions are known.
		if (moduleInfos == null || moduleInfos.size() == 0) {
			tv_warn_model.setVisibility(View.VISIBLE);
		} else {
			list.clear();
			tv_warn_model.setVisibility(View.GONE);
			for (DeviceInfo moduleInfo : moduleInfos) {
				FirmwareUpgradeInfo info = new FirmwareUpgradeInfo();
				info.setMac(moduleInfo.getMacAddress());
				info.setName(moduleInfo.getDeviceName());
				info.setNeedUpgrade(false);
				list.add(info);

				getModelVersion(moduleInfo.getMacAddress());
			}

			adapter.notifyDataSetChanged();
		}

		// Completes the pull-to-refresh indicator on a later pass of this thread's message loop
		// rather than inline.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				lv_model.onRefreshComplete();
			}
		});
	}

	private void getModelVersion(String mac) {
		DeviceHelper.getInstance().getModelVersion(mac);
	}

	/**
	 * Starts an upgrade of the row at position using the download URL stored on that row, which is
	 * set only after the server's release info has arrived.
	 */
	public void upgradeModel(int position) {
		FirmwareUpgradeInfo info = list.get(position);

		DeviceHelper.getInstance().upgradeModelVersion(info.getMac(), info.getDownUrl());
	}

	@Override
	public void onEventMainThread(EventMsg msg) {
		if (msg.what == "getAppInfo".hashCode()) {
			if (msg.arg0 == 0) {
				try {
					JSONArray jsonArray = new JSONArray(msg.obj.toString());
					// Only the first array element is read. A reply of any type other than 8 is
					// discarded, and a parse error leaves upgradeInfo as it was.
					JSONObject object = jsonArray.getJSONObject(0);
					upgradeInfo = new FirmwareUpgradeInfo(object);

					if (upgradeInfo.getType() == 8) {
						baseHandler.sendEmptyMessage(GET_NEW_VERSION.hashCode());
					} else {
						upgradeInfo = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		super.onEventMainThread(msg);
	}

	@Override
	public void onRevDeviceData(String mac, byte[] content) {
		super.onRevDeviceData(mac, content);

		// Byte 4 of the device frame selects the command, and bytes 5 and 6 carry its result.
		if (content[4] == DeviceHelper.DEVICE_VERSION_CMD) {
			// The two bytes are combined as content[5] * 100 + content[6], and each decimal digit
			// becomes its own part: bytes 1 and 23 give 123, which becomes "1.2.3." here.
			String str = String.valueOf(content[5] * 100 + content[6]);
			String strVersion = "";
			for (int i = 0; i < str.length(); i++) {
				strVersion += str.charAt(i) + ".";
			}

			System.out.println(strVersion);
			if (strVersion.length() > 0) {
				// Drops the trailing dot added after the last digit, turning "1.2.3." into
				// "1.2.3".
				strVersion = strVersion.substring(0, strVersion.length() - 1);
			}

			Message msg = new Message();
			msg.what = GET_MODEL_VERSION.hashCode();
			msg.getData().putString("mac", mac);
			msg.getData().putString("version", strVersion);

			baseHandler.sendMessage(msg);
		} else if (content[4] == DeviceHelper.DEVICE_OTA_CMD) {
			// An upgrade reply with both result bytes zero counts as success; any other value
			// reports failure.
			if (content[5] == 0 && content[6] == 0) {
				Message msg = new Message();
				msg.what = UPGRADE_MODEL_VERSION.hashCode();
				msg.obj = mac;
				baseHandler.sendMessage(msg);
			} else {
				baseHandler.sendEmptyMessage(UPGRADE_MODEL_VERSION_FAILED.hashCode());
			}
		}
	}

	@Override
	public void onSendDataFailed(String mac, byte[] content) {
		super.onSendDataFailed(mac, content);

		// Send failures are handled per command: a failed version query only shows a toast, while
		// a failed upgrade request takes the same path as a rejected upgrade.
		if (content[4] == DeviceHelper.DEVICE_VERSION_CMD) {
			ToastUtils.show(this, R.string.request_fail);
		} else if (content[4] == DeviceHelper.DEVICE_OTA_CMD) {
			baseHandler.sendEmptyMessage(UPGRADE_MODEL_VERSION_FAILED.hashCode());
		}
	}
}
