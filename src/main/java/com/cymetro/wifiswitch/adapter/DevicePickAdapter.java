/*
 * Lists devices to pick for a scene. Each row shows a `SceneUnitInfo` name, a select box bound to
 * `isSelected` and a status box bound to `isToOpen`. Both listeners write straight into the
 * entries of the adapter's list, so callers read the choices back through `getItemList`. Rows are
 * recycled through a holder kept in the view's tag, and the listeners look up `holder.index` when
 * they fire.
 */
package com.cymetro.wifiswitch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.entity.SceneUnitInfo;

import java.util.ArrayList;

public class DevicePickAdapter extends BaseAdapter {

    private Context currentContext = null;
    private LayoutInflater mInflater = null;

    /**
     * Only its contents change: `SetItemList` clears and refills it, so a list obtained from
     * `getItemList` stays the one being edited.
     */
    private ArrayList<SceneUnitInfo> itemList = new ArrayList<SceneUnitInfo>();

    public DevicePickAdapter(Context context){
        currentContext = context;
        mInflater = (LayoutInflater)currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Does not call `notifyDataSetChanged`, so a list already on screen redraws only once that is
     * called.
     */
    public void SetItemList(ArrayList<SceneUnitInfo> list){
        itemList.clear();
        itemList.addAll(list);
    }

    public ArrayList<SceneUnitInfo> getItemList(){return itemList;}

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
        // The holder and its three listeners are created once per inflated row and reused for
        // every entry the row later shows.
        final ItemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_devicepick, null);
            holder = new ItemHolder();
            holder.layout_itemDevice = (RelativeLayout)convertView.findViewById(R.id.rlayout_itemDevicePick);
            holder.tv_deviceName = (TextView)convertView.findViewById(R.id.tv_deviceName_itemDevicePick);
            holder.check_select = (CheckBox)convertView.findViewById(R.id.check_select_itemDevicePick);
            holder.check_status = (CheckBox)convertView.findViewById(R.id.check_status_itemDevicePick);

            holder.check_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    itemList.get(holder.index).isSelected = isChecked;
                }
            });
            // A tap on the row body toggles only the select box; the status box changes only when
            // it is tapped itself.
            holder.layout_itemDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.check_select.setChecked(!holder.check_select.isChecked());
                }
            });
            holder.check_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    itemList.get(holder.index).isToOpen = isChecked;
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // The listeners write to the entry this row shows now, so setting the boxes from it writes
        // the same values back.
        holder.index = index;
        holder.tv_deviceName.setText(itemList.get(index).sDeviceName);
        holder.check_select.setChecked(itemList.get(index).isSelected);
        // `isToOpen` is kept apart from `isSelected`: unticking a device leaves its open/close
        // choice as it was.
        holder.check_status.setChecked(itemList.get(index).isToOpen);

        return convertView;
    }

    private class ItemHolder {
        int index;
        RelativeLayout layout_itemDevice;
        TextView tv_deviceName;
        CheckBox check_select;
        CheckBox check_status;
    }
}
