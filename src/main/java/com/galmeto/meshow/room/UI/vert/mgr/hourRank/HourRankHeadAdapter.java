/*
 * Binds each HourTopRankInfo item to one avatar in the collapsed entrance's row. It loads the
 * portrait, sized by gender and 18dp, into close_head_item_cimg.
 */
package com.galmeto.meshow.room.UI.vert.mgr.hourRank;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.okhttp.bean.HourTopRankInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.room.R;

/**
 * 小时榜榜头适配器
 */
public class HourRankHeadAdapter extends BaseQuickAdapter<HourTopRankInfo, BaseViewHolder> {
    public HourRankHeadAdapter() {
        super( R.layout.kk_hour_rank_close_head_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, HourTopRankInfo item) {
        // The dp size is converted on each bind, and the application context keeps the load
        // independent of the RecyclerView's context.
        int avatarSize = AppUtil.dpToPx(18f);
        AvatarImageLoader.loadResizedAvatar(AppUtil.getAppContext(), item.gender, avatarSize,
                item.portrait,
                (ImageView) helper.getView(R.id.close_head_item_cimg));
    }
}
