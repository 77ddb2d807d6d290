/*
 * Scene tile that loads its scene from TableScene by the stored number at every tap or long press,
 * so each action sees the current record. A tap opens a SceneRunningBtmPopView in a bottom window
 * that ignores outside touches. That window's interface reports dismissal as forbidden until the
 * pop view is finished. A long press opens SceneLongClickBtmPopView instead. SetSceneNo must be
 * called first, since both listeners read that number.
 */
package com.cymetro.wifiswitch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.MainActivity;
import com.cymetro.wifiswitch.entity.SceneInfo;
import com.cymetro.wifiswitch.sqlite.TableScene;
import com.cymetro.wifiswitch.util.ImageUtil;
import com.cymetro.wifiswitch.util.ToastUtils;

/**
 * 场景 图标 ,界面 1的场景icon
 *
 * Icon tile for one scene on the main page. Tap runs the scene and long-press opens its
 * options. The context must be a MainActivity containing R.id.activity_main.
 */
public class SceneIconView extends LinearLayout{

    private ImageView iv_sceneIcon; // 图片
    private TextView tv_sceneName; // 场景 名称


    /**
     * Key passed to TableScene.Query; empty until SetSceneNo is called.
     */
    private String sSceneNo = "";

    public SceneIconView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.item_scene, this, true);
        iv_sceneIcon = (ImageView) findViewById(R.id.iv_iconImg_itemScene);


        if(isInEditMode()){ // 预览界面时，不需要加载
        }else{
            tv_sceneName = (TextView) findViewById(R.id.tv_name_itemScene);
        }

        setOnClickListener(new OnClickListener() { // 点击事件
            @Override
            public void onClick(View v) {
                final SceneInfo info = TableScene.getInstance().Query(sSceneNo);
                // A missing record shows a toast and opens nothing.
                if (info == null){
                    ToastUtils.show(getContext(), R.string.remind_sceneData_loadErr_ples_tryAgain);
                    return;
                }
                final SceneRunningBtmPopView popView = new SceneRunningBtmPopView(getContext(), info);
                final BottomPopupWindow bottomPopupWindow = new BottomPopupWindow(popView);
                bottomPopupWindow.setOutsideTouchable(false);
                bottomPopupWindow.SetInterface(new BottomPopupWindow.BtmPopWindowInterface() {
                    @Override
                    public void ShowForbidWarning() {
                        // When a dismissal is refused, the pop view is asked to confirm whether
                        // the user really wants to cancel.
                        popView.CheckIfRealWantToCancel();
                    }

                    @Override
                    public boolean IsForbidToDismiss() {
                        return !popView.isFinished();
                    }
                });
                // The pop view gets its window before Show so that its own buttons can close it.
                popView.SetBtmPopupWindow(bottomPopupWindow);
                bottomPopupWindow.Show(((MainActivity)getContext()).findViewById(R.id.activity_main));
            }
        });
        // 长点击事件 ------------------------------------------------------------------------------ 1
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final SceneInfo info = TableScene.getInstance().Query(sSceneNo);
                if (info == null){
                    ToastUtils.show(getContext(), R.string.remind_sceneData_loadErr_ples_tryAgain);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire on release.
                    return true;
                }
				// 弹出 底部 显示 窗口
                SceneLongClickBtmPopView popView = new SceneLongClickBtmPopView(getContext(), info);
                BottomPopupWindow bottomPopupWindow = new BottomPopupWindow(popView);
                popView.SetBtmPopupWindow(bottomPopupWindow);
                bottomPopupWindow.Show(((MainActivity)getContext()).findViewById(R.id.activity_main));
                return true;
            }
        });
    }

    public SceneIconView(Context context) {
        this(context, null);
    }

    public void SetSceneNo(String sceneNo){
        sSceneNo = sceneNo;
    }

    public void SetSceneName(String name){
        // Throws NullPointerException in the layout preview, where tv_sceneName is never looked
        // up.
        tv_sceneName.setText(name);
    }

    public void ShowSceneIconImg(String uri){ // 加载图片内容

        try {
            // Errors from loading the image are printed and do not reach the caller.
            ImageUtil.displaySceneImage(uri, iv_sceneIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
