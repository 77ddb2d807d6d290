/*
 * Shows the edit menu for one scene unit at a given position and turns each button into a call on
 * the hosting SceneEditingActivity. The context must therefore be that activity. Insert and edit
 * both open the device picker for the position, differing only in the boolean they pass. Move up
 * and move down are bounds-checked against the first and last position using the unit count given
 * at construction. Delete and cancel apply without checks. Every button then closes the popup,
 * provided SetBtmPopupWindow was called.
 */
package com.cymetro.wifiswitch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.SceneEditingActivity;
import com.cymetro.wifiswitch.util.ToastUtils;

public class SceneUnitEditBtmPopView  extends LinearLayout {
    private BottomPopupWindow btmPopView;
    /**
     * The -1 is never used, since both constructors overwrite it with the given position.
     */
    private int fuocusIndex = -1;
    private int iSceneUnitCount = 0;

    public SceneUnitEditBtmPopView(Context context, int fuocusIndex, int iSceneUnitCount) {
        this(context, null, fuocusIndex, iSceneUnitCount);
    }

    public SceneUnitEditBtmPopView(Context context, AttributeSet attrs, int fuocusIndex, int iSceneUnitCount) {
        super(context, attrs);
        this.fuocusIndex = fuocusIndex;
        this.iSceneUnitCount = iSceneUnitCount;
        LayoutInflater.from(getContext()).inflate(R.layout.llayout_sceneunit_edit, SceneUnitEditBtmPopView.this, true);

        TextView tv_insert = (TextView) findViewById(R.id.tv_insert_sceneUnitEdit);
        // Insert passes true to PickDevices, and edit below passes false for the same position.
        tv_insert.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((SceneEditingActivity)getContext()).PickDevices(fuocusIndex, true);
                if (btmPopView != null)
                    btmPopView.dismiss();
            }
        });

        TextView tv_edit = (TextView) findViewById(R.id.tv_edit_sceneUnitEdit);
        tv_edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((SceneEditingActivity)getContext()).PickDevices(fuocusIndex, false);
                if (btmPopView != null)
                    btmPopView.dismiss();
            }
        });

        TextView tv_moveUp = (TextView) findViewById(R.id.tv_moveUp_sceneUnitEdit);
        tv_moveUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The first unit cannot move up, so a toast is shown instead, and the popup is
                // still dismissed.
                if (fuocusIndex == 0)
                    ToastUtils.show(getContext(), R.string.at_the_top_can_not_moveUp);
                else
                    ((SceneEditingActivity)getContext()).MoveUpSceneUnit(fuocusIndex);

                if (btmPopView != null)
                    btmPopView.dismiss();
            }
        });

        TextView tv_moveDown = (TextView) findViewById(R.id.tv_moveDown_sceneUnitEdit);
        tv_moveDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The last position is iSceneUnitCount - 1. With 5 units, index 4 gives 4 + 1 == 5
                // and only the toast is shown. The count is fixed at construction, so it must
                // match the activity's list when the menu opens.
                if (fuocusIndex + 1 == iSceneUnitCount) {
                    ToastUtils.show(getContext(), R.string.at_the_bottom_can_not_moveDown);
                } else {
                    ((SceneEditingActivity)getContext()).MoveDownSceneUnit(fuocusIndex);
                }

                if (btmPopView != null)
                    btmPopView.dismiss();
            }
        });

        // Delete is forwarded with no bounds check or confirmation.
        TextView tv_delete = (TextView) findViewById(R.id.tv_delete_sceneUnitEdit);
        tv_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((SceneEditingActivity)getContext()).DeleteSceneUnit(fuocusIndex);
                if (btmPopView != null)
                    btmPopView.dismiss();
            }
        });

        TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel_sceneUnitEdit);
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (btmPopView != null)
                    btmPopView.dismiss();
            }
        });
    }

    /**
     * Without this call, the buttons still act but the popup stays open.
     */
    public void SetBtmPopupWindow(BottomPopupWindow btmPopupWindow) {
        this.btmPopView = btmPopupWindow;
    }
}
