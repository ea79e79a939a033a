/*
 * Adapter for rank rows that inflates the shovel-use item layout and binds only each entry's
 * avatar into the row's head image. The avatar is loaded resized to 22dp, with the entry's gender
 * passed to the loader.
 */
package com.galmeto.meshow.room.UI.vert.mgr.luckyshovel;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.okhttp.bean.LuckyRankInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.room.R;

public class LuckyShovelRankAdapter extends BaseQuickAdapter<LuckyRankInfo, BaseViewHolder> {

    public LuckyShovelRankAdapter() {
        super(R.layout.kk_shove_use_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, LuckyRankInfo data) {
        AvatarImageLoader.loadResizedAvatar(AppUtil.getAppContext(), data.gender, AppUtil.dpToPx(22f), data.portrait, baseViewHolder.getView(R.id.shovel_use_item_head_cimg));
    }
}
