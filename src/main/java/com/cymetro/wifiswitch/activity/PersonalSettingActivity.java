/*
 * Shows the signed-in user's avatar and nickname from MyApplication's global user info and lets
 * the user edit and upload them. The top-bar right button enters edit mode, and pressing it again
 * runs saveUser. The left button either cancels the edit by restoring the global values or goes
 * back. New avatars arrive through the GetImgInterface callbacks, each of which sets either
 * imgFile or defaultBmp and clears the other. Saving builds the image bytes on a worker thread and
 * calls HessianProxy.updateUserInfo. The reply arrives as an EventMsg with what 94, which closes
 * the progress dialog and either leaves edit mode or keeps it. The screen also opens password
 * change and a confirmed logout that returns to LoginActivity.
 */
package com.cymetro.wifiswitch.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymetro.wifiswitch.MyApplication;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.common.BaseActivity;
import com.cymetro.wifiswitch.common.BaseGetImageFragment;
import com.cymetro.wifiswitch.entity.UserInfo;
import com.cymetro.wifiswitch.event.EventMsg;
import com.cymetro.wifiswitch.helper.SharedPreferHelper;
import com.cymetro.wifiswitch.http.HessianProxy;
import com.cymetro.wifiswitch.util.BitmapUtil;
import com.cymetro.wifiswitch.util.DialogUtil;
import com.cymetro.wifiswitch.util.ImageUtil;
import com.cymetro.wifiswitch.util.ToastUtils;
import com.cymetro.wifiswitch.view.CustomEditText;
import com.cymetro.wifiswitch.view.LoadNetDataProgressDialog;
import com.makeramen.RoundedImageView;

import java.io.File;

public class PersonalSettingActivity extends BaseActivity implements BaseGetImageFragment.GetImgInterface {

    private RoundedImageView iv_userIcon;
    private TextView tv_userName;
    private CustomEditText edt_userName;
    private RelativeLayout rl_change_pwd;
    private TextView tv_userReload;

    /**
     * Created and shown only when saveUser actually uploads. LoadingFailMethod and the what-94
     * event dismiss it.
     */
    private LoadNetDataProgressDialog dialog;
    /** 可编辑状态 */
    private boolean isEditAble = false;
    /** 本地选择上传图片 */
    private File imgFile = null;
    /** 系统默认图片 */
    private Bitmap defaultBmp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InitView();

    }

    private void InitView() {

        SetTopBarTitle(getString(R.string.personal_setting));
        SetTopBarLeftText(getString(R.string.turn_back));
        SetTopBarRightText(getString(R.string.edit));
        SetTopBarLeftClick(new ITopBarLeftClick() {
            @Override
            public void onClick() {
                // In edit mode the left button acts as Cancel. It leaves edit mode, drops any
                // pending avatar choice, and restores the avatar and name from the global user
                // info.
                if (isEditAble) {
                    isEditAble = !isEditAble;
                    imgFile = null;
                    defaultBmp = null;
                    UserInfo userinfo = MyApplication.getGlobalUserInfo();
                    ImageUtil.displayUserImage(userinfo.getIcon(), iv_userIcon);
                    edt_userName.setText(userinfo.getNickName());
                    UpdateEditView(isEditAble);
                } else {
                    onBackPressed();
                }
            }
        });
        SetTopBarRightClick(new ITopBarRightClick() {
            @Override
            public void onClick() {
                // The flag is flipped before acting, so saveUser runs with isEditAble already
                // false. The failure paths in LoadingFailMethod and onEventMainThread set it back
                // to true.
                isEditAble = !isEditAble;
                if (isEditAble) {
                    UpdateEditView(isEditAble);
                } else {
                    saveUser();
                }
            }
        });

        iv_userIcon = (RoundedImageView) findViewById(R.id.iv_userIcon_personalSetting);
        iv_userIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // In edit mode a tap opens the image picker, whose result comes back through
                // onGetImg or onGetDefaultImg. Otherwise it opens PictureActivity, and only when
                // the stored icon is non-empty.
                if (isEditAble) {
                    // 编辑模式
                    // 挑选图片
                    BaseGetImageFragment.show(PersonalSettingActivity.this, true);
                } else {
                    // 查看头像模式
                    if(!MyApplication.getGlobalUserInfo().getIcon().equals("")){
                        Intent intent = new Intent(PersonalSettingActivity.this, PictureActivity.class);
                        // PictureActivity receives the stored icon value under the "icon" extra.
                        intent.putExtra("icon",MyApplication.getGlobalUserInfo().getIcon());
                        startActivity(intent);
                    }
                }
            }
        });
        tv_userName = (TextView) findViewById(R.id.tv_userName_personalSetting);
        edt_userName = (CustomEditText) findViewById(R.id.et_userName_personalSetting);
        // The label shows the saved nickname and the edit field holds the working copy. Only
        // saveSuccess updates the label afterwards.
        tv_userName.setText(MyApplication.getGlobalUserInfo().getNickName());
        edt_userName.setText(MyApplication.getGlobalUserInfo().getNickName());

        ImageUtil.displayUserImage(MyApplication.getGlobalUserInfo().getIcon(), iv_userIcon);

        // 修改密码
        rl_change_pwd = (RelativeLayout)findViewById(R.id.rl_change_pwd);
        rl_change_pwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonalSettingActivity.this, ChangePwdActivity.class));
            }
        });

        // 重登录
        tv_userReload = (TextView) findViewById(R.id.tv_userReload_personalSetting);
        tv_userReload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserReload();
            }
        });

    }

    /**
     * Enables the name field from the isEditAble field rather than the parameter; every caller
     * passes that field, so the two agree.
     */
    private void UpdateEditView(boolean isEdit) {
        // 更新可编辑状态
        edt_userName.setEnabled(isEditAble);

        if (isEdit) {
            // While editing, the back icon is hidden and the buttons read Cancel and Save. Leaving
            // edit mode restores Back and Edit and hides the keyboard.
            SetTopBarLeftIconVisibility(View.GONE);
            SetTopBarLeftText(getString(R.string.cancel));
            SetTopBarRightText(getString(R.string.save));
        } else {
            SetTopBarLeftIconVisibility(View.VISIBLE);
            SetTopBarLeftText(getString(R.string.turn_back));
            SetTopBarRightText(getString(R.string.edit));
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    private void UserReload() {
        AlertDialog isLogoutDialog = DialogUtil.builderSimpleDialog(this, getString(R.string.remind),
                getString(R.string.is_realy_logout), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button acts; the other button or an outside touch just
                        // closes the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // 将是否第一次登陆标识置位
                            SharedPreferHelper.getInstance().SetFirstLoginFlag(true);
                            // 重启登录界面
                            Intent intent = new Intent(PersonalSettingActivity.this, LoginActivity.class);
                            // CLEAR_TASK together with NEW_TASK empties the back stack so
                            // LoginActivity becomes the root. The first-login flag set just before
                            // makes LoginActivity skip its autofill and automatic login.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            PersonalSettingActivity.this.finish();
                        }
                    }
                }, new String[] {
                        getString(R.string.sure), getString(R.string.cancel)
                });

        isLogoutDialog.setCancelable(true);
        isLogoutDialog.setCanceledOnTouchOutside(true);
        isLogoutDialog.show();
    }

    @Override
    public void onGetImg(File img_file) {
        // Picking a file drops any default choice. A null file keeps the current picture on screen
        // but leaves nothing to upload.
        defaultBmp = null;
        imgFile = img_file;
        if (img_file != null) {
            iv_userIcon.setImageBitmap(BitmapFactory.decodeFile(img_file.getPath()));
        }
    }

    @Override
    public void onGetDefaultImg() {
        imgFile = null;
        // The default avatar is decoded from resources and kept so saveUser can upload it as
        // bytes.
        defaultBmp = BitmapFactory.decodeResource(getResources(), R.drawable.menu_list_head_default);
        iv_userIcon.setImageBitmap(defaultBmp);
    }

    @Override
    protected void LoadingFailMethod() {
        // Dismisses the progress dialog and turns edit mode back on after a failed load, so the
        // user can press Save again.
        dialog.dismiss();
        isEditAble = true;
        super.LoadingFailMethod();
    }

    private void saveUser() {
        final String userName = edt_userName.getText().toString().trim();
        // The name is trimmed and must be 1 to 15 characters. An empty name shows its own toast,
        // and a 16-character name shows userID_standard.
        if ("".equals(userName)) {
            ToastUtils.show(this, R.string.remind_nickName_can_not_empty);
        } else if (userName.length() < 1 || userName.length() > 15) {
            ToastUtils.show(this, R.string.userID_standard);
        } else {
            final UserInfo tempInfo = MyApplication.getGlobalUserInfo();
            // With no new image and an unchanged name, no request is made and the screen simply
            // leaves edit mode.
            if (imgFile == null && defaultBmp == null
                    && userName.equals(tempInfo.getNickName())) { // 如果无图片更新，并且用户名与上次相同，则直接退出编辑并且不上传Hessian服务器
                saveSuccess();
                return;
            }
            // The progress dialog is shown before the worker starts and is closed by the what-94
            // event or by LoadingFailMethod.
            dialog = new LoadNetDataProgressDialog(this);
            dialog.show();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        byte[] icon = null;
                        // icon stays null when no new image was chosen, so only the nickname is
                        // sent. A file is decoded with 400, 400 arguments and compressed before it
                        // becomes bytes, while the default bitmap is converted as it is.
                        if (imgFile != null || defaultBmp != null) {
                            if (imgFile != null) {
                                // compress
                                icon = ImageUtil.getBitmap2Bytes(BitmapUtil.compressImage(
                                        BitmapUtil.decodeFile(new File(imgFile.getPath()), 400, 400), null));
                            } else if (defaultBmp != null)
                                icon = ImageUtil.getBitmap2Bytes(defaultBmp);
                        }
                        // The user ID is parsed as an integer, and the three middle arguments are
                        // passed as null.
                        HessianProxy.updateUserInfo(PersonalSettingActivity.this, Integer.valueOf(tempInfo
                                .getUserId()), userName, null, null, null, icon);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception in the worker posts the LOADING_FAIL hash code to
                        // baseHandler instead of touching views from this thread.
                        baseHandler.sendEmptyMessage("LOADING_FAIL".hashCode());
                    }

                }
            }).start();
        }
    }

    /**
     * Clears only imgFile and resets the label from the global user info, then restores the
     * non-edit top bar.
     */
    private void saveSuccess() {
        imgFile = null;
        isEditAble = false;
        tv_userName.setText(MyApplication.getGlobalUserInfo().getNickName());
        UpdateEditView(isEditAble);
    }

    @Override
    public void onEventMainThread(EventMsg eventMsg) {
        // 94 is the event id checked for the update reply, and arg0 of 0 means success. Any other
        // result keeps edit mode on and shows opt_fail.
        if (eventMsg.what == 94) {
            dialog.dismiss();
            if (eventMsg.arg0 == 0) {
                saveSuccess();
                ToastUtils.show(this, R.string.save_successe);
            } else {
                isEditAble = true;
                ToastUtils.show(this, R.string.opt_fail);
            }
        }
    }
}
