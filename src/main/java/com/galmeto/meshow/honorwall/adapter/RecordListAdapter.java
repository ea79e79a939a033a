/*
 * Fills every honour wall row from one HonorWallListBean in a single fixed layout. It shows the
 * names as sender > receiver, a gift line, and both portraits, and registers the two avatars as
 * child clicks for the list's owner.
 */
package com.galmeto.meshow.honorwall.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.room.struct.GetHonorWallListV2;

/**
 * Honour wall records: the sender, the receiver and the gift; both avatars open their pages.
 */
public class RecordListAdapter extends BaseQuickAdapter<GetHonorWallListV2.HonorWallListBean, BaseViewHolder> {

    /**
     * The layoutResId argument is not used; every row inflates kk_item_honor_wall_record.
     */
    public RecordListAdapter(int layoutResId) {
        super(R.layout.kk_item_honor_wall_record);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetHonorWallListV2.HonorWallListBean item) {
        helper.setText(R.id.kk_item_hwt_names, item.sNickname + " > " + item.dNickname)
                .setText(R.id.kk_item_hwt_gift, item.giftName + " x" + item.count);
        AvatarImageLoader.loadImage(mContext, item.sPortrait, (ImageView) helper.getView(R.id.kk_item_hwt_user_avatar_s));
        AvatarImageLoader.loadImage(mContext, item.dPortrait, (ImageView) helper.getView(R.id.kk_item_hwt_user_avatar_d));
        // Taps reach the adapter's child click listener, which tells the two avatars apart by view
        // id.
        helper.addOnClickListener(R.id.kk_item_hwt_user_avatar_s)
                .addOnClickListener(R.id.kk_item_hwt_user_avatar_d);
    }
}
