/*
 * Binds each LinkInfo to an account login row: its url fills the id text, and the delete and view
 * controls get child click listeners that the adapter passes on to whatever item child click
 * handler is set.
 */
package com.galmeto.meshow.account;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.meshow.struct.LinkInfo;

public class LoginInfoAdapter extends BaseQuickAdapter<LinkInfo, BaseViewHolder> {


    public LoginInfoAdapter() {
        super(R.layout.kk_item_account_login_info);
    }

    @Override
    protected void convert(BaseViewHolder helper, LinkInfo item) {
        helper.setText(R.id.kk_item_account_login_id, item.url)
                .addOnClickListener(R.id.kk_item_account_login_del)
                .addOnClickListener(R.id.kk_item_account_login_view);
    }
}
