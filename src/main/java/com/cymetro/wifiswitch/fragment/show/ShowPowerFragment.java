/*
 * Power show fragment: on each timer step from BaseShowFragment it reveals the next hidden view of
 * its layout, and image views take the next of its twelve images.
 */
package com.cymetro.wifiswitch.fragment.show;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cymetro.wifiswitch.R;

/**
 * 
* @ClassName: ShowPowerFragment 
* @Description: 显示用电对应的Fragment 
 */
public class ShowPowerFragment extends BaseShowFragment
{
    private int[] imageResId=new int[]{
            R.drawable.show_power_0,
            R.drawable.show_power_1,
            R.drawable.show_power_2,
            R.drawable.show_power_3,
            R.drawable.show_power_4,
            R.drawable.show_power_5,
            R.drawable.show_power_6,
            R.drawable.show_power_7,
            R.drawable.show_power_8,
            R.drawable.show_power_9,
            R.drawable.show_power_10,
            R.drawable.show_power_11,
    };

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_show_power,container,false);
        viewList.clear();
        ViewGroup viewGroup= (ViewGroup) view;
        ImageView viewTitle= (ImageView) viewGroup.getChildAt(0);
        getViewList(viewGroup,viewTitle);
        return view;
	}

	@Override
	public void ViewShown() 
	{
		index++;
		// A group is shown, and the same step continues to the next entry, so each step ends on an
		// ImageView.
		if(viewList.get(index) instanceof  ViewGroup){
            viewLayout= (ViewGroup) viewList.get(index);
            viewLayout.setVisibility(View.VISIBLE);
            ViewShown();
        }else{
            // At image positions 0, 3, 6 and 9 the group shown last is hidden before the image is
            // placed.
            if((imageIndex==0||imageIndex==3||imageIndex==6||imageIndex==9)&&viewLayout!=null){
                viewLayout.setVisibility(View.GONE);
            }

            ImageView view= (ImageView) viewList.get(index);
            // imageIndex rises by one per image, so a thirteenth image step would throw
            // ArrayIndexOutOfBoundsException.
            view.setImageBitmap(readBitMap(getActivity(),imageResId[imageIndex]));
            view.setVisibility(View.VISIBLE);
            imageIndex++;
        }
	}

}
