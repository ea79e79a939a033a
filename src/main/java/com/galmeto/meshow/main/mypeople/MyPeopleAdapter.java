/*
 * Binds each RoomNode to a list row: the avatar with an optional border, room name, level icons, a
 * friend badge and a rank flag. Actor rows (actorTag 1) show either a live marker with the
 * audience count and a running play animation, or the last broadcast time. Other rows hide all of
 * these and stop the animation. Only the row root registers a child click, which MyPeopleFragment
 * handles.
 */
package com.galmeto.meshow.main.mypeople;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.CommonAvatarView;
import com.galmeto.kkcommon.widget.ShimmerLayout;
import com.galmeto.meshow.room.util.RoomTextUtil;

public class MyPeopleAdapter extends BaseQuickAdapter<RoomNode, BaseViewHolder> {
    /**
     * Reassigned on each actor-row bind, so it points only to the drawable of the most recently
     * bound actor row, not to every row.
     */
    private AnimationDrawable playAnimation;

    public MyPeopleAdapter(int layoutRes) {
        super(R.layout.kk_item_my_people);
    }

    @Override
    protected void convert(BaseViewHolder helper, RoomNode item) {
        ((CommonAvatarView) helper.getView(R.id.kk_item_my_people_avatar)).setAvatarUrl(item.sex, item.avatar);
        // The border is applied only when a large border URL is present.
        if (!TextUtils.isEmpty(item.largeAvatarBorder))
            ((CommonAvatarView) helper.getView(R.id.kk_item_my_people_avatar)).setAvatarBg(item.sex,item.avatarBorderType, item.largeAvatarBorder);
        helper.setText(R.id.kk_item_my_people_name, item.roomName)
                .addOnClickListener(R.id.kk_item_my_people_rootview);

        // Only actorTag 1 counts as an actor. Any other value takes the non-actor branch, which
        // hides the level icon, live marker and time text.
        if (item.actorTag == 1) {
            playAnimation = (AnimationDrawable) ((ImageView) helper.getView(R.id.kk_item_my_people_play_img)).getDrawable();
            helper.getView(R.id.kk_item_my_people_alv).setVisibility(View.VISIBLE);
            helper.setImageResource(R.id.kk_item_my_people_alv, AppUtil.getActorLevelIcon(item.actorLevel));
            // Any nonzero playState counts as live. The offline branch stops the animation because
            // the row view may be recycled from a live room.
            if (item.playState != 0) {
                helper.getView(R.id.kk_item_my_people_isLive).setVisibility(View.VISIBLE);
                // curMembers is converted to a string and inserted into the online-count format
                // string, for example 25 gives that string filled with "25".
                helper.setText(R.id.kk_item_my_people_time, mContext.getString(R.string.online_count_num, String.valueOf(item.curMembers)));
                playAnimation.start();
            } else {
                playAnimation.stop();
                helper.getView(R.id.kk_item_my_people_isLive).setVisibility(View.GONE);
                // The last broadcast time is first formatted from liveendtime, then placed into
                // the last-play-time format string.
                helper.setText(R.id.kk_item_my_people_time, ResourceUtil.formatString(R.string.last_play_time, RoomTextUtil.formatLastLiveTime(mContext, item.liveendtime)));
            }
        } else {
            helper.getView(R.id.kk_item_my_people_alv).setVisibility(View.GONE);
            ((AnimationDrawable) ((ImageView) helper.getView(R.id.kk_item_my_people_play_img)).getDrawable()).stop();
            helper.getView(R.id.kk_item_my_people_isLive).setVisibility(View.GONE);
            helper.setText(R.id.kk_item_my_people_time, "");
        }
        helper.setImageResource(R.id.kk_item_my_people_rlv, AppUtil.getRichLevelIcon(item.richLevel));
        // setGone shows the view when its second argument is true, so the friend icon is visible
        // only when isFriend equals 1.
        helper.setGone(R.id.kk_item_friends_icon, item.isFriend == 1);

        //rank flag
        ShimmerLayout shimmerLayout = helper.getView(R.id.shimmerLayout);
        // The shimmer stops first so a recycled row that showed a type-3 flag does not keep
        // animating. Only rankImgType 3 starts it again.
        shimmerLayout.stopShimmerAnimation();
        if (TextUtils.isEmpty(item.rankImg)) {
            shimmerLayout.setVisibility(View.GONE);
        } else {
            shimmerLayout.setVisibility(View.VISIBLE);
            AvatarImageLoader.loadImage(mContext, item.rankImg, (ImageView) helper.getView(R.id.img_rank_flag));
            if (item.rankImgType == 3) {
                shimmerLayout.startShimmerAnimation();
            }
        }
    }
}
