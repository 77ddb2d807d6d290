/*
 * Pages a caller-built list of fragments in list order. The list reference is kept as given, so
 * its current size and order decide the page count and what each position shows.
 */
package com.cymetro.wifiswitch.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages the given fragments themselves, in list order.
 */
public class ShowFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;

	public ShowFragmentAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
