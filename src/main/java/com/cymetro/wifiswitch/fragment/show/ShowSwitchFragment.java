/*
 * Switch show fragment: on each timer step it reveals the next hidden view of its layout and puts
 * the next image into image views. At two image positions it sets up a red circle and a blue
 * circle, each with a partner view. Once both circles exist, the following steps swap both between
 * two images for COUNT_NUM steps, and only then do the reveals go on. restartSet clears both
 * circles and the blink phase.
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
* @ClassName: ShowSwitchFragment 
* @Description:显示开关对应的Fragment 
 */
public class ShowSwitchFragment extends BaseShowFragment
{
    /**
     * Eight images; the blink images show_switch_4 and show_switch_8 are loaded directly in
     * ViewShown and are not part of this array.
     */
    private int[] imageResId=new int[]{
            R.drawable.show_switch_0,
            R.drawable.show_switch_1,
            R.drawable.show_switch_2,
            R.drawable.show_switch_3,
            R.drawable.show_switch_5,
            R.drawable.show_switch_6,
            R.drawable.show_switch_7,
            R.drawable.show_switch_9,
    };

    private ImageView circleRedView=null;
    private ImageView circleBlueView=null;
    /**
     * Blink phase; false means the next swap shows show_switch_4 and show_switch_8.
     */
    private boolean showFlag=false;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_show_switch,container,false);
        viewList.clear();
        ViewGroup viewGroup= (ViewGroup) view;
        ImageView viewTitle= (ImageView) viewGroup.getChildAt(0);
        getViewList(viewGroup,viewTitle);
        return view;
	}

	@Override
	public void ViewShown() 
	{
        if(circleRedView!=null&&circleBlueView!=null){
            count++;
            // With the default COUNT_NUM of 6, steps 1 to 6 swap images; count keeps rising after
            // that, so every later step goes on to revealing.
            if(count<=COUNT_NUM){

                if(showFlag){
                    circleRedView.setImageBitmap(readBitMap(getActivity(),R.drawable.show_switch_3));
                    circleBlueView.setImageBitmap(readBitMap(getActivity(),R.drawable.show_switch_7));
                }else{
                    circleRedView.setImageBitmap(readBitMap(getActivity(),R.drawable.show_switch_4));
                    circleBlueView.setImageBitmap(readBitMap(getActivity(),R.drawable.show_switch_8));
                }
                showFlag=!showFlag;
                return ;
            }
        }

        index++;

        // A step whose index reaches the last position reveals nothing.
        if(index<viewList.size()-1) {
            if (viewList.get(index) instanceof ViewGroup) {
                viewLayout = (ViewGroup) viewList.get(index);
                viewLayout.setVisibility(View.VISIBLE);
                ViewShown();
            } else {
                ImageView view = (ImageView) viewList.get(index);
                // Image positions 3 and 6 set up the red and the blue circle; each of these steps
                // fills two views and uses two images.
                if (imageIndex == 3) {
                    setCircleView(1,view);
                } else if (imageIndex == 6) {
                    setCircleView(2,view);
                }else {
                    view.setImageBitmap(readBitMap(getActivity(), imageResId[imageIndex]));
                }
                view.setVisibility(View.VISIBLE);
                imageIndex++;
            }
        }
	}

    /**
     * Puts image imageIndex into imageView as a circle, moves both counters on by one and fills
     * the next view with the next image; the caller adds the second imageIndex increment. E.g. at
     * imageIndex 3, show_switch_3 becomes the red circle, show_switch_5 fills the next view, and
     * imageIndex ends at 5.
     */
    private void setCircleView(int type,ImageView imageView){

        imageView.setImageBitmap(readBitMap(getActivity(),imageResId[imageIndex]));
        imageView.setVisibility(View.VISIBLE);
        if(type==1){
            circleRedView=imageView;
        }else{
            circleBlueView=imageView;
        }

        imageIndex++;
        index++;
        imageView= (ImageView) viewList.get(index);
        imageView.setImageBitmap(readBitMap(getActivity(),imageResId[imageIndex]));
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void restartSet() {

        super.restartSet();
        circleRedView=null;
        circleBlueView=null;
        showFlag=false;
    }
}
