/*
 * A popup body that shows gift records as one text row each in a list view built on first use.
 * setRecords fills the records list and tells the adapter to redraw; the adapter reads that list
 * for its count and rows, and formatRecord turns each record into the row's text. Records are
 * shown in the order they were given.
 */
package com.galmeto.meshow.push.pk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.push.struct.GiftRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The host's gift record, newest first: sender, gift and count, income and time of each gift
 * that BottomBar kept.
 */
public class GiftRecordPop implements PopupContent {

    private final Context context;
    private final List<GiftRecord> records = new ArrayList<>();
    private ListView listView;
    /**
     * One formatter is shared by every row, so all times come out as hours, minutes and seconds in
     * the device's default locale.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row is a plain TextView, so a recycled view is reused only when it is one;
            // otherwise a fresh styled row is made.
            TextView row = convertView instanceof TextView ? (TextView) convertView : createRow();
            row.setText(formatRecord(records.get(position)));
            return row;
        }
    };

    public GiftRecordPop(Context context) {
        this.context = context;
    }

    /**
     * Shows a copy of the given list, so later changes to it wait for the next call.
     */
    public void setRecords(List<GiftRecord> giftRecords) {
        records.clear();
        if (giftRecords != null) {
            records.addAll(giftRecords);
        }
        adapter.notifyDataSetChanged();
    }

    private TextView createRow() {
        TextView row = new TextView(context);
        int padding = AppUtil.dpToPx(10);
        row.setPadding(padding, padding, padding, padding);
        row.setTextColor(Color.parseColor("#FF333333"));
        row.setTextSize(13);
        return row;
    }

    String formatRecord(GiftRecord record) {
        Gift gift = GiftManager.getInstance().getGiftById(record.giftId);
        // When GiftManager knows no gift with this id, the row shows the numeric id in place of
        // the name.
        String giftName = gift != null ? gift.getName() : String.valueOf(record.giftId);
        // A positive combo count multiplies the per-send count: giftCount 2 with comboCount 5
        // shows "x10", while comboCount 0 shows "x2".
        int count = record.comboCount > 0 ? record.giftCount * record.comboCount : record.giftCount;
        // The timestamp is read as epoch milliseconds by Date before formatting.
        return record.senderProvince + "  " + giftName + " x" + count + "  +" + record.income
                + "  " + timeFormat.format(new Date(record.timestamp));
    }

    @Override
    public View getView() {
        // The list is made only once, so later calls return the same view bound to the same
        // adapter, and setRecords before or after showing both take effect.
        if (listView == null) {
            listView = new ListView(context);
            listView.setBackgroundColor(Color.WHITE);
            listView.setAdapter(adapter);
        }
        return listView;
    }

    @Override
    public int getPopHeight() {
        // A fixed height of 320 dp, turned into pixels for the current screen.
        return AppUtil.dpToPx(320);
    }
}
