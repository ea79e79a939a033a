/*
 * Fills a list with DeviceInfo entries, showing each entry's name and model in a recycled row. The
 * list is capped at ten rows through getCount, so entries beyond the tenth are never shown.
 */
package com.galmeto.meshow.main.more;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.meshow.room.struct.DeviceInfo;
import com.galmeto.meshow.room.adapter.BaseListAdapter;

public class GuardEquipmentAdapter extends BaseListAdapter<DeviceInfo> {

    public GuardEquipmentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup mViewGroup) {
        // A new row inflates the layout and stores its holder as the view tag; a recycled row
        // reads that holder back, so findViewById runs once per row view.
        GuardEquipmentViewHolder equipmentViewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kk_activity_guard_equipment_item, mViewGroup, false);
            equipmentViewHolder = new GuardEquipmentViewHolder(convertView);
            convertView.setTag(equipmentViewHolder);
        } else {
            equipmentViewHolder = (GuardEquipmentViewHolder) convertView.getTag();
        }

        // An empty or null list leaves the row's texts unchanged, which for a recycled row means
        // the previous entry's texts.
        if (items != null && items.size() > 0) {
            equipmentViewHolder.nameView.setText(items.get(position).name);
            equipmentViewHolder.typeView.setText(items.get(position).model);
        }
        return convertView;
    }


    @Override
    public int getCount() {
        // Caps the row count. For example, 15 items give 10 rows, so getItemView is only asked for
        // positions 0 to 9.
        if (items == null) return 0;
        if(items!=null&&items.size()>10){
            return  10;
        }
        return items.size();
    }

    static class GuardEquipmentViewHolder {
        TextView nameView;
        TextView typeView;

        GuardEquipmentViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.kk_guard_equipment_name);
            typeView = (TextView) view.findViewById(R.id.kk_guard_equipment_type);
        }
    }

}
