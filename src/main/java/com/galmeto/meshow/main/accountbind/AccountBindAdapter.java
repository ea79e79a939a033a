/*
 * Binds AccountBindItem rows to the kk_item_account_bind layout. The bound flag picks the icon,
 * the status text, its colour and its background, and a bound phone row swaps the status button
 * for a phone view.
 */
package com.galmeto.meshow.main.accountbind;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.util.ResourceUtil;

public class AccountBindAdapter extends BaseQuickAdapter<AccountBindItem, BaseViewHolder> {

    public AccountBindAdapter(int layoutResId) {
        // The layout is fixed here, so every row uses kk_item_account_bind.
        super(R.layout.kk_item_account_bind);
    }

    @Override
    protected void convert(BaseViewHolder helper, AccountBindItem item) {
        // Each of the four status attributes is chosen by item.bound. A bound row gets
        // boundIconRes, the "bind_is" text and the hollow background; an unbound row gets
        // unboundIconRes, the "bind" text and the circle selector.
        helper.setText(R.id.kk_item_account_bind_name, item.name)
                .setImageResource(R.id.kk_item_account_bind_icon, item.bound ? item.boundIconRes : item.unboundIconRes)
                .setTextColor(R.id.kk_item_account_bind_status, ResourceUtil.getColor(item.bound ? com.galmeto.bangim.R.color.kk_df2a8b : com.galmeto.bangim.R.color.kk_ffffff))
                .setText(R.id.kk_item_account_bind_status, ResourceUtil.getString(item.bound ? com.galmeto.bangim.R.string.kk_count_bind_bind_is : com.galmeto.bangim.R
                        .string.kk_count_bind_bind))
                .setBackgroundRes(R.id.kk_item_account_bind_status,
                        item.bound ? R.drawable.kk_account_bind_hollow_bg : com.galmeto.bangim.R.drawable.kk_btn_circle_selector);
        // Both visibilities are set in each branch because recycled holders keep whatever
        // visibility the previous row left.
        if (item.bound && item.type == 4) {
            helper.getView(R.id.kk_item_account_bind_status).setVisibility(View.GONE);
            helper.getView(R.id.kk_item_account_bind_phone).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.kk_item_account_bind_status).setVisibility(View.VISIBLE);
            helper.getView(R.id.kk_item_account_bind_phone).setVisibility(View.GONE);
        }
    }
}
