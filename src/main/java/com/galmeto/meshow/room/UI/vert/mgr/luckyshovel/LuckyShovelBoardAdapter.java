/*
 * Binds one win entry to a board row: avatar, level badge, nickname, reward icon, reward count and
 * reward worth.
 */
package com.galmeto.meshow.room.UI.vert.mgr.luckyshovel;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.okhttp.bean.LuckyWinInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

public class LuckyShovelBoardAdapter extends BaseQuickAdapter<LuckyWinInfo, BaseViewHolder> {

    public LuckyShovelBoardAdapter() {
        super(R.layout.kk_lucky_shovel_board_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, LuckyWinInfo item) {
        AvatarImageLoader.loadResizedAvatar(AppUtil.getAppContext(), item.gender, AppUtil.dpToPx(24.0F), item.portrait, (ImageView) helper.getView(R.id.lucky_board_item_head_img));
        helper.setImageResource(R.id.lucky_board_item_lv_img, ResourceUtil.getLevelIconRes(item.level))
                .setText(R.id.lucky_board_item_nick_name_tv, TextUtils.isEmpty(item.nickname) ? "" : item.nickname);
        AvatarImageLoader.loadImageSized(AppUtil.getAppContext(), item.rewardIcon, AppUtil.dpToPx(30.0F), AppUtil.dpToPx(30.0F) ,(ImageView) helper.getView(R.id.lucky_board_item_gift_icon));
        helper.setText(R.id.lucky_board_item_gift_count_tv, "x" + item.count)
                .setText(R.id.lucky_board_item_beans_tv, AppUtil.formatCountK(item.rewardWorth));
    }
}
