/*
 * Config show fragment: on each timer step from BaseShowFragment it reveals the next hidden view
 * of its layout, and the revealed image views take the images from imageResId in order. One image
 * becomes a circle that blinks for several steps before the reveals go on. restartSet clears that
 * circle so that a new run starts at the first entry.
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
* @ClassName: ShowConfigFragment 
* @Description: 显示配置对应的fragment
 */
public class ShowConfigFragment extends BaseShowFragment
{
    private int[] imageResId=new int[]{
            R.drawable.show_config_0,
            R.drawable.show_config_1,
            R.drawable.show_config_2,
            R.drawable.show_config_3,
            R.drawable.show_config_4,
            R.drawable.show_config_5,
            R.drawable.show_config_6,
            R.drawable.show_config_7,
            R.drawable.show_config_8,
            R.drawable.show_config_9,
            R.drawable.show_config_10,
            R.drawable.show_config_11,
    };

    private ImageView circleView=null;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_show_config,container,false);
        viewList.clear();
        // The circle starts hidden and is toggled 5 times, so it ends visible.
        COUNT_NUM=5;
        ViewGroup viewGroup= (ViewGroup) view;
        ImageView viewTitle= (ImageView) viewGroup.getChildAt(0);
        getViewList(viewGroup,viewTitle);
        return view;
	}

	@Override
	protected void ViewShown() {

        if(circleView!=null){

            // count runs from 1 to COUNT_NUM while the circle toggles; the step where count passes
            // COUNT_NUM drops the circle and reveals the next entry instead.
            count++;
            if(count<=COUNT_NUM){
                if(circleView.isShown()){
                    circleView.setVisibility(View.GONE);
                }else{
                    circleView.setVisibility(View.VISIBLE);
                }

                return ;
            }else{
                circleView=null;
            }
        }
        index++;

        // A group is made visible and the same step goes on to the next entry, so a step can end
        // only after placing an image.
        if(viewList.get(index) instanceof  ViewGroup){
            viewLayout= (ViewGroup) viewList.get(index);
            viewLayout.setVisibility(View.VISIBLE);
            ViewShown();
        }else{

            // At image positions 0, 3 and 9 the group shown last is hidden before the image
            // appears.
            if((imageIndex==0||imageIndex==3||imageIndex==9)&&viewLayout!=null){
                viewLayout.setVisibility(View.GONE);
            }
            ImageView view= (ImageView) viewList.get(index);
            // Image 7 goes into the view at index, which becomes the circle and stays hidden until
            // the first toggle; image 8 goes into the following view, which is shown now. index
            // stays on the circle, so the next reveal sets image 8 on that following view once
            // more.
            if(imageIndex==7){
                view.setImageBitmap(readBitMap(getActivity(),imageResId[imageIndex]));
                circleView=view;
                view= (ImageView) viewList.get(index+1);
                view.setImageBitmap(readBitMap(getActivity(),imageResId[imageIndex+1]));
            }else{
                view.setImageBitmap(readBitMap(getActivity(),imageResId[imageIndex]));
            }
            view.setVisibility(View.VISIBLE);
            imageIndex++;
        }
	}

	@Override
	protected void restartSet() {
		// The next run starts from the first entry, not from the blinking circle.
		super.restartSet();
		circleView=null;
	}
	
}
