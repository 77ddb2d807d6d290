/*
 * Shows a three-page swipeable guide whose fragments come from ExcludeTroubleFragmentAdapter in
 * GUIDE mode, with three indicator dots that track the current page. StartLoginActivity opens the
 * login screen and closes the guide.
 */
package com.cymetro.wifiswitch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.adapter.ExcludeTroubleFragmentAdapter;
import com.cymetro.wifiswitch.common.BaseFragmentActivity;
import com.cymetro.wifiswitch.enums.FragmentType;

public class GuideActivity extends BaseFragmentActivity {
	private ViewPager viewPager;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;

	private ExcludeTroubleFragmentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		InitContentview();
	}

	void InitContentview() {
		setContentView(R.layout.activity_guide);
		viewPager = (ViewPager) findViewById(R.id.vp_guide_page);
		imageView1 = (ImageView) findViewById(R.id.imageVIew1);
		imageView2 = (ImageView) findViewById(R.id.imageVIew2);
		imageView3 = (ImageView) findViewById(R.id.imageVIew3);
		// The page count 3 matches the three indicator views; onPageSelected highlights no dot for
		// any other position.
		adapter = new ExcludeTroubleFragmentAdapter(getSupportFragmentManager(), FragmentType.GUIDE, 3);

		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// All dots are reset first so that just one is highlighted after each page change.
				imageView1.setBackgroundResource(R.drawable.point_normal_guide);
				imageView2.setBackgroundResource(R.drawable.point_normal_guide);
				imageView3.setBackgroundResource(R.drawable.point_normal_guide);
				if (position == 0)
					imageView1.setBackgroundResource(R.drawable.point_selected_guide);
				else if (position == 1)
					imageView2.setBackgroundResource(R.drawable.point_selected_guide);
				else if (position == 2)
					imageView3.setBackgroundResource(R.drawable.point_selected_guide);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Starts the login screen, then closes the guide through the overridden finish below.
	 */
	public void StartLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Routes every finish call, including the one in StartLoginActivity, to Superfinish rather
	 * than the inherited finish.
	 */
	@Override
	public void finish() {
		Superfinish();
	}
}
