/*
 * Shows one picture full-screen and closes when it is tapped; the picture's address comes from the
 * launching intent's "icon" extra.
 */
package com.cymetro.wifiswitch.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.common.BaseActivity;
import com.cymetro.wifiswitch.util.ImageUtil;

/**
 * Shows the picture given as extra "icon"; a tap closes it.
 */
public class PictureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);

		ImageView iv_photo = (ImageView) findViewById(R.id.iv_photo);
		// Loaded as a user image, so an empty or failed address shows the default head picture.
		ImageUtil.displayUserImage(getIntent().getStringExtra("icon"), iv_photo);
		iv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
