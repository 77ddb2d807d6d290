/*
 * Edits one scene: its name, its icon and an ordered list of device units kept as a JSON string in
 * sceneInfo's device wrap. Opening with a scene number loads the stored scene from TableScene.
 * Each unit edit sends that JSON through SceneUnitHelper and posts UPDATE_SCENE_UNIT_LIST, whose
 * handler rebuilds the item views from the JSON. Picking a photo fills imgFile and picking a
 * built-in picture fills defaultBmp, and each clears the other. Saving runs on a worker thread
 * that encodes the icon and calls HessianProxy to add or update the scene, and onEventMainThread
 * closes the progress dialog and leaves the page when event 90 or 91 reports success.
 */
package com.cymetro.wifiswitch.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cymetro.wifiswitch.MyApplication;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.common.BaseActivity;
import com.cymetro.wifiswitch.common.BaseGetImageFragment;
import com.cymetro.wifiswitch.entity.SceneInfo;
import com.cymetro.wifiswitch.entity.SceneUnitInfo;
import com.cymetro.wifiswitch.event.EventMsg;
import com.cymetro.wifiswitch.helper.SceneUnitHelper;
import com.cymetro.wifiswitch.http.HessianProxy;
import com.cymetro.wifiswitch.sqlite.TableScene;
import com.cymetro.wifiswitch.util.BitmapUtil;
import com.cymetro.wifiswitch.util.ImageUtil;
import com.cymetro.wifiswitch.util.ToastUtils;
import com.cymetro.wifiswitch.view.BottomPopupWindow;
import com.cymetro.wifiswitch.view.DevicePickBtmPopView;
import com.cymetro.wifiswitch.view.LoadNetDataProgressDialog;
import com.cymetro.wifiswitch.view.SceneUnitItemView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;

/**
 * 场景编辑页
 */

public class SceneEditingActivity extends BaseActivity implements BaseGetImageFragment.GetImgInterface{

	private RoundedImageView iv_sceneIcon;
	
	private EditText edit_sceneName;
	
	private RoundedImageView iv_camera;
	
	private ImageView iv_addScene;
	
	private LinearLayout llayout_scenceList;
	
	private LoadNetDataProgressDialog dialog;
	
	//场景编号
	private String iSceneNo = "";

	// 接收其他页携带过来的数据
	private SceneInfo sceneInfo = new SceneInfo();
	
	/**
	 * Message ids posted to baseHandler are string hash codes; this one is matched in
	 * OtherHandlerMsgMethod to run UpdateSceneUnitList from the handler rather than inline.
	 */
	private final String UPDATE_SCENE_UNIT_LIST = "UPDATE_SCENE_UNIT_LIST";
	
	/**
	 * Photo picked through BaseGetImageFragment; set by onGetImg, cleared when a built-in picture
	 * is chosen, and preferred over defaultBmp when saving.
	 */
	private File imgFile = null;
	
	/**
	 * Bitmap decoded from a built-in picture resource; it is uploaded only when imgFile is null.
	 */
	private Bitmap defaultBmp = null;
	
	/**
	 * Set when the icon changes; SaveScene checks it with the name and the unit JSON to decide
	 * whether there is anything to save.
	 */
	private boolean isModify = false;
	
	/**
	 * Unit JSON as loaded from the table, kept unchanged so SaveScene can compare it with the
	 * edited value in sceneInfo; stays empty for a new scene.
	 */
	private String deviceWrap = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sceneediting);
		
		// Keeps the keyboard closed on entry even though the name field can take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		InitContentView();
	}

	@Override
	protected void LoadingFailMethod() {
		// A unit list that fails before any save has no dialog to close.
		if(dialog != null)
			dialog.dismiss();
		super.LoadingFailMethod();
	}
	
	@Override
	protected void OtherHandlerMsgMethod(Message msg) {
		// Ids are compared by string hash code, the same value the senders post.
		if(msg.what == UPDATE_SCENE_UNIT_LIST.hashCode())
		{
			UpdateSceneUnitList();
		}
		// The base handler still sees every message after this check.
		super.OtherHandlerMsgMethod(msg);
	}
	
	private void InitContentView() {
		
		Intent intent = getIntent();
		// 获取数据
		Bundle param = intent.getExtras();
		// An empty or absent iSceneNo means a new scene: sceneInfo stays a fresh SceneInfo and
		// SaveScene calls addScene instead of updateScene.
		iSceneNo = param.getString("iSceneNo", "");
		
		iv_sceneIcon = (RoundedImageView) findViewById(R.id.iv_sceneIcon_sceneEditing);
		edit_sceneName = (EditText) findViewById(R.id.edit_sceneName_sceneEditing);
		// Default name for a new scene; replaced below when a stored scene is found.
		edit_sceneName.setText(getString(R.string.scene));
		llayout_scenceList = (LinearLayout) findViewById(R.id.llayout_sceneList_sceneEditing);
		
		if(!iSceneNo.equals("")){
			sceneInfo = TableScene.getInstance().Query(iSceneNo);
			if(sceneInfo != null){
				deviceWrap = sceneInfo.getDeviceWrap();
				edit_sceneName.setText(sceneInfo.getSceneName());
				//显示页面图片
				ImageUtil.displaySceneImage(sceneInfo.getIcon(), iv_sceneIcon);
				// The unit list is built from the handler, not here.
				baseHandler.sendEmptyMessage(UPDATE_SCENE_UNIT_LIST.hashCode());
			}			
		}
		
		SetTopBarTitle(getString(R.string.scene_edit));
		SetTopBarLeftText(getString(R.string.turn_back));
		SetTopBarRightText(getString(R.string.save));
		SetTopBarRightClick(new ITopBarRightClick() {
			@Override
			public void onClick() {
				SaveScene();
			}
		});
		
		iv_camera = (RoundedImageView) findViewById(R.id.iv_camera_sceneEditing);
		iv_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseGetImageFragment.show(SceneEditingActivity.this, true);
			}
		});
		
		iv_addScene = (ImageView) findViewById(R.id.iv_add_sceneEditing);
		iv_addScene.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				    // -1 opens the device picker in add mode.
				    PickDevices(-1,true);
			}
		});
	}
	
	private void SaveScene(){
		final String name = edit_sceneName.getText().toString().trim();
		if("".equals(name)){
			ToastUtils.show(this, R.string.remind_sceneName_can_not_empty);
			return;
		}
		if(sceneInfo != null){
			// Example: a stored scene saved with the same name, no new icon and the same unit JSON
			// just closes the page without any network call.
			if(name.equals(sceneInfo.getSceneName()) && !isModify && deviceWrap.equals(sceneInfo.getDeviceWrap())){//没有更改编辑的内容不会保存， 直接退出
				finish();
				return;
			}
		}
		dialog = new LoadNetDataProgressDialog(this);
		dialog.show();		
		// Image work and the upload run off the UI thread. Success is not reported here but
		// through the event handled in onEventMainThread; only an exception posts LOADING_FAIL,
		// whose handler closes the dialog.
		new Thread(new Runnable() {
			public void run() {
				try {
					byte[] imgByte = null;
					if(imgFile != null || defaultBmp != null){
						if(imgFile != null){
							// The photo is decoded within 400 by 400 bounds and compressed before
							// it becomes bytes; with neither image set imgByte stays null and is
							// passed as null.
							Bitmap bitmap = BitmapUtil.decodeFile(new File(imgFile.getPath()), 400, 400);
							imgByte = ImageUtil.getBitmap2Bytes(BitmapUtil.compressImage(bitmap,null));
						}else if(defaultBmp != null){
							imgByte = ImageUtil.getBitmap2Bytes(defaultBmp);
						}
					}
					if(iSceneNo.equals("")){
						// A null unit JSON is sent as an empty string.
						HessianProxy.addScene(SceneEditingActivity.this,false, Integer.valueOf(MyApplication.getCurrentUserId()), name, sceneInfo.getDeviceWrap() == null ? "" : sceneInfo.getDeviceWrap(), imgByte);
					}else{
						HessianProxy.updateScene(SceneEditingActivity.this, Integer.valueOf(iSceneNo), Integer.valueOf(MyApplication.getCurrentUserId()), name, sceneInfo.getDeviceWrap() == null ? "" : sceneInfo.getDeviceWrap(), imgByte);
					}
				}catch (Exception e) {
					e.printStackTrace();
					baseHandler.sendEmptyMessage("LOADING_FAIL".hashCode());
				}
			}
		}).start();
	}
	
	/**
	 * 选择设备
	 * 
	 * @param editItemIndex
	 *            需要修改的第N项，-1时代表为添加模式
	 */
	public void PickDevices(int editItemIndex,boolean isSingle) {
		// 模态对话框view
		DevicePickBtmPopView view = new DevicePickBtmPopView(this,editItemIndex,isSingle);
		// 模态对话框
		BottomPopupWindow btmPopWindow = new BottomPopupWindow(view);
		// The view gets a reference to the window that holds it; the popup is anchored on the
		// page's root layout.
		view.SetBtmPopupWindow(btmPopWindow);
		// 弹出模态对话框
		btmPopWindow.Show((LinearLayout)findViewById(R.id.activity_sceneEditing));
	}
	
	/**
	 * 更新item列表
	 */
	private void UpdateSceneUnitList()
	{
		try {
			// Old views are removed first so each rebuild shows only the current JSON.
			llayout_scenceList.removeAllViews();
			// An empty unit JSON leaves the list empty.
			if(!"".equals(sceneInfo.getDeviceWrap())){
				// 解析Json
				JsonParser parser = new JsonParser();
				// Expected shape: an object whose SceneInfoList array holds one object per unit.
				JsonObject jsObject = parser.parse(sceneInfo.getDeviceWrap()).getAsJsonObject();
				JsonArray jsArray = jsObject.getAsJsonArray("SceneInfoList");
				for (int i = 0; i < jsArray.size(); i++) {
					JsonObject sceneUnit = jsArray.get(i).getAsJsonObject();
					SceneUnitInfo unitInfo = new SceneUnitInfo();
					// iNo is the unit's position in the array, e.g. the third entry gets 2; keys
					// missing from an entry leave the SceneUnitInfo defaults.
					unitInfo.iNo = i;
					if(sceneUnit.has("sDeviceMaxAddr")) {
						unitInfo.sDeviceMaxAddr = sceneUnit.get("sDeviceMaxAddr").getAsString();
					}
					if(sceneUnit.has("sDeviceName")) {
						unitInfo.sDeviceName = sceneUnit.get("sDeviceName").getAsString();
					}
					if(sceneUnit.has("waitTime")) {
						unitInfo.waitTime = sceneUnit.get("waitTime").getAsFloat();
					}
					if(sceneUnit.has("isToOpen")) {
						unitInfo.isToOpen = sceneUnit.get("isToOpen").getAsBoolean();
					}
					// 添加到界面item列表中
					SceneUnitItemView itemView = new SceneUnitItemView(this,unitInfo);
					llayout_scenceList.addView(itemView);
				}
			}
			
		} catch (Exception e) {
			// On any parse error the list ends up empty rather than partly built, and LOADING_FAIL
			// is posted.
			llayout_scenceList.removeAllViews();
			baseHandler.sendEmptyMessage("LOADING_FAIL".hashCode());
		}
	}
	
	/**
	 * 获取场景单元的数量
	 */
	public int GetSceneUnitCount() {
		// Counts item views, which matches the number of units after the last rebuild.
		return llayout_scenceList.getChildCount();
	}
	
	/**
	 * 添加场景单元
	 * 
	 * @param SceneUnitIndex
	 *            如果是小于0，则为添加到最后面，其它大于-1的数值代表第N项
	 * @param addInfoList
	 */
	public void AddSceneUnit(int SceneUnitIndex,
			ArrayList<SceneUnitInfo> addInfoList) {
		try {
			// Each edit method replaces the whole JSON string with the helper's result and then
			// asks for a rebuild; if the helper throws, the JSON is left as it was and
			// LOADING_FAIL is posted.
			sceneInfo.setDeviceWrap(SceneUnitHelper.getInstance().AddSceneUnit(SceneUnitIndex, addInfoList, sceneInfo.getDeviceWrap()));
			baseHandler.sendEmptyMessage(UPDATE_SCENE_UNIT_LIST.hashCode());
		} catch (Exception e) {
			baseHandler.sendEmptyMessage("LOADING_FAIL".hashCode());
		}
	}
	
	public void ReplaceSceneUnit(int SceneUnitIndex,	ArrayList<SceneUnitInfo> replaceInfoList) {
		try {
			// Same pattern as AddSceneUnit, handing the index and the list to the helper's
			// ReplaceSceneUnit.
			sceneInfo.setDeviceWrap(SceneUnitHelper.getInstance().ReplaceSceneUnit(SceneUnitIndex, replaceInfoList, sceneInfo.getDeviceWrap()));
			baseHandler.sendEmptyMessage(UPDATE_SCENE_UNIT_LIST.hashCode());
		} catch (Exception e) {
			baseHandler.sendEmptyMessage("LOADING_FAIL".hashCode());
		}
	}
	
	/**
	 * 上移场景单元
	 * 
	 * @param SceneUnitIndex
	 *            需要上移的第N项
	 */
	public void MoveUpSceneUnit(int SceneUnitIndex) {
		try {
			sceneInfo.setDeviceWrap(SceneUnitHelper.getInstance().MoveUpSceneUnit(SceneUnitIndex, sceneInfo.getDeviceWrap()));
			baseHandler.sendEmptyMessage(UPDATE_SCENE_UNIT_LIST.hashCode());
		} catch (Exception e) {
			baseHandler.sendEmptyMessage("LOADING_FAIL".hashCode());
		}
	}
	/**
	 * 下移场景单元
	 * 
	 * @param SceneUnitIndex
	 *            需要下移的第N项
	 */
	public void MoveDownSceneUnit(int SceneUnitIndex) {
		try {
			sceneInfo.setDeviceWrap(SceneUnitHelper.getInstance().MoveDownSceneUnit(SceneUnitIndex, sceneInfo.getDeviceWrap()));
			baseHandler.sendEmptyMessage(UPDATE_SCENE_UNIT_LIST.hashCode());
		} catch (Exception e) {
			baseHandler.sendEmptyMessage("LOADING_FAIL".hashCode());
		}
	}
	
	public void DeleteSceneUnit(int SceneUnitIndex) {
		try {
			sceneInfo.setDeviceWrap(SceneUnitHelper.getInstance().DeleteSceneUnit(SceneUnitIndex, sceneInfo.getDeviceWrap()));
			baseHandler.sendEmptyMessage(UPDATE_SCENE_UNIT_LIST.hashCode());
		} catch (Exception e) {
			baseHandler.sendEmptyMessage("LOADING_FAIL".hashCode());
		}
	}

	@Override
	public void onGetImg(File imgFile) {
		// Clearing defaultBmp makes the picked photo the one uploaded; a null file leaves both
		// images empty and does not mark a change.
		defaultBmp = null;
		this.imgFile = imgFile;
		if(imgFile != null){
			// The path is wrapped as a file URI for the image loader.
			ImageUtil.displaySceneImagePath(ImageDownloader.Scheme.FILE.wrap(imgFile.getPath()), iv_sceneIcon);
			isModify = true;
		}
	}
	
	@Override
	public void onGetDefaultImg() {
		StartActivitySceneDefaultPic();
	}
	
	public void StartActivitySceneDefaultPic() {
		// Request code 256; the picker's answer is read in onActivityResult.
		startActivityForResult(new Intent(this, SceneDefaultPicActivity.class),256);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// A chosen picture is recognised by a result code of 256; a selectPicResourceID of -1
		// reports a picker error.
		if (resultCode == 256) {
			// 获取选中默认图片后返回的资源id
			int selectPicResourceID = data.getExtras().getInt("selectPicResourceID");
			if (selectPicResourceID == -1) {
				ToastUtils.show(this, R.string.remind_defaultPic_data_callBack_err);
			} else {
				// imgFile is dropped so the built-in picture is the one uploaded.
				imgFile = null;
				defaultBmp = BitmapFactory.decodeResource(getResources(),selectPicResourceID);
				iv_sceneIcon.setImageBitmap(defaultBmp);
				isModify = true;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onEventMainThread(EventMsg eventmsg) {
		// Events 90 and 91 are handled the same way: an arg0 of 0 shows success and closes the
		// page, any other value shows a failure and keeps the page open.
		if(eventmsg.what == 90){
			dialog.dismiss();
			if(eventmsg.arg0 == 0){
				ToastUtils.show(this, R.string.save_successe);
				finish();
			}else{
				ToastUtils.show(this, R.string.opt_fail);
			}
		}else if(eventmsg.what == 91){
			dialog.dismiss();
			if(eventmsg.arg0 == 0){
				ToastUtils.show(this, R.string.save_successe);
				finish();
			}else{
				ToastUtils.show(this, R.string.opt_fail);
			}
		}
	}
	
}
