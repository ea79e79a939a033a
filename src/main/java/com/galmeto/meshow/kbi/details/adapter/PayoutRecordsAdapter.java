/*
 * Binds cash-out records to the same exchange-detail row layout that ConsumerDetailsAdapter uses.
 * Each row shows the time, a formatted amount always paired with the gem icon, the description,
 * and a status whose text and colour follow the record's status code.
 */
package com.galmeto.meshow.kbi.details.adapter;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.bangim.R;
import com.galmeto.kkcommon.okhttp.bean.PayoutRecordsBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PayoutRecordsAdapter extends BaseQuickAdapter<PayoutRecordsBean.CashRecords, BaseViewHolder> {
    /**
     * Loaded once per adapter and shared by every row.
     */
    private Drawable gemIcon;

    public PayoutRecordsAdapter() {
        // The imported R is com.galmeto.bangim.R, so layout, ids and strings are named through
        // com.galmeto.future.R while colours come from both.
        super(com.galmeto.future.R.layout.kk_item_exchange_details);
        gemIcon = ResourceUtil.getDrawable(R.drawable.kk_gem_icon_28_24);
        // Bounds are set to the minimum size, because setCompoundDrawables draws only within a
        // drawable's bounds.
        gemIcon.setBounds(0, 0, gemIcon.getMinimumWidth(), gemIcon.getMinimumHeight());
    }

    /**
     * Epoch milliseconds become date, two spaces, then 24-hour hours and minutes, in the default
     * time zone.
     */
    private String formatDate(long timeInMilliseconds) {
        return new SimpleDateFormat("yyyy.MM.dd  HH:mm").format(new Date(timeInMilliseconds));
    }

    @Override
    protected void convert(BaseViewHolder helper, PayoutRecordsBean.CashRecords item) {
        helper.setText(com.galmeto.future.R.id.kk_item_ed_yyyymmdd, formatDate(item.time))
                .setText(com.galmeto.future.R.id.kk_item_ed_value, mContext.getString(com.galmeto.future.R.string.kk_exchange_details_value_x, AppUtil.formatCountK(item.kbi)))
                .setText(com.galmeto.future.R.id.kk_item_ed_desc, item.desc);

        TextView valueView = helper.getView(com.galmeto.future.R.id.kk_item_ed_value);
        valueView.setCompoundDrawables(null, null, gemIcon, null);
        TextView statusView = helper.getView(com.galmeto.future.R.id.kk_item_ed_status);
        // Codes 0 and 1 share one colour, 3 and 4 share another, and 2 uses the grey that consumer
        // rows use. Each code has its own text. Any other value leaves the status view as it was
        // last bound.
        switch (item.status) {
            case 0:
                statusView.setTextColor(ResourceUtil.getColor(R.color.kk_FF8010));
                statusView.setText(mContext.getString(com.galmeto.future.R.string.kk_cash_out_record_status0));
                break;
            case 1:
                statusView.setTextColor(ResourceUtil.getColor(R.color.kk_FF8010));
                statusView.setText(mContext.getString(com.galmeto.future.R.string.kk_cash_out_record_status1));
                break;
            case 2:
                statusView.setTextColor(ResourceUtil.getColor(com.galmeto.future.R.color.kk_b2b2b2));
                statusView.setText(mContext.getString(com.galmeto.future.R.string.kk_cash_out_record_status2));
                break;
            case 3:
                statusView.setTextColor(ResourceUtil.getColor(R.color.kk_FF1534));
                statusView.setText(mContext.getString(com.galmeto.future.R.string.kk_cash_out_record_status3));
                break;
            case 4:
                statusView.setTextColor(ResourceUtil.getColor(R.color.kk_FF1534));
                statusView.setText(mContext.getString(com.galmeto.future.R.string.kk_cash_out_record_status4));
                break;
            default:
                break;
        }

    }
}
