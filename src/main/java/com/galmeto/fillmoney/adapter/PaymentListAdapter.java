/*
 * Shows each available payment method as a row with its tip text, icon, a bonus badge and a
 * discount label. The discount text is read from the app config once, in the constructor, so later
 * config changes are not seen until a new adapter is built.
 */
package com.galmeto.fillmoney.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.fillmoney.widget.PayBonusView;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkfillmoney.R;

public class PaymentListAdapter extends BaseQuickAdapter<PaymentHelper, BaseViewHolder> {

    private String discountText;

    public PaymentListAdapter() {
        super(R.layout.kk_payment_list_item);
        discountText = AppConfigManager.getInstance().getAppConfig().getDiscountText();
    }

    @Override
    protected void convert(BaseViewHolder helper, PaymentHelper item) {
        helper.setText(R.id.payment_tip, item.tip);
        AvatarImageLoader.loadImageByResource(mContext, item.icon, (ImageView) helper.getView(R.id.payment_icon));
        PayBonusView payBonusView = helper.getView(R.id.payment_bonus_view);
        // The badge shows for type -2 or for any method with a nonzero adjust. Type -2 gets the
        // extra-reward wording, and every other shown badge gets the money-reward wording.
        payBonusView.setVisibility((item.type == -2 || item.adjust != 0) ? View.VISIBLE : View.GONE);
        payBonusView.setText((item.type == -2) ? mContext.getString(R.string.kk_Extra_Reward) : mContext.getString(R.string.kk_money_reward));
        // Here setGone's boolean means "visible". The discount label appears only for type 65 when
        // the configured text is non-empty.
        helper.setGone(R.id.payment_discount, (item.type == 65 && !TextUtils.isEmpty(discountText)));
        helper.setText(R.id.payment_discount, discountText);
    }

}
