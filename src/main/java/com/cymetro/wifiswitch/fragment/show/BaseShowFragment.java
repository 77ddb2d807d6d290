/*
 * Base class for show fragments that reveal a prepared list of hidden views one step at a time. A
 * subclass collects the hidden views of its layout into viewList with getViewList and implements
 * ViewShown to reveal the next entry. startCountDown runs a background thread that posts a step to
 * the handler about once a second, and the handler calls ViewShown. cancelCountDown stops that
 * thread, hides all collected views, resets the shared counters and calls restartSet so subclasses
 * can clear their own state.
 */
package com.cymetro.wifiswitch.fragment.show;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.cymetro.wifiswitch.callback.CountDownListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 
* @ClassName: BaseShowFragment 
* @Description: 显示每个模块对应的fragment的基类
 */
public abstract class BaseShowFragment extends Fragment implements CountDownListener
{
    protected View view;
    /**
     * Position in viewList of the entry revealed last; -1 before the first step.
     */
    protected int index=-1;
    /**
     * Next position in the subclass's image array.
     */
    protected int imageIndex=0;
    protected ViewGroup viewLayout=null;
    protected ArrayList<View> viewList=new ArrayList<>();
    /**
     * Number of blink steps a subclass spends on a blinking view before it moves on.
     */
    protected int COUNT_NUM=6;
    protected int count=0;
    protected boolean threadFlag=true;
    private int threadCount=0;
    /**
     * Generation number of the running count thread; each start raises it.
     */
    private volatile int threadRun=0;

    @Override
    public void startCountDown() {

        threadFlag=true;
        // Polls every 50 ms. After 20 polls (about 1 s) it posts one step to the handler, until
        // index reaches viewList.size()-1. A thread of an earlier start ends at its next poll.
        final int thisRun=++threadRun;
        new Thread(new Runnable() {
            @Override
            public void run() {

                while(threadFlag&&thisRun==threadRun){
                 threadCount++;
                 if(threadCount>=20){

                     if(index<viewList.size()-1) {
                         handler.sendEmptyMessage(0);
                     }else{
                         threadFlag=false;
                     }
                     threadCount=0;
                 }
                 try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                }
            }
        }).start();
    }

    @Override
    public void cancelCountDown() {

        threadFlag=false;
        threadCount=0;
        index=-1;
        imageIndex=0;
        count=0;
        viewLayout=null;

        // Every collected view is hidden again, so the next start begins from the bare layout.
        for (int i = 0; i < viewList.size(); i++) {
            viewList.get(i).setVisibility(View.GONE);
        }

        restartSet();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler =new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ViewShown();
        }
    };

    protected void restartSet(){
    }

    /**递归所有View节点，获取所有未显示的View*/
    protected void getViewList( ViewGroup viewGroup,View titleView){
        for (int i = 0; i < viewGroup.getChildCount(); i++) {

            View view=viewGroup.getChildAt(i);
            if(view instanceof  ViewGroup){

                // The title view is added again before each hidden group, except when the list
                // holds exactly one entry; entries come out depth-first, each group before its
                // children.
                if(viewList.size()!=1&&view.getVisibility()!=View.VISIBLE){
                    addViewList(titleView);
                }

                addViewList(view);
                getViewList((ViewGroup)view,titleView);
            }else{
                addViewList(view);
            }
        }
    }

    protected void addViewList(View view){
        // Only views that are not visible are collected; visible ones stay as laid out.
        if(view.getVisibility()!=View.VISIBLE)
            viewList.add(view);
    }

   protected Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        opt.inPreferredConfig= Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);

        // BitmapFactory returns null if the stream cannot be decoded; the stream is closed in
        // either case.
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    protected abstract void ViewShown();
}
