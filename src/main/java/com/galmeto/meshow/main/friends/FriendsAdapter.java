/*
 * Binds each FriendInfoBean to a friend-list row: name, live marker, rich and actor level badges,
 * a status line, a rank flag and an avatar with its border. liveType decides the row's state. Zero
 * means offline, which shows the last broadcast time and stops the voice animation. Any other
 * value means live, which shows the viewer count and runs that animation. Because rows are
 * recycled, each branch sets both states of every animated view rather than only the one it turns
 * on.
 */
package com.galmeto.meshow.main.friends;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.FriendInfoBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.widget.CommonAvatarView;
import com.galmeto.kkcommon.widget.ShimmerLayout;
import com.galmeto.meshow.room.util.RoomTextUtil;

public class FriendsAdapter extends BaseQuickAdapter<FriendInfoBean, BaseViewHolder> {

    public FriendsAdapter(int listType) {
        super(R.layout.kk_item_friend_list);
    }

    /**
     * setGone shows the view when its flag is true, so the live marker appears for any nonzero
     * liveType. The level badges are drawables resolved through AppUtil from the numeric rich and
     * actor levels.
     */
    @Override
    protected void convert(BaseViewHolder holder, FriendInfoBean item) {
        // 名字
        holder.setText(R.id.kk_item_friends_name, item.nickname);
        // 直播房
        holder.setGone(R.id.kk_item_friends_isLive, item.liveType != 0);
        // 等级信息
        holder.setImageDrawable(R.id.kk_item_friends_rlv, ResourceUtil.getDrawable(AppUtil.getResString(item.richLevel)))
                .setImageDrawable(R.id.kk_item_friends_alv, ResourceUtil.getDrawable(AppUtil.getResColor(item.actorLevel)));

        // 离线状态
        if (item.liveType == 0) {
            // 离线状态显示最后开播时间
            holder.setText(R.id.kk_item_friends_time,
                    ResourceUtil.formatString(R.string.last_play_time, RoomTextUtil.formatLastLiveTime(mContext,
                            item.liveendtime)));
            // The play image's drawable must be an AnimationDrawable or this cast throws. Stopping
            // it here keeps a recycled row that was live from still animating.
            ImageView voiceView = holder.getView(R.id.kk_item_friend_play_img);
            ((AnimationDrawable) voiceView.getDrawable()).stop();
        } else {
            // 直播状态显示观看人数
            holder.setText(R.id.kk_item_friends_time,
                    mContext.getString(R.string.online_count_num, AppUtil.formatNumberShort(item.onlineCount)));
            ImageView voiceView = holder.getView(R.id.kk_item_friend_play_img);
            ((AnimationDrawable) voiceView.getDrawable()).start();
        }
        // A null or empty rankImg hides the rank flag. Otherwise the image is loaded and only
        // rankImgType 3 shimmers. Other types are stopped so that a recycled row drops an earlier
        // shimmer.
        ShimmerLayout shimmerLayout = holder.getView(R.id.shimmerLayout);
        if (TextUtils.isEmpty(item.rankImg)) {
            shimmerLayout.setVisibility(View.GONE);
        } else {
            shimmerLayout.setVisibility(View.VISIBLE);
            AvatarImageLoader.loadImage(mContext, item.rankImg, (ImageView) holder.getView(R.id.img_rank_flag));
            if (item.rankImgType == 3) {
                shimmerLayout.startShimmerAnimation();
            } else {
                shimmerLayout.stopShimmerAnimation();
            }
        }

        ((CommonAvatarView) holder.getView(R.id.kk_item_friends_avatar)).setAvatarWithWide(item.gender, AppUtil.dpToPx(50f), item.portrait);
        ((CommonAvatarView) holder.getView(R.id.kk_item_friends_avatar)).setAvatarBg(item.gender, item.avatarBorderType, item.largeAvatarBorder);
    }

}
