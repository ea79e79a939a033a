/*
 * Binds each room into an official-recommendation cell with its thumbnail, name, short-form member
 * count, actor label image and a live badge. One themed background drawable is fetched in the
 * constructor and used by every cell's live badge. The play icon's frame animation runs only while
 * playState is non-zero and is stopped otherwise, so a recycled cell does not keep animating.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.util.ThemeUtils;

public class RecommendOfficialAdapter extends BaseQuickAdapter<RoomNode, BaseViewHolder> {

    private Drawable liveBackground;

    public RecommendOfficialAdapter() {
        super(R.layout.kk_item_recommend_official);
        liveBackground = ThemeUtils.getLiveBottomRightBackground();
    }

    @Override
    protected void convert(BaseViewHolder helper, RoomNode item) {
        AvatarImageLoader.loadImage(mContext, item.roomThumb_small,
                (ImageView) helper.getView(R.id.kk_recommend_official_image));
        // setGone shows the view when its flag is true and hides it as GONE otherwise. So the
        // label appears only with a non-empty label URL, and the live badge appears only when
        // playState is not 0.
        helper.setText(R.id.kk_recommend_official_name, item.roomName)
                .setGone(R.id.kk_recommend_official_label, !TextUtils.isEmpty(item.actorLabelUrl))
                .setText(R.id.kk_recommend_official_count, AppUtil.formatNumberShort(item.curMembers))
                .setGone(R.id.kk_recommend_official_live, item.playState != 0);
        View liveContainer = helper.getView(R.id.kk_recommend_official_live);
        liveContainer.setBackground(liveBackground);
        AvatarImageLoader.loadImage(mContext, item.actorLabelUrl,
                (ImageView) helper.getView(R.id.kk_recommend_official_label));

        ImageView liveAnimation = helper.getView(R.id.kk_recommend_official_play);
        // The cast requires the layout to give this ImageView an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        AnimationDrawable animation = (AnimationDrawable) liveAnimation.getDrawable();
        if (item.playState == 0) {
            if (animation.isRunning()) {
                animation.stop();
            }
        } else {
            if (!animation.isRunning()) {
                animation.start();
            }
        }
    }
}
