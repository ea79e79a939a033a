/*
 * Binds each CashOutBean package to a row that shows its coin amount with a bean icon and its
 * diamond amount with a gem icon. The diamond button is enabled only while the profile's kbi is at
 * least the package's diamonds, and because kbi is read at bind time, rebinding the list is what
 * refreshes those states. Clicks on that button go to the item-child listener CashOutActivity
 * sets.
 */
package com.galmeto.meshow.kbi;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.struct.CashOutBean;

public class CashOutAdapter extends BaseQuickAdapter<CashOutBean, BaseViewHolder> {

    private Drawable gemIcon;
    private Drawable beanIcon;

    public CashOutAdapter() {
        super(R.layout.kk_item_cash_out);
        gemIcon = ResourceUtil.getDrawable(com.galmeto.bangim.R.drawable.kk_gem_icon_28_24);
        gemIcon = AppUtil.selectFirstDrawable(gemIcon, ResourceUtil.getDrawable(R.drawable.kk_diamond_small));
        gemIcon.setBounds(0, 0, gemIcon.getMinimumWidth(), gemIcon.getMinimumHeight());
        beanIcon = ResourceUtil
                .getDrawable(com.galmeto.bangim.R.drawable.kk_beans_icon_56);
        // The bean icon is forced to a 15sp square instead of its own size, so it matches the row
        // text.
        beanIcon.setBounds(0, 0, AppUtil.spToPxApp(15), AppUtil.spToPxApp(15));
    }

    @Override
    protected void convert(BaseViewHolder helper, CashOutBean item) {
        helper.setText(R.id.kk_item_cash_out_coins, AppUtil.formatCountK(item.coins));
        ((TextView) helper.getView(R.id.kk_item_cash_out_coins)).setCompoundDrawables(null, null, beanIcon, null);
        helper.setText(R.id.kk_item_cash_out_diamond_tv, AppUtil.formatCountK(item.diamonds));
        ((TextView) helper.getView(R.id.kk_item_cash_out_diamond_tv)).setCompoundDrawables(null, null, gemIcon, null);
        // addOnClickListener makes BaseQuickAdapter route clicks on this child to the
        // OnItemChildClickListener; a disabled view takes no clicks.
        helper.setEnabled(R.id.kk_item_cash_out_diamond, CommonSetting.getInstance().getProfile().getKbi() >= item.diamonds)
                .addOnClickListener(R.id.kk_item_cash_out_diamond);
    }
}
