/*
 * Lists modules with their firmware state: name, current version after a label, and an upgrade
 * link shown only when `isNeedUpgrade` is true. Tapping the link opens a dialog whose single
 * button calls `FirmwareUpgradeActivity.upgradeModel` with the row's position, then closes. The
 * adapter therefore has to be built with that activity. The constructor keeps the caller's list
 * itself, so the adapter and the caller share one list.
 */
package com.cymetro.wifiswitch.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.entity.FirmwareUpgradeInfo;
import com.cymetro.wifiswitch.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class FirmwareUpgradeAdapter extends BaseAdapter {

    private Activity currentActivity = null;
    private LayoutInflater mInflater = null;
    /**
     * Replaced by the constructor's list, so the `ArrayList` created here is never used for data.
     */
    private List<FirmwareUpgradeInfo> itemList = new ArrayList<FirmwareUpgradeInfo>();


    public FirmwareUpgradeAdapter(Activity activity,List<FirmwareUpgradeInfo> list) {
        currentActivity = activity;
        mInflater = (LayoutInflater) currentActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The list is kept by reference: `SetItemList` later clears and refills this same object,
        // changing the caller's list as well.
        itemList=list;
    }

    public void SetItemList(List<FirmwareUpgradeInfo> list) {
        itemList.clear();
        itemList.addAll(list);
    }

    @Override
    public int getCount() {
        // The null check matters only if the constructor was given null.
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public Object getItem(int i) {
        return itemList == null ? null : itemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup viewGroup) {
        // The holder carries no position; the click listener is attached on each bind instead, so
        // it captures the current `index`.
        final ItemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_firmware_upgrade, null);
            holder = new ItemHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
            holder.tv_version = (TextView)convertView.findViewById(R.id.tv_version);
            holder.tv_upgrade = (TextView)convertView.findViewById(R.id.tv_upgrade);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.tv_name.setText(itemList.get(index).getName());
        holder.tv_version.setText(currentActivity.getString(R.string.model_upgrade_version)+itemList.get(index).getNowVersion());
        if(itemList.get(index).isNeedUpgrade()){
            holder.tv_upgrade.setVisibility(View.VISIBLE);
            holder.tv_upgrade.setText(currentActivity.getString(R.string.tv_model_upgrade_new));
            // A fresh listener replaces the row's earlier one on every bind, so a recycled row
            // upgrades the module it shows now. When there is no upgrade, the old listener is left
            // attached, but the view is `GONE` and cannot be tapped.
            holder.tv_upgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The dialog shows a tip; its single button starts the module's upgrade.
                    AlertDialog alertDialog = DialogUtil.builderSimpleDialog(currentActivity, currentActivity.getString(R.string.upgrade)
                            , currentActivity.getString(R.string.model_upgrade_tips)
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((com.cymetro.wifiswitch.activity.FirmwareUpgradeActivity) currentActivity).upgradeModel(index);
                                    dialogInterface.dismiss();
                                }
                            }, new String[]{currentActivity.getString(R.string.model_upgrade_ok)});

                    // The back key may close the dialog; a touch outside it does not.
                    alertDialog.setCancelable(true);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            });
        }else{
            // The text is reset even though the view is hidden, so the row holds no stale wording.
            holder.tv_upgrade.setText(currentActivity.getString(R.string.tv_model_upgrade_old));
            holder.tv_upgrade.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches one row's views.
     */
    private class ItemHolder {
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_version;
        TextView tv_upgrade;
    }
}
