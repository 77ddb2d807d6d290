/*
 * Builds one page of the setup guide, showing one of three pictures as the view's background. The
 * picture is chosen by the int argument "page". A missing key reads as 0, while an index above 2
 * or absent arguments make onCreateView throw.
 */
package com.cymetro.wifiswitch.fragment.config;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cymetro.wifiswitch.R;

/**
 * One page of the configuration guide; the page number comes in argument "page" (0..2).
 */
public class ConfigGuideFragment extends Fragment {

	private int[] imageResId = { R.drawable.help_01, R.drawable.help_02, R.drawable.help_03 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_item, container, false);
		ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
		iv_image.setBackgroundResource(imageResId[getArguments().getInt("page")]);
		return view;
	}
}
