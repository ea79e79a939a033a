/*
 * Binds income records to reward-detail rows, reusing UsageAdapter's static date and time
 * formatters.
 */
package com.galmeto.meshow.kbi.details.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.sns.GetUserKbiIncomeList;
import com.galmeto.kkcommon.util.AppUtil;

public class IncomeAdapter extends BaseQuickAdapter<GetUserKbiIncomeList.KbiIncomeListBean, BaseViewHolder> {

    /**
     * The argument is ignored; the row layout is fixed.
     */
    public IncomeAdapter(int layoutResId) {
        super(R.layout.kk_item_reward_details);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetUserKbiIncomeList.KbiIncomeListBean item) {
        // Both the date view and the time view come from the same incomeTime value. The amount is
        // shortened by AppUtil.formatCountK, then placed into a format string.
        helper.setText(R.id.kk_item_rd_yyyymmdd, UsageAdapter.formatDate(item.incomeTime))
                .setText(R.id.kk_item_rd_hhmmss, UsageAdapter.formatTime(item.incomeTime))
                .setText(R.id.kk_item_rd_value, mContext.getString(R.string.kk_reward_details_value_x, AppUtil.formatCountK(item.amount)))
                .setText(R.id.kk_item_rd_desc, item.desc);
    }
}
