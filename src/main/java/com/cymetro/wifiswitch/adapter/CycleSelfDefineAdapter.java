/*
 * Shows a list of week days, each row with the day's name and a checkbox whose state is written
 * back into that day's `WeekDaysInfo.DayInfo.checkStatus`. `SetItemList` copies the entries into
 * the adapter's own list. `getView` binds rows through a holder kept in each row's tag.
 * `getItemList` returns that same list, so the choices made on screen can be read back from it. A
 * tap anywhere on a row toggles its box.
 */
package com.cymetro.wifiswitch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.entity.WeekDaysInfo;

import java.util.ArrayList;

public class CycleSelfDefineAdapter extends BaseAdapter {

    private Context currentContext = null;
    private LayoutInflater mInflater = null;

    /**
     * Only its contents change: `SetItemList` clears and refills it rather than replacing it, so a
     * list obtained earlier from `getItemList` stays current.
     */
    private ArrayList<WeekDaysInfo.DayInfo> itemList = new ArrayList<WeekDaysInfo.DayInfo>();

    public CycleSelfDefineAdapter(Context context){
        currentContext = context;
        mInflater = (LayoutInflater)currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Does not call `notifyDataSetChanged`, so a list already on screen redraws only once that is
     * called.
     */
    public void SetItemList(ArrayList<WeekDaysInfo.DayInfo> items){
        itemList.clear();
        itemList.addAll(items);
    }

    public ArrayList<WeekDaysInfo.DayInfo> getItemList(){
        return itemList;
    }

    @Override
    public int getCount() {
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null only for an empty list; otherwise `i` must be a valid position.
        return itemList.size() > 0 ? itemList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup viewGroup) {
        // A holder is built once per inflated row. Its listeners read `holder.index` when they
        // fire, not when they are created, so a recycled row updates whichever day it currently
        // shows.
        final ItemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_cycle_selfdefine, null);
            holder = new ItemHolder();
            holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name_itemCycleSelfDefine);
            holder.check_select = (CheckBox)convertView.findViewById(R.id.check_select_itemCycleSelfDefine);
            holder.check_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    itemList.get(holder.index).checkStatus = isChecked;
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.check_select.setChecked(!holder.check_select.isChecked());
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // This must come before the `setChecked` below. Otherwise the listener fired by that call
        // would write the new day's state into the day the row showed before.
        holder.index = index;
        holder.tv_name.setText(itemList.get(index).sDayName);
        // If this changes the box state, the check listener fires and writes the same value back
        // to the entry this row now shows.
        holder.check_select.setChecked(itemList.get(index).checkStatus);

        return convertView;
    }

    /**
     * Caches a row's views and the list position it is bound to.
     */
    private class ItemHolder {
        int index;
        TextView tv_name;
        CheckBox check_select;
    }
}
