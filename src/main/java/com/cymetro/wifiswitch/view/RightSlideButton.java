/*
 * Frame that lets the user drag its inflated content sideways and throw it off to the right.
 * ViewDragHelper takes the touches and keeps the content between 0 and the frame width. On release
 * it either flings the content out, clears isShowing and notifies the CompleteCallback, or settles
 * it back at 0. computeScroll advances these animations and the ones started by removeThis and
 * showThis. isShowing decides whether the frame keeps consuming touches.
 */
package com.cymetro.wifiswitch.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cymetro.wifiswitch.R;

public class RightSlideButton extends FrameLayout implements RightSlide.RightSlideButtonInterface {
    private ViewDragHelper mDragHelper;

    private RelativeLayout mLayout;

    private RightSlide.CompleteCallback mCallback;
    private boolean shouldLayoutFlag = true;

    private ViewDragHelper.Callback cb = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View view, int i) {
            // Any child may be grabbed, so a drag can start anywhere on the content.
            return true;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            final int leftBound = 0;
            final int rightBound = getWidth();
            // Keeps the content between its resting place and fully off the right edge: with width
            // 400, left -30 becomes 0 and left 450 becomes 400.
            return Math.min(Math.max(leftBound, left), rightBound); // The way to filter position happens here
        }
        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper treat horizontal moves as a drag even when the
            // touch starts over a clickable child.
            return getWidth();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Past the midpoint and not moving left, the content leaves. With width 400 and zero
            // velocity, a release at left 250 flings it out, while a release at left 150 returns
            // it to 0.
            if (releasedChild.getLeft() > getWidth()/2 && xvel >= 0){
                isShowing = false;
                mDragHelper.flingCapturedView(getWidth(), 0, getWidth(),0);
                if (mCallback!=null){
                    // The callback fires at release, while the fling is still running.
                    mCallback.rightSlideComplete(RightSlideButton.this);
                }
            }else{
                isShowing = true;
                mDragHelper.settleCapturedViewAt(0,0);
            }
            // Leads to computeScroll, which drives the fling or settle frame by frame.
            postInvalidate();
        }
    };

    /**
     * True while the content is at, or returning to, its resting place; also the value
     * onTouchEvent returns.
     */
    private boolean isShowing = true;

    public RightSlideButton(Context context) {
        super(context);
        init(context);
    }

    public RightSlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RightSlideButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.right_slide_button,this);
        mLayout = (RelativeLayout)findViewById(R.id.layout);
        mDragHelper = ViewDragHelper.create(this, cb);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the first layout pass places the children; later passes would put the dragged
        // content back at its layout position and undo the helper's offset.
        if (shouldLayoutFlag){
             super.onLayout(changed, left, top, right, bottom);
            shouldLayoutFlag = false;
        }
    }


    @Override
    public void computeScroll() {
        // continueSettling moves the content one step and returns true while frames remain, so
        // each step schedules the next.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            mDragHelper.processTouchEvent(event);
        }catch (Exception exception){

        }

        // While the content is slid away the frame stops consuming the gesture, so later touches
        // can reach views beneath it.
        return isShowing;
    }

    @Override
    public void removeThis(boolean immediately) {
        // Does nothing if the content is already gone; the slide to the right edge runs through
        // computeScroll, and no callback is sent on this path.
        if (isShowing){
            isShowing = false;
            if (mDragHelper.smoothSlideViewTo(mLayout, getWidth(), 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    @Override
    public void showThis() {
        if (!isShowing){
            isShowing = true;
            // Undoes hide, which only makes the content invisible without moving it or changing
            // isShowing.
            if (mLayout.getVisibility() == View.INVISIBLE){
                mLayout.setVisibility(View.VISIBLE);
            }
            if (mDragHelper.smoothSlideViewTo(mLayout, 0, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    @Override
    public void setCallback(RightSlide.CompleteCallback c) {
        mCallback = c;
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void hide() {
        // isShowing stays true, so touches are still consumed while the content is invisible.
        mLayout.setVisibility(View.INVISIBLE);
    }
}
