/*
 * Binds spending records into exchange-detail rows. Each row shows the record time, a formatted
 * amount with an icon picked per row, the description, and a status label that is the same grey
 * text on every row.
 */
package com.galmeto.meshow.kbi.details.adapter;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.sns.GetUserKbiConsumerList;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConsumerDetailsAdapter extends BaseQuickAdapter<GetUserKbiConsumerList.KbiConsumerListBean, BaseViewHolder> {
    private Drawable diamondIcon;
    private Drawable gemIcon;
    /**
     * The layoutResId argument is ignored. Both icons are loaded once per adapter and given bounds
     * equal to their minimum size, because setCompoundDrawables draws a drawable at its own
     * bounds.
     */
    public ConsumerDetailsAdapter(int layoutResId) {
        super(R.layout.kk_item_exchange_details);
        diamondIcon = ResourceUtil.getDrawable(R.drawable.kk_diamond_small);
        diamondIcon.setBounds(0, 0, diamondIcon.getMinimumWidth(), diamondIcon.getMinimumHeight());
        gemIcon = ResourceUtil.getDrawable(com.galmeto.bangim.R.drawable.kk_gem_icon_28_24);
        gemIcon.setBounds(0, 0, gemIcon.getMinimumWidth(), gemIcon.getMinimumHeight());
    }

    /**
     * Formats epoch milliseconds as date, two spaces, then 24-hour hours and minutes, in the
     * default time zone. A new formatter is made on each call.
     */
    private String formatDate(long timeInMilliseconds) {
        return new SimpleDateFormat("yyyy.MM.dd  HH:mm").format(new Date(timeInMilliseconds));
    }

    @Override
    protected void convert(BaseViewHolder helper, GetUserKbiConsumerList.KbiConsumerListBean item) {
        helper.setText(R.id.kk_item_ed_yyyymmdd, formatDate(item.consumerTime))
                .setText(R.id.kk_item_ed_value, mContext.getString(R.string.kk_exchange_details_value_x, AppUtil.formatCountK(item.amount)))
                .setText(R.id.kk_item_ed_desc, item.desc);

        TextView valueView = helper.getView(R.id.kk_item_ed_value);
        // A showGem value of 1 selects the gem icon; any other value gets the diamond icon.
        valueView.setCompoundDrawables(null, null, item.showGem == 1 ? gemIcon : diamondIcon, null);
        TextView statusView = helper.getView(R.id.kk_item_ed_status);
        // Every consumer row gets the same colour and the same status text.
        statusView.setTextColor(ResourceUtil.getColor(R.color.kk_b2b2b2));
        statusView.setText(mContext.getString(R.string.kk_cash_out_record_status2));
    }
}
