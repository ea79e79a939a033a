/*
 * Binds FinishDataBean items to rows of the kk_item_finish_data layout. The type field picks what
 * each row shows: type 0 values are formatted as durations, type 1 values go through RoomTextUtil,
 * and type 2 shows the image view instead of the text view.
 */
package com.galmeto.meshow.push.adapter;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.struct.FinishDataBean;
import com.galmeto.meshow.room.util.RoomTextUtil;

public class FinishDataAdapter extends BaseQuickAdapter<FinishDataBean, BaseViewHolder> {

    public FinishDataAdapter() {
        super(R.layout.kk_item_finish_data);
    }

    /**
     * 格式化时长
     */
    public static String formatDuration(long value) {
        // value is in milliseconds. A value of zero returns "0", and any value under one minute is
        // rounded up to "1min".
        if (value == 0) return "0";
        long time = value / 1000;
        if (time < 60) {
            return "1min";
        }
        // 计算分钟
        long min = (time / 60L);
        if (min < 60L) {
            return min + "min";
        }

        // 计算小时
        long dayMs = 1000 * 60 * 60 * 24;
        // From one hour upward, whole days are folded into the hour count. For example, 90061000
        // ms gives 1 day, 1 hour and 1 minute, which formats as "25h1min".
        long hourMs = 1000 * 60 * 60;
        long minuteMs = 1000 * 60;
        long days = value / dayMs;
        // Whole days are taken out first and added back as 24 hours each in the result.
        long dayRest = value - days * dayMs;
        long hours = dayRest / hourMs;
        long minuteRest = dayRest - hours * hourMs;
        int minutes = (int) (minuteRest / minuteMs);
        return (days * 24 + hours) + "h" + minutes + "min";
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, FinishDataBean data) {

        // setGone takes a "visible" flag, so a true value shows the view and a false value sets it
        // to GONE.
        helper.setText(R.id.kk_finish_data_title, data.title)
                .setGone(R.id.kk_finish_data_image, data.type == 2)
                .setGone(R.id.kk_finish_data_text, data.type != 2);
        TextView valueTv = helper.getView(R.id.kk_finish_data_value);
        // Type 2 sets no value text, and any other type leaves the value view untouched.
        switch (data.type) {
            case 0:
                valueTv.setText(formatDuration(data.value));
                break;
            case 1:
                valueTv.setText(RoomTextUtil.formatValue(mContext, data.value));
                break;
        }


    }


}
