/*
 * Shows a full-width popup at the bottom of a given view's window, dimming that view while the
 * popup is open and restoring it on close. Show records the anchor, places the popup at bottom
 * centre and fades the anchor to 40% opacity; dismiss fades it back before closing. An optional
 * BtmPopWindowInterface can veto closing, and then only its warning runs and the popup stays open.
 */
package com.cymetro.wifiswitch.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;

import com.cymetro.wifiswitch.R;

public class BottomPopupWindow extends PopupWindow {
    private View showAtView = null;
    /**
     * Callback, set through SetInterface, that dismiss asks before closing.
     */
    public interface BtmPopWindowInterface{
        public boolean IsForbidToDismiss();
        public void ShowForbidWarning();
    }

    private BtmPopWindowInterface mBtmPopWindowInterface = null;

	public BottomPopupWindow(View contentView) {
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
        setTouchable(true);
		setOutsideTouchable(true);
		getContentView().setFocusableInTouchMode(true);
		getContentView().setFocusable(true);
		// A drawable with no bitmap gives the window a background that paints nothing, leaving the
		// look to the content view.
		setBackgroundDrawable(new BitmapDrawable(contentView.getResources(), (Bitmap) null));
		setAnimationStyle(R.style.popupwindow_anim);
	}
	
	public void Show(View showAtView){
        if (showAtView != null){
            this.showAtView = showAtView;
            showAtLocation(showAtView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // 透明度渐变
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.4f);
            alphaAnimation.setDuration(400);
            alphaAnimation.setFillBefore(false);
            // fillAfter keeps the anchor at 0.4 after the 400 ms fade, so it stays dimmed until
            // dismiss runs the reverse animation.
            alphaAnimation.setFillAfter(true);
            showAtView.startAnimation(alphaAnimation);
        }
	}

    @Override
    public void dismiss() {
        if (mBtmPopWindowInterface != null){
            if (mBtmPopWindowInterface.IsForbidToDismiss()){
                mBtmPopWindowInterface.ShowForbidWarning();
                return;
            }
        }

        // If Show was never called with a non-null view, there is no anchor to restore and only
        // the window closes.
        if (showAtView != null) {
            // 透明度渐变
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 1f);
            alphaAnimation.setDuration(400);
            alphaAnimation.setFillBefore(false);
            alphaAnimation.setFillAfter(true);
            showAtView.startAnimation(alphaAnimation);
        }
        super.dismiss();
    }

    public void SetInterface(BtmPopWindowInterface btmPopWindowInterface){
        mBtmPopWindowInterface = btmPopWindowInterface;
    }
}
