/*
 * Time show fragment: on each timer step from BaseShowFragment it reveals the next hidden view of
 * its layout, and image views take its six images in order.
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
* @ClassName: ShowTimeFragment 
* @Description: 显示定时对应的Fragment
 */
public class ShowTimeFragment extends BaseShowFragment
{
    private int[] imageResId=new int[]{
            R.drawable.show_time_0,
            R.drawable.show_time_1,
            R.drawable.show_time_2,
            R.drawable.show_time_3,
            R.drawable.show_time_4,
            R.drawable.show_time_5,
    };

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_show_time,container,false);
        viewList.clear();
        ViewGroup viewGroup= (ViewGroup) view;
        ImageView viewTitle= (ImageView) viewGroup.getChildAt(0);
        getViewList(viewGroup,viewTitle);
        return view;
	}

	@Override
	public void ViewShown() {

        index++;
        // A group is shown and the same step continues to the next entry.
        if(viewList.get(index) instanceof  ViewGroup){
            viewLayout= (ViewGroup) viewList.get(index);
            viewLayout.setVisibility(View.VISIBLE);
            ViewShown();
        }else{

            // At image positions 0 and 3 the group shown last is hidden before the image is
            // placed.
            if((imageIndex==0||imageIndex==3)&&viewLayout!=null){
                viewLayout.setVisibility(View.GONE);
            }

            ImageView view= (ImageView) viewList.get(index);
            // imageIndex rises by one per image, so a seventh image step would throw
            // ArrayIndexOutOfBoundsException.
            view.setImageBitmap(readBitMap(getActivity(),imageResId[imageIndex]));
            view.setVisibility(View.VISIBLE);
            imageIndex++;
        }
	}

}
