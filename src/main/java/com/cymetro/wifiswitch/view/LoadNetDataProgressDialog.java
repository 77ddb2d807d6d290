/*
 * Waiting dialog with an animated image, opened and closed on a count so that overlapping requests
 * share one dialog. A show while the dialog is already visible raises the count, and each dismiss
 * lowers it, so only the last dismiss closes the dialog. While limitBack is set, no dismiss has
 * any effect. dismiss(String) lifts that block for a reply whose iqNameSpace matches. A 60-second
 * timer started by show forces the close if nothing else does. dialogState records whether the
 * last close came through the namespace path or some other dismiss.
 */
package com.cymetro.wifiswitch.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;

public class LoadNetDataProgressDialog  extends Dialog {

    private Handler handler;
    private TextView textView;
    private ImageView imageView;
    private Animation roadingAnimation;
    /**
     * When set to HTTP_NO_NEED_LOAD_PROGRESS, show neither opens the dialog nor counts, so such a
     * request can still call show with no effect.
     */
    private int type;
    /** 不需要 弹出Progress */
    public static final int HTTP_NO_NEED_LOAD_PROGRESS = 1;


    public static final int FLAG_DISMISS_BY_BACK = 1;// 按返回 全出来后结束
    public static final int FLAG_DISMISS_BY_XMPP = 2;// 突然收到 xmpp结束请求
    public static final int FLAG_SHOWING = 3;
    public static final int PROGRESS_DIALOG_CLOSE_TIME = 1000 * 60;// 超时自动关闭时间

    private boolean limitBack; //防止，切换画面后，对话框不可返回，不采用因名字修改，就不可返回的方法了。
    private String iqNameSpace;
    private int showCount =0; //显示 计数 0为   无，   1为   1次



    public LoadNetDataProgressDialog(Context context) {
        // The content layout must contain the text and image ids looked up below.
        super(context, R.style.dialog);
        setContentView(R.layout.running_animation_layout);
        handler = new Handler();
        textView = (TextView) findViewById(R.id.text);
        imageView = (ImageView) findViewById(R.id.iv_waiting_dialog_show);
        roadingAnimation = AnimationUtils.loadAnimation(context, R.anim.chat_loading_anim);
        // A linear interpolator keeps the animation's rate constant across its whole run.
        roadingAnimation.setInterpolator(new LinearInterpolator());
        setCanceledOnTouchOutside(false);//点击外部不可关闭
    }

    /***
     * 显示提示语言
     */
    public void setLoadingText(String tips){
        textView.setText(tips);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isLimitBack() {
        return limitBack;
    }

    public void setLimitBack(boolean limitBack) {
        this.limitBack = limitBack;
    }

    /**
     * 0 until the first show, then FLAG_SHOWING, FLAG_DISMISS_BY_XMPP or FLAG_DISMISS_BY_BACK as
     * the dialog opens and closes; read through getDialogState.
     */
    private int dialogState = 0;

    public String getIqNameSpace() {
        return iqNameSpace;
    }

    public void setIqNameSpace(String iqNameSpace) {
        this.iqNameSpace = iqNameSpace;
    }

    @Override
    public void show() {
        try {
            if(type == HTTP_NO_NEED_LOAD_PROGRESS){// 不需要显示时，直接返回。 但是，返回的时候，不需要执行。所以不加number
                return ;
            }

            if(!isShowing()){
                showCount = 1;
                // The start is posted to the image view so that it runs once the view is attached,
                // after super.show below.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.startAnimation(roadingAnimation);
                    }
                });

                // Safety timeout: after 60 s it clears limitBack and the count so the dismiss below
                // closes it. A timeout left from an earlier showing is dropped first.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        limitBack=false;// 设为 可返回。
                        showCount = 1;
                        dismiss();
                    }
                }, PROGRESS_DIALOG_CLOSE_TIME);
                super.show();
                dialogState = FLAG_SHOWING;
            }else{
                // Already visible, so only the count grows: three shows give 3, and three dismiss
                // calls are needed before the dialog closes.
                showCount ++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    public  void dismiss(String iqNameSpace) {
        // Acts only when the stored namespace is non-empty and equals the argument; a null or
        // empty stored value ignores every call.
        if(this.iqNameSpace !=null && !this.iqNameSpace.equals("") && this.iqNameSpace.equals(iqNameSpace)){
            limitBack=false;// 设为 可返回。
            dialogState = FLAG_DISMISS_BY_XMPP;
            // The count still applies, so with a count of 2 this call only lowers it to 1, even
            // though limitBack was lifted.
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        try {

            // Dialog.cancel also ends in dismiss, so while limitBack is set a back press can
            // neither close the dialog nor lower the count.
            if (isShowing() && limitBack){
                return;
            }

            if(showCount > 1){
                showCount --;
            }else{
                if(isShowing()){
                    // The count drops to 0 here; the next show sets it back to 1 because the
                    // dialog is no longer showing.
                    showCount --;
                    super.dismiss();
                    imageView.clearAnimation();

                    imageView.clearAnimation();
                    // A close that came through dismiss(String) keeps FLAG_DISMISS_BY_XMPP; every
                    // other close is recorded as FLAG_DISMISS_BY_BACK.
                    if (!(dialogState ==FLAG_DISMISS_BY_XMPP)) {
                        dialogState = FLAG_DISMISS_BY_BACK;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int getDialogState() {
        return dialogState;
    }

}
