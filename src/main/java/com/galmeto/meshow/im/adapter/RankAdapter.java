/*
 * Binds each contribution entry to a ranking row. The place shown is worked out from the row's
 * adapter position. The avatar URL joins the prefix set through setPortraitPrefix with the entry's
 * portrait.
 */
package com.galmeto.meshow.im.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.ContributionRankBean;
import com.galmeto.kkcommon.util.AvatarImageLoader;

/**
 * The group's contribution ranking: place, avatar (the portrait after the list's prefix), name
 * and contribution of each member.
 */
public class RankAdapter extends BaseQuickAdapter<ContributionRankBean.RankInfoBean, BaseViewHolder> {

    private String portraitPrefix = "";

    public RankAdapter(int layoutResId) {
        super(R.layout.kk_item_group_mine_rank);
    }

    public void setPortraitPrefix(String portraitPrefix) {
        // Null becomes empty so the concatenation in convert never starts with the text "null".
        this.portraitPrefix = portraitPrefix == null ? "" : portraitPrefix;
    }

    @Override
    protected void convert(BaseViewHolder helper, ContributionRankBean.RankInfoBean item) {
        // Header rows shift layout positions, so they are subtracted; with one header, the first
        // entry sits at layout position 1 and shows place 1.
        int place = helper.getLayoutPosition() - getHeaderLayoutCount() + 1;
        helper.setText(R.id.kk_item_group_mine_rank_num, String.valueOf(place))
                .setText(R.id.kk_item_group_mine_rank_nickname, item.nickname)
                .setText(R.id.kk_item_group_mine_rank_contribution, String.valueOf(item.contribution));
        // A missing portrait hands the loader null instead of the bare prefix.
        String portrait = item.portrait == null || item.portrait.isEmpty() ? null : portraitPrefix + item.portrait;
        AvatarImageLoader.loadResizedAvatar(mContext, item.gender, 0, portrait,
                (ImageView) helper.getView(R.id.kk_item_group_mine_rank_user_avatar));
    }
}
