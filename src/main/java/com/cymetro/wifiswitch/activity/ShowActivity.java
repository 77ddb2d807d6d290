/*
 * Shows four fragments in a ViewPager, with a grid of buttons that marks the current page. Only
 * the fragment on screen runs its count down. The first is started by hand because the page
 * listener fires only on later page changes, and each change cancels the previous fragment's count
 * down before starting the new one. onDestroy cancels whichever one is running.
 */
package com.cymetro.wifiswitch.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.adapter.ShowFragmentAdapter;
import com.cymetro.wifiswitch.adapter.ShowGridAdapter;
import com.cymetro.wifiswitch.common.BaseFragmentActivity;
import com.cymetro.wifiswitch.fragment.show.BaseShowFragment;
import com.cymetro.wifiswitch.fragment.show.ShowConfigFragment;
import com.cymetro.wifiswitch.fragment.show.ShowPowerFragment;
import com.cymetro.wifiswitch.fragment.show.ShowSwitchFragment;
import com.cymetro.wifiswitch.fragment.show.ShowTimeFragment;

import java.util.ArrayList;

public class ShowActivity extends BaseFragmentActivity {

	private ShowGridAdapter adapter;
	/**
	 * The fragment whose count down is running.
	 */
	private BaseShowFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show);

		SetTopBarLeftText(getString(R.string.turn_back));
		SetTopBarTitle(getString(R.string.menu_show));

		GridView gv_show = (GridView) findViewById(R.id.gv_show);
		adapter = new ShowGridAdapter(ShowActivity.this);
		gv_show.setAdapter(adapter);

		// Order matters: pager position i maps to list.get(i) and to grid item i.
		final ArrayList<Fragment> list = new ArrayList<Fragment>();
		list.add(new ShowConfigFragment());
		list.add(new ShowSwitchFragment());
		list.add(new ShowTimeFragment());
		list.add(new ShowPowerFragment());

		ViewPager vp_show = (ViewPager) findViewById(R.id.vp_show);
		// This local adapter shadows the grid adapter field, hence ShowActivity.this.adapter
		// below.
		ShowFragmentAdapter adapter = new ShowFragmentAdapter(
				getSupportFragmentManager(), list);
		vp_show.setAdapter(adapter);

		fragment = (BaseShowFragment) list.get(0);
		fragment.startCountDown();

		vp_show.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 取消对当前fragment的数据刷新
				if (fragment != null) {
					// Stopping the old count down first leaves only one fragment refreshing.
					fragment.cancelCountDown();
				}
				// 更新当前fragment控制
				fragment = (BaseShowFragment) list.get(position);
				// 开启刷新
				fragment.startCountDown();

				// 更新对应按钮样式
				ShowActivity.this.adapter.setSelect(position);
				ShowActivity.this.adapter.notifyDataSetChanged();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fragment != null) {
			fragment.cancelCountDown();
		}
	}

}
