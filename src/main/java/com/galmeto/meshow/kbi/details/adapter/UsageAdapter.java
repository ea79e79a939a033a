/*
 * Binds RecordInfo entries to rows that show the start date, a start-to-end time range and a
 * formatted duration. It also exposes static date and time formatters that IncomeAdapter uses for
 * its rows.
 */
package com.galmeto.meshow.kbi.details.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.meshow.room.util.RoomTextUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UsageAdapter extends BaseQuickAdapter<RecordInfo, BaseViewHolder> {
    /**
     * The argument is ignored; the layout is fixed.
     */
    public UsageAdapter(int layoutResId) {
        super(R.layout.kk_kbi_use_live_item);
    }

    /**
     * Epoch milliseconds to year.month.day in the default time zone, with a new formatter on each
     * call.
     */
    public static String formatDate(long timeInMilliseconds) {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(timeInMilliseconds));
    }

    /**
     * Epoch milliseconds to 24-hour hours and minutes, without seconds, in the default time zone.
     */
    public static String formatTime(long timeInMilliseconds) {
        return new SimpleDateFormat("HH:mm").format(new Date(timeInMilliseconds));
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordInfo item) {
        // The date comes only from startTime, so the range shows clock times alone; a record
        // ending the next day shows only its start date. The duration is formatted by RoomTextUtil
        // and then put into the duration_min_s pattern with Locale.US.
        helper.setText(R.id.kk_user_live_date, formatDate(item.startTime))
                .setText(R.id.kk_user_live_date_time, formatTime(item.startTime) + "-" + formatTime(item.endTime))
                .setText(R.id.kk_user_live_money, String.format(Locale.US,
                        mContext.getString(R.string.duration_min_s), RoomTextUtil.formatDuration(item.duration)));
    }
}
