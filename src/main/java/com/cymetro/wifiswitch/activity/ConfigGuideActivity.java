/*
 * Shows a three-page guide in a ViewPager, whose fragments come from ExcludeTroubleFragmentAdapter
 * in CONFIG mode. Three dot images under the pager track the current page. On every page change
 * all three dots go back to the normal drawable, and then the dot for the new position is marked
 * selected.
 */
package com.cymetro.wifiswitch.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.adapter.ExcludeTroubleFragmentAdapter;
import com.cymetro.wifiswitch.common.BaseFragmentActivity;
import com.cymetro.wifiswitch.enums.FragmentType;

/**
 * Wifi开关引导界面
 */
public class ConfigGuideActivity extends BaseFragmentActivity{

	private ViewPager viewPager;
	private ImageView imageView1, imageView2, imageView3;
	private ExcludeTroubleFragmentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_guide);

		SetTopBarLeftText(getString(R.string.turn_back));
		SetTopBarTitle(getString(R.string.cfgIntroduction));

		viewPager = (ViewPager)findViewById(R.id.vp_guide_page);
		imageView1 = (ImageView)findViewById(R.id.left);
		imageView2 = (ImageView)findViewById(R.id.center);
		imageView3 = (ImageView)findViewById(R.id.right);

		// The page count 3 must match the three dot views; a position outside 0 to 2 would leave
		// every dot unselected.
		adapter = new ExcludeTroubleFragmentAdapter(getSupportFragmentManager(), FragmentType.CONFIG, 3);
		viewPager.setAdapter(adapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Resetting all dots first means only one dot is ever shown as selected, whatever
				// page came before.
				imageView1.setBackgroundResource(R.drawable.point_normal_help);
				imageView2.setBackgroundResource(R.drawable.point_normal_help);
				imageView3.setBackgroundResource(R.drawable.point_normal_help);

				if(position == 0){
					imageView1.setBackgroundResource(R.drawable.point_selected_help);
				}else if(position ==1 ){
					imageView2.setBackgroundResource(R.drawable.point_selected_help);
				}else if(position ==2 ){
					imageView3.setBackgroundResource(R.drawable.point_selected_help);
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			public void onPageScrollStateChanged(int arg0) {}
		});
	}
}
