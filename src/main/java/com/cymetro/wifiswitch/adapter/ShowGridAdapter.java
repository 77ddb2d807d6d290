/*
 * Supplies a four-cell grid of button images. The cell at the selected index is drawn with its
 * highlighted picture and the others with their normal ones. normalImg and selectedImg are
 * parallel by position, and the count comes from normalImg.
 */
package com.cymetro.wifiswitch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cymetro.wifiswitch.R;

/**
 * The four demo buttons (config, switch, timer, power); the one of the page shown is highlighted.
 */
public class ShowGridAdapter extends BaseAdapter {

	private final int[] normalImg = { R.drawable.show_01, R.drawable.show_03,
			R.drawable.show_05, R.drawable.show_07 };
	private final int[] selectedImg = { R.drawable.show_02, R.drawable.show_04,
			R.drawable.show_06, R.drawable.show_08 };

	private LayoutInflater mInflater;
	private int select = 0;

	public ShowGridAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only stores the index. Cells already drawn keep their picture until getView runs again, for
	 * example after notifyDataSetChanged.
	 */
	public void setSelect(int position) {
		select = position;
	}

	@Override
	public int getCount() {
		return normalImg.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_show_grid, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_show);
		// For example, with select at 2, position 2 shows show_06 and position 0 shows show_01.
		iv.setImageResource(position == select ? selectedImg[position] : normalImg[position]);
		return convertView;
	}
}
