/*
 * Shows one page of a three-image introduction, picking the image by the "page" argument. On the
 * last page it reveals a start button that asks the host GuideActivity to begin login.
 */
package com.cymetro.wifiswitch.fragment.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.GuideActivity;

public class GuideFragment extends Fragment {

	private int[] imageResId = { R.drawable.introductory_pages01,
			R.drawable.introductory_pages02, R.drawable.introductory_pages03 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_item, container, false);
		ImageView iv_iamge = (ImageView) view.findViewById(R.id.iv_image);

		// Bundle.getInt gives 0 when the key is absent; values outside 0 to 2 throw on the array
		// index.
		int page = getArguments().getInt("page");
		iv_iamge.setBackgroundResource(imageResId[page]);

		// Only page 2, the last index, gets the button.
		if (page == imageResId.length - 1) {
			Button button = (Button) view.findViewById(R.id.btn_start);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((GuideActivity) getActivity()).StartLoginActivity();
				}
			});
		}
		return view;
	}

}
