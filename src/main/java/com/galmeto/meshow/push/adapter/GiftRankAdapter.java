/*
 * Binds gift ranking entries to rows of the kk_item_finish_rank layout. Ranks 1 to 3 show a medal
 * drawable, and higher ranks show the rank number as text. Avatar and IM clicks are passed to the
 * adapter's item-child click listener, and avatar URLs are built from a base set by the caller.
 */
package com.galmeto.meshow.push.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.okhttp.bean.LiveStatBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.push.R;

public class GiftRankAdapter extends BaseQuickAdapter<LiveStatBean.GiftRank, BaseViewHolder> {

    /**
     * This is the prefix joined to each entry's portrait path. It should be set through
     * setAvatarBaseUrl before rows are bound.
     */
    private String avatarBaseUrl;

    public GiftRankAdapter() {
        super(R.layout.kk_item_finish_rank);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, LiveStatBean.GiftRank data) {

        // With setGone's visible flag, the medal image shows for ranks below 4 and the number text
        // shows for ranks above 3. The first-send marker, and the theme color on the name, apply
        // only when isFirstSend is 1.
        helper.setImageResource(R.id.kk_finish_rank_image, getRankDrawable(data.rank))
                .setText(R.id.kk_finish_rank_text, String.valueOf(data.rank))
                .setGone(R.id.kk_finish_rank_image, data.rank < 4)
                .setGone(R.id.kk_finish_rank_text, data.rank > 3)
                .setGone(R.id.kk_finish_rank_first, data.isFirstSend == 1)
                .setTextColor(R.id.kk_finish_rank_name, data.isFirstSend == 1 ? ResourceUtil.getColor(R.color.kk_color_theme) : ResourceUtil.getColor(R.color.kk_white))
                .setText(R.id.kk_finish_rank_name, data.nickname)
                .setImageResource(R.id.kk_finish_rank_rlv, AppUtil.getResString(data.level))
                .setText(R.id.kk_finish_rank_gem, AppUtil.formatCountK(data.score))
                .addOnClickListener(R.id.kk_finish_rank_avatar)
                .addOnClickListener(R.id.kk_finish_rank_im);
        // The avatar is loaded at 44 dp from avatarBaseUrl followed by the portrait path.
        AvatarImageLoader.loadSizedAvatar(mContext, AppUtil.dpToPx(44.0F), avatarBaseUrl + data.portrait, (ImageView) helper.getView(R.id.kk_finish_rank_avatar));
    }

    /**
     * 获取排行榜序号icon
     */
    public int getRankDrawable(int Rank) {
        // Ranks 1 to 3 map to their medal drawables. Every other rank returns 0, meaning no
        // resource, and convert hides the image for ranks above 3.
        int resId = 0;

        switch (Rank) {
            case 1:
                resId = R.drawable.kk_pk_season_rank_num_1;
                break;
            case 2:
                resId = R.drawable.kk_pk_season_rank_num_2;
                break;
            case 3:
                resId = R.drawable.kk_pk_season_rank_num_3;
                break;
            default:

                break;
        }

        return resId;
    }


    /**
     * This stores the base that convert joins to each portrait path. Rows that are already bound
     * keep their old URL until they are bound again.
     */
    public void setAvatarBaseUrl(String baseUrl) {
        avatarBaseUrl = baseUrl;
    }
}
