/*
 * Lets the user pick one of four built-in scene pictures and returns its drawable id to the
 * caller. Three index-aligned arrays tie each tappable picture to its check-mark view and its
 * drawable. The shared click listener updates the marks and the selection, and the top-bar save
 * button returns the choice with result code 256.
 */
package com.cymetro.wifiswitch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.common.BaseActivity;
import com.cymetro.wifiswitch.util.ToastUtils;

public class SceneDefaultPicActivity extends BaseActivity{

	/**
	 * -1 means nothing has been picked; the save button only shows a toast while it stays -1.
	 */
	private int selectPicResourceID = -1;
	
	/**
	 * All three arrays must keep the same order and length, since entry i of each belongs to the
	 * same picture.
	 */
	private int[] CodePicReSourceID = {R.drawable.pic1,R.drawable.pic2,
			R.drawable.pic3,R.drawable.pic4};
	
	private int[] CodePicViewID = {R.id.iv_pic1_sceneDefaultPic,R.id.iv_pic2_sceneDefaultPic,
			R.id.iv_pic3_sceneDefaultPic,R.id.iv_pic4_sceneDefaultPic};
	
	private int[] CodeCheckViewID = {R.id.iv_check1_sceneDefaultPic,R.id.iv_check2_sceneDefaultPic,
			R.id.iv_check3_sceneDefaultPic,R.id.iv_check4_sceneDefaultPic};
	
	// Shows the check mark only on the tapped picture and remembers its drawable
	View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			for (int i= 0;i<CodePicViewID.length; i++) {
				
				if(v.getId() == CodePicViewID[i]){
					((ImageView)findViewById(CodeCheckViewID[i])).setVisibility(View.VISIBLE);
					selectPicResourceID = CodePicReSourceID[i];
				}else{
					((ImageView)findViewById(CodeCheckViewID[i])).setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_default_pic);
		
		SetTopBarLeftText(getString(R.string.turn_back));
		SetTopBarTitle(getString(R.string.default_pic));
		
		SetTopBarRightText(getString(R.string.save));
		SetTopBarRightClick(new ITopBarRightClick() {
			@Override
			public void onClick() {
				if(selectPicResourceID == -1){
					ToastUtils.show(SceneDefaultPicActivity.this, R.string.remind_to_pick_picture);
				}else{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The caller reads the chosen drawable id under the key "selectPicResourceID".
					bundle.putInt("selectPicResourceID", selectPicResourceID);
					intent.putExtras(bundle);
					setResult(256, intent);
					finish();
				}
			}
		});
		
		((ImageView)findViewById(R.id.iv_pic1_sceneDefaultPic)).setOnClickListener(clickListener);
		((ImageView)findViewById(R.id.iv_pic2_sceneDefaultPic)).setOnClickListener(clickListener);
		((ImageView)findViewById(R.id.iv_pic3_sceneDefaultPic)).setOnClickListener(clickListener);
		((ImageView)findViewById(R.id.iv_pic4_sceneDefaultPic)).setOnClickListener(clickListener);
	}
}
