/*
 * Shows three help pictures in a swipeable pager, with a row of three dots that follows the
 * current page. The pages and dots arrays are parallel, so their lengths must stay equal. onCreate
 * highlights dot 0 before attaching the adapter, and the page-change listener then moves the
 * highlight.
 */
package com.cymetro.wifiswitch.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.common.BaseActivity;

/**
 * Help: three pages with one dot each.
 */
public class HelpActivity extends BaseActivity {

	/**
	 * Each entry becomes one page, in order, so adding a page also needs a matching dot view in
	 * dots.
	 */
	private final int[] pages = { R.drawable.help_01, R.drawable.help_02, R.drawable.help_03 };
	private ImageView[] dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		SetTopBarLeftText(getString(R.string.turn_back));
		SetTopBarTitle(getString(R.string.menu_help));

		dots = new ImageView[] { (ImageView) findViewById(R.id.imageVIew1),
				(ImageView) findViewById(R.id.imageVIew2), (ImageView) findViewById(R.id.imageVIew3) };
		showDot(0);

		ViewPager viewPager = (ViewPager) findViewById(R.id.vp_guide_page);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a fresh ImageView that also serves as the pager's key object. That
				// is why isViewFromObject compares by identity and destroyItem removes that same
				// view.
				ImageView iv = new ImageView(HelpActivity.this);
				iv.setImageResource(pages[position]);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setBackgroundResource(i == position ? R.drawable.help_selected : R.drawable.help_normal);
		}
	}
}
