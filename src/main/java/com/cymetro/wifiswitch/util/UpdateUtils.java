/*
 * Runs the app upgrade flow. One method sends a version query through HessianProxy. The other
 * shows a confirmation dialog that opens UpgradeInfoActivity when the user accepts.
 */
package com.cymetro.wifiswitch.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.UpgradeInfoActivity;
import com.cymetro.wifiswitch.http.HessianProxy;

public class UpdateUtils {

    /**
     * 发送请求查询服务器是否有可升级的app版本
     */
    public static void getAppUpgradeInfo(Context context) {

        // Sends version type "6" and the brand name. Nothing comes back to the caller here.
        HessianProxy.getAppInfoByVersionType(context, "6", context.getString(R.string.brand_name));
    }

    /**
     * app-提示是否升级
     */
    public static void remindToUpgrade(final Context context) {
        AlertDialog alertDialog = DialogUtil.builderSimpleDialog(context, context.getString(R.string.upgrade),
                context.getString(R.string.remind_to_upgrade_appVersion), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button opens the upgrade screen, and every click
                        // dismisses the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            context.startActivity(new Intent(context, UpgradeInfoActivity.class));
                        }
                        dialog.dismiss();
                    }
                }, new String[]{context.getString(R.string.upgrade_right_now), context.getString(R.string.maybe_next_time)});
        // Back presses and outside touches can't close the dialog, so it closes only through one
        // of its two buttons.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

}
