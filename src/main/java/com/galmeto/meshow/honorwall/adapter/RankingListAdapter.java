/*
 * Binds RankingItem rows into two layouts chosen by item type. convert picks the combo or recent
 * view ids, and bind loads both portraits into them and registers them as child clicks. The names
 * line and gift icon are then set the same way for either type. The list's owner receives the
 * avatar taps through the adapter's child click listener.
 */
package com.galmeto.meshow.honorwall.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.honorwall.model.RankingItem;
import com.galmeto.meshow.room.struct.GetHonorWallRankingListBean;
import com.galmeto.meshow.room.util.RoomTextUtil;

import java.util.List;

/**
 * A gift's ranking: combo rows (type 1) show the count sent at once, recent rows (type 2) when it
 * was sent; both show the sender and the receiver, whose avatars open their pages.
 */
public class RankingListAdapter extends BaseMultiItemQuickAdapter<RankingItem, BaseViewHolder> {

    public RankingListAdapter(List<RankingItem> data) {
        super(data);
        addItemType(1, R.layout.kk_item_skrd_combo);
        addItemType(2, R.layout.kk_item_skrd_recent);
    }

    @Override
    protected void convert(BaseViewHolder helper, RankingItem item) {
        GetHonorWallRankingListBean.HonorWallRankingListBean bean = item.mWallRankingListBean;
        // Any type other than 1 takes the recent branch, not only type 2.
        if (item.getItemType() == 1) {
            bind(helper, bean, R.id.kk_item_skrd_combo_avatar_s, R.id.kk_item_skrd_combo_avatar_d);
            // A bean count of 3 shows as "x3".
            helper.setText(R.id.kk_item_skrd_combo_count, "x" + bean.count);
        } else {
            bind(helper, bean, R.id.kk_item_skrd_recent_avatar_s, R.id.kk_item_skrd_recent_avatar_d);
            // Only this branch shows a time, formatted from bean.time with the adapter's context.
            helper.setText(R.id.kk_item_skrd_recent_time, RoomTextUtil.formatTime(mContext, bean.time));
        }
        // Both layouts must contain kk_item_skrd_names and kk_item_skrd_gift, since these are set
        // for every row. The icon comes from the item, not from the bean.
        helper.setText(R.id.kk_item_skrd_names, bean.sNickname + " > " + bean.dNickname);
        AvatarImageLoader.loadImage(mContext, item.giftIcon, (ImageView) helper.getView(R.id.kk_item_skrd_gift));
    }

    private void bind(BaseViewHolder helper, GetHonorWallRankingListBean.HonorWallRankingListBean bean, int senderId, int receiverId) {
        AvatarImageLoader.loadImage(mContext, bean.sPortrait, (ImageView) helper.getView(senderId));
        AvatarImageLoader.loadImage(mContext, bean.dPortrait, (ImageView) helper.getView(receiverId));
        // The child click listener tells the sender from the receiver by which of these two view
        // ids was tapped.
        helper.addOnClickListener(senderId).addOnClickListener(receiverId);
    }
}
