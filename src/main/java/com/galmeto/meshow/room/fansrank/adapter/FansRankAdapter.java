/*
 * Renders each fan row: nickname, contribution, rich-level badge, rank position, an optional rank
 * flag with shimmer, and an avatar. The row's layout position decides how its rank is shown, so
 * the first three rows get an icon and an avatar frame, and the rest get a number.
 */
package com.galmeto.meshow.room.fansrank.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.okhttp.bean.FansRankingListV2;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.widget.ShimmerLayout;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomTextUtil;

public class FansRankAdapter extends BaseQuickAdapter<FansRankingListV2.FansListBean, BaseViewHolder> {

    /**
     * Used only to select the avatar frame of the top three rows.
     */
    private int rankType = 0;

    public FansRankAdapter(int num, int type) {
        super(R.layout.kk_item_room_new_rank_page);
        rankType = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, FansRankingListV2.FansListBean item) {
        // A contribution of zero or less prints as the literal 0 instead of going through
        // formatCountPlain.
        helper.setText(R.id.kk_item_room_rank_name, item.nickname)
                .setText(R.id.kk_item_room_rank_values, item.contribution > 0 ? AppUtil.formatCountPlain(item.contribution) : "0")
                .setImageResource(R.id.kk_item_room_rank_rlv, AppUtil.getResString(item.richLevel));//富豪等级

        //排名
        if (helper.getLayoutPosition() <= 2) {
            // Layout positions 0 to 2 are shown with an icon instead of a number.
            helper.getView(R.id.kk_item_room_rank_pos_img).setVisibility(View.VISIBLE);
            helper.getView(R.id.kk_item_room_rank_pos_tv).setVisibility(View.GONE);
            helper.setImageResource(R.id.kk_item_room_rank_pos_img, RoomTextUtil.getRankPositionIcon(helper.getLayoutPosition()));
        } else {
            helper.getView(R.id.kk_item_room_rank_pos_img).setVisibility(View.GONE);
            helper.getView(R.id.kk_item_room_rank_pos_tv).setVisibility(View.VISIBLE);
            // The label is one-based; for example, position 3 prints 4.
            helper.setText(R.id.kk_item_room_rank_pos_tv, String.valueOf(helper.getLayoutPosition() + 1));
        }
        ShimmerLayout shimmerLayout = (ShimmerLayout) helper.getView(R.id.shimmerLayout);
        // Rows are recycled, so both branches set the flag's visibility and animation explicitly
        // rather than keeping them from a previous row.
        if (TextUtils.isEmpty(item.rankImg)) {
            shimmerLayout.stopShimmerAnimation();
            shimmerLayout.setVisibility(View.GONE);
        } else {
            shimmerLayout.setVisibility(View.VISIBLE);
            AvatarImageLoader.loadImage(mContext, item.rankImg, (ImageView) helper.getView(R.id.img_rank_flag));
            // Only rankImgType 3 animates; flags of other types are shown without shimmer.
            if (item.rankImgType == 3) {
                shimmerLayout.startShimmerAnimation();
            } else {
                shimmerLayout.stopShimmerAnimation();
            }
        }
        AvatarImageLoader.loadResizedAvatar(mContext, item.gender, 0, item.portrait_path_128,
                (ImageView) helper.getView(R.id.kk_item_room_rank_avatar));
        // Only the top three rows get a frame, chosen by position and rankType.
        if (helper.getLayoutPosition() <= 2) {
            AvatarImageLoader.setRankTopIcon(helper.getLayoutPosition(), rankType, (ImageView) helper.getView(R.id.kk_item_room_rank_avatar_bg));
        }
    }
}
