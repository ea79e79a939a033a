/*
 * Binds each share option to a fixed row layout showing its icon and name; the constructor
 * argument is not used.
 */
package com.galmeto.kkcommon.share;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.struct.ShareTypeBean;

public class ShareTypeAdapter extends BaseQuickAdapter<ShareTypeBean, BaseViewHolder> {
    public ShareTypeAdapter(int id) {
        super(R.layout.kk_item_share_type);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShareTypeBean item) {
        // item.icon goes to setImageResource, so it must be a drawable resource id.
        helper.setImageResource(R.id.kk_item_share_type_icon, item.icon)
                .setText(R.id.kk_item_share_type_name, item.name);
    }
}
