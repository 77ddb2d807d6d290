/*
 * Feeds a list with a fixed main menu built from two parallel arrays, one of icon drawables and
 * one of string resource ids, matched by position. getView inflates a row once, keeps its three
 * child views in a holder stored as the view's tag, and rebinds the icon, label and new-message
 * badge on every call, so a recycled row never keeps another row's state.
 */
package com.cymetro.wifiswitch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.MainActivity;

/**
 * 程序描述 :首页 餐单
 */
public class MainMenuAdapter extends BaseAdapter {

    private Context currentContext = null;
    private LayoutInflater mInflater = null;

    // 图片列表
    private int[] menuImgList = {
            R.drawable.menu_list_icon_adddevice,
            R.drawable.menu_list_icon_demo,
            R.drawable.menu_list_icon_help,
            R.drawable.menu_list_icon_setting};

    // 菜单名字
    int[] menuNameResIdList = {
            R.string.menu_add_module,
            R.string.menu_show,
            R.string.menu_help,
            R.string.menu_setting};


    public MainMenuAdapter(Context context) {
        currentContext = context;
        mInflater = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public int getCount() {
        // The count comes from menuNameResIdList, and getView also uses each position to index
        // menuImgList, so both arrays must keep the same length and order.
        return menuNameResIdList == null ? 0 : menuNameResIdList.length;
    }


    @Override
    public Object getItem(int index) {
        // Returns the boxed string resource id, not the resolved text.
        return menuNameResIdList == null ? null : menuNameResIdList[index];
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        menuItemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_mainmenu, null);
            holder = new menuItemHolder();
            holder.iv_menuImg = (ImageView) convertView.findViewById(R.id.iv_img_itemMainMenu);
            holder.tv_menuName = (TextView) convertView.findViewById(R.id.tv_name_itemMainMenu);
            holder.iv_newMsg = (ImageView) convertView.findViewById(R.id.iv_newMsg_itemMainMenu);
            convertView.setTag(holder);

        } else {
            holder = (menuItemHolder) convertView.getTag();
        }


        holder.iv_menuImg.setBackgroundResource(menuImgList[index]);
        holder.tv_menuName.setText(currentContext.getString(menuNameResIdList[index]));
        // The badge shows only on the last row, index 3 with four entries, and only while
        // MainActivity.upgradeInfo exists and reports that an upgrade is needed; every other case
        // sets GONE so a reused row drops the badge.
        if (MainActivity.upgradeInfo != null
                && MainActivity.upgradeInfo.isAppNeedUpgrade()
                && index == (menuNameResIdList.length - 1)) {
            holder.iv_newMsg.setVisibility(View.VISIBLE);
        } else {
            holder.iv_newMsg.setVisibility(View.GONE);
        }


        return convertView;
    }

    private class menuItemHolder {
        ImageView iv_menuImg = null;
        TextView tv_menuName = null;
        ImageView iv_newMsg = null;
    }

}
