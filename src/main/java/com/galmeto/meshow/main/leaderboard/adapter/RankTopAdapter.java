/*
 * Binds RoomNode entries into rank rows and styles each row by its layout position. Positions 1
 * and 2 get a rank icon and a decorated avatar background, drawn in one of two background views
 * depending on avatarBgType. Every other position hides both and shows its number instead. Each
 * row then shows an avatar, a name, a level image, a live indicator and a follow button. The root
 * and follow views are registered for child clicks so the hosting screen can handle them.
 */
package com.galmeto.meshow.main.leaderboard.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.AvatarBgHelper;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.LocalSettings;

public class RankTopAdapter extends BaseQuickAdapter<RoomNode, BaseViewHolder> {

    /**
     * 1 selects the richLevel image for the level badge; any other value uses actorLevel.
     */
    private int rankType = -1;
    /**
     * Values up to 1 draw into the image background view, larger values into the other background
     * view; only rows at positions 1 and 2 use it.
     */
    private int avatarBgType = -1;

    public RankTopAdapter(int  layoutResId, int rankType, int avatarBgType) {
        super(layoutResId);
        this.rankType = rankType;
        this.avatarBgType = avatarBgType;
    }

    @Override
    protected void convert(BaseViewHolder helper, RoomNode item) {
        // Every branch sets each toggled view, because a recycled holder keeps the visibility from
        // its last bind.
        if (helper.getLayoutPosition() == 1) {
            if (avatarBgType <= 1) {
                helper.getView(R.id.img_top_avatar_bg).setVisibility(View.VISIBLE);
                helper.getView(R.id.svga_image_avatar_bg).setVisibility(View.GONE);
                AvatarImageLoader.setTopHeadAvatarBg2(avatarBgType, helper.getView(R.id.img_top_avatar_bg));
            } else {
                helper.getView(R.id.img_top_avatar_bg).setVisibility(View.GONE);
                helper.getView(R.id.svga_image_avatar_bg).setVisibility(View.VISIBLE);
                AvatarBgHelper.applyAvatarBgSet2(mContext, avatarBgType, helper.getView(R.id.svga_image_avatar_bg));
            }
            helper.getView(R.id.kk_item_top_top).setVisibility(View.VISIBLE);
            helper.getView(R.id.kk_item_top_top_num).setVisibility(View.GONE);
            helper.setImageResource(R.id.kk_item_top_top, R.drawable.kk_rank_no2_88_icon);
        } else if (helper.getLayoutPosition() == 2) {
            if (avatarBgType <= 1) {
                helper.getView(R.id.img_top_avatar_bg).setVisibility(View.VISIBLE);
                helper.getView(R.id.svga_image_avatar_bg).setVisibility(View.GONE);
                AvatarImageLoader.setTopHeadAvatarBg3(avatarBgType, helper.getView(R.id.img_top_avatar_bg));
            } else {
                helper.getView(R.id.img_top_avatar_bg).setVisibility(View.GONE);
                helper.getView(R.id.svga_image_avatar_bg).setVisibility(View.VISIBLE);
                AvatarBgHelper.applyAvatarBgSet3(mContext, avatarBgType, helper.getView(R.id.svga_image_avatar_bg));
            }
            helper.getView(R.id.kk_item_top_top).setVisibility(View.VISIBLE);
            helper.getView(R.id.kk_item_top_top_num).setVisibility(View.GONE);
            helper.setImageResource(R.id.kk_item_top_top, R.drawable.kk_rank_no3_88_icon);
        } else {
            helper.getView(R.id.img_top_avatar_bg).setVisibility(View.GONE);
            helper.getView(R.id.svga_image_avatar_bg).setVisibility(View.GONE);
            helper.getView(R.id.kk_item_top_top).setVisibility(View.GONE);
            helper.getView(R.id.kk_item_top_top_num).setVisibility(View.VISIBLE);
            // The shown rank is the layout position plus one, so position 5 shows 6 and position 0
            // shows 1.
            helper.setText(R.id.kk_item_top_top_num, String.valueOf(helper.getLayoutPosition() + 1));
        }
        // The avatar is loaded resized to 54 dp converted to pixels, with the entry's sex also
        // passed to the loader.
        AvatarImageLoader.loadResizedAvatar(mContext, item.sex,
                AppUtil.dpToPx(54.0F), item.avatar, helper.getView(R.id.kk_item_top_avatar));
        helper.setText(R.id.kk_item_top_name, item.roomName);
        if (rankType == 1) {
            helper.setImageResource(R.id.kk_item_top_lv, AppUtil.getResString(item.richLevel));
        } else {
            helper.setImageResource(R.id.kk_item_top_lv, AppUtil.getResColor(item.actorLevel));
        }
        // Only rows with actorTag 1 can show the live indicator. The play image's drawable must be an
        // AnimationDrawable, or the cast throws.
        if (item.actorTag == 1) {
            // A nonzero playState shows the live badge and starts its frame animation; zero hides
            // it.
            if (item.playState != 0) {
                helper.getView(R.id.kk_item_top_isLive).setVisibility(View.VISIBLE);
                ((AnimationDrawable)((ImageView) helper.getView(R.id.kk_item_top_play_img)).getDrawable()).start();
            } else {
                helper.getView(R.id.kk_item_top_isLive).setVisibility(View.GONE);
            }
        } else {
            helper.getView(R.id.kk_item_top_isLive).setVisibility(View.GONE);
        }
        // The signed-in user's own row has no follow button; other rows show the followed or
        // follow icon according to LocalSettings.
        if (item.userId != CommonSetting.getInstance().getUserId()) {
            helper.getView(R.id.kk_item_top_follow).setVisibility(View.VISIBLE);
            if (LocalSettings.getInstance().isFollowed(item.userId)) {
                helper.setImageResource(R.id.kk_item_top_follow, R.drawable.kk_rank_followed_icon);
            } else {
                helper.setImageResource(R.id.kk_item_top_follow, R.drawable.kk_rank_follow_icon);
            }
        } else {
            helper.getView(R.id.kk_item_top_follow).setVisibility(View.GONE);
        }
        // Both views are registered so their clicks reach the adapter's OnItemChildClickListener
        // instead of a plain item click.
        helper.addOnClickListener(R.id.kk_item_top_top_rootview).addOnClickListener(R.id.kk_item_top_follow);
    }
}
