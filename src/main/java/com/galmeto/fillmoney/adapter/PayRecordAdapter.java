/*
 * Binds each recharge record to one list row: the amount with the coin label, the formatted
 * recharge time, the mode text, an optional line naming the other party, and an optional reward
 * line. The base quick adapter calls convert once for every row it binds, passing the row's holder
 * and record, so no state is kept between rows.
 */
package com.galmeto.fillmoney.adapter;

import android.view.View;

import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkfillmoney.R;
import com.galmeto.struct.RecordList;

public class PayRecordAdapter extends BaseQuickAdapter<RecordList, BaseViewHolder> {

    public PayRecordAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordList item) {
        helper.setText(R.id.kk_pay_record_value, AppUtil.formatMoney(item.miMoney) + " " +mContext.getString(R.string.kk_coins_big));
        helper.setText(R.id.kk_pay_record_time, AppUtil.formatTime(Long.valueOf(item.rechargeTime))+"");
        helper.setText(R.id.kk_pay_record_type, item.modeDesc + "");
        // Type 0 hides the other-party line. Type 1 reads as a top-up made for relationName. Type
        // 2 reads as relationName helping with the top-up, with the name cut to 11 characters.
        helper.getView(R.id.kk_pay_record_friend).setVisibility(item.type == 0 ? View.GONE : View.VISIBLE);
        switch (item.type) {
            case 1:
                helper.setText(R.id.kk_pay_record_friend,mContext.getString(R.string.kk_Top_up_for_x, item.relationName));
                break;
            case 2:
                helper.setText(R.id.kk_pay_record_friend,mContext.getString(R.string.kk_x_helped_you_top_up, AppUtil.truncate(item.relationName, 11)));
                break;
        }
        // The reward line is hidden only when extraMiMoney is exactly 0, but its text is set only
        // when the value is positive.
        helper.getView(R.id.kk_pay_record_reward).setVisibility(item.extraMiMoney == 0 ? View.GONE : View.VISIBLE);
        if (item.extraMiMoney > 0) {
            helper.setText(R.id.kk_pay_record_reward, mContext.getString(R.string.kk_Top_up_reward, AppUtil.formatMoney(item.extraMiMoney)));
        }
    }
}
