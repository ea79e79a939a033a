/*
 * Binds each entry of a cash bag's detail list to a row built from one layout, showing the avatar,
 * nickname and amount. The avatar background is shown only on the first row, and the adapter base
 * class calls convert for each row it displays.
 */
package com.galmeto.meshow.room.luckcashbag;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.struct.CashBagDetailBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.room.R;

public class CashBagDetailAdapter extends BaseQuickAdapter<CashBagDetailBean.GetListBean, BaseViewHolder> {
    public CashBagDetailAdapter() {
        super(R.layout.kk_dialog_coins_bag_details_list_new);
    }

    @Override
    protected void convert(BaseViewHolder helper, CashBagDetailBean.GetListBean item) {
        if (item != null) {
            // Position 0 is the top row. The else branch hides the background again because rows
            // are recycled, and a reused row may still have it set.
            if (helper.getLayoutPosition() == 0) {
                helper.setVisible(R.id.kk_item_coins_bag_details_list_avatar_bg, true);
            } else {
                helper.setVisible(R.id.kk_item_coins_bag_details_list_avatar_bg, false);
            }
            AvatarImageLoader.loadAvatar(mContext, item.gender, AppUtil.dpToPx(36.0F), item.portrait_path_128, (ImageView) helper.getView(R.id.kk_item_coins_bag_details_list_avatar));
            helper.setText(R.id.kk_item_coins_bag_details_list_name, item.nickName);
            helper.setText(R.id.kk_item_coins_bag_details_list_value, String.valueOf(item.amount));
        }
    }

}
