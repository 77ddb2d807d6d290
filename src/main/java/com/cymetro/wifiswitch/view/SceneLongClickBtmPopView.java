/*
 * Builds the long-press menu for one scene, shown inside a BottomPopupWindow, and wires four
 * buttons to it. Edit opens SceneEditingActivity for the scene's number. Copy sends an addScene
 * request carrying the current user id, the scene's name, its device wrap and its icon bytes.
 * Delete sends deleteScene for the scene number, and cancel does nothing else. Every button closes
 * the popup afterwards, but only if SetBtmPopupWindow was called after construction.
 */
package com.cymetro.wifiswitch.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymetro.wifiswitch.MyApplication;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.SceneEditingActivity;
import com.cymetro.wifiswitch.entity.SceneInfo;
import com.cymetro.wifiswitch.http.HessianProxy;
import com.cymetro.wifiswitch.util.ImageUtil;

public class SceneLongClickBtmPopView extends LinearLayout {
    private BottomPopupWindow btmPopView;
    private SceneInfo mSceneInfo = null;

    public SceneLongClickBtmPopView(Context context, SceneInfo sceneInfo) {
        // Delegates with null attributes, since this view is built in code rather than from XML.
        this(context, null, sceneInfo);
    }

    public SceneLongClickBtmPopView(Context context, AttributeSet attrs, SceneInfo sceneInfo) {
        super(context, attrs);
        mSceneInfo = sceneInfo;
        // Attaches the menu layout to this view, so the findViewById calls below search it.
        LayoutInflater.from(getContext()).inflate(R.layout.llayout_scene_longclick, SceneLongClickBtmPopView.this, true);

        TextView tv_editImg = (TextView) findViewById(R.id.tv_editImg_sceneLongClick);
        tv_editImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getContext(), SceneEditingActivity.class);

                Bundle bundle = new Bundle();
                // The editing screen gets the scene number as the extra keyed "iSceneNo".
                bundle.putString("iSceneNo", mSceneInfo.getSceneNo());
                intent.putExtras(bundle);

                getContext().startActivity(intent);

                // The activity is started before the popup is dismissed. With no popup set, the
                // menu stays on screen.
                if (btmPopView != null)
                    btmPopView.dismiss();
            }
        });

        TextView tv_copyImg = (TextView) findViewById(R.id.tv_copyImg_sceneLongClick);
        tv_copyImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A scene whose icon yields no bitmap is copied with a null icon instead of empty
                // bytes.
                Bitmap bitmap = ImageUtil.getBitmap(mSceneInfo.getIcon());

                HessianProxy.addScene(getContext(), true, Integer.valueOf(MyApplication.getCurrentUserId()), mSceneInfo.getSceneName(),
                        mSceneInfo.getDeviceWrap() == null ? "" : mSceneInfo.getDeviceWrap(),
                        bitmap == null ? null : ImageUtil.getBitmap2Bytes(bitmap));

                if (btmPopView != null)
                    btmPopView.dismiss();
            }
        });

        TextView tv_deleteImg = (TextView) findViewById(R.id.tv_deleteImg_sceneLongClick);
        tv_deleteImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The delete request goes out at once on tap, with no confirmation step in this
                // view.
                HessianProxy.deleteScene(getContext(), mSceneInfo.getSceneNo());

                if (btmPopView != null)
                    btmPopView.dismiss();
            }
        });

        TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel_sceneLongClick);
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (btmPopView != null)
                    btmPopView.dismiss();
            }
        });
    }

    /**
     * Must be called after construction for any button to close the popup.
     */
    public void SetBtmPopupWindow(BottomPopupWindow btmPopupWindow) {
        this.btmPopView = btmPopupWindow;
    }
}
