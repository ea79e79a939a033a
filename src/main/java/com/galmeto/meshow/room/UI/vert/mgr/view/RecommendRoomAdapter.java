package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.room.R;

public class RecommendRoomAdapter extends BaseQuickAdapter<RoomNode, BaseViewHolder> {
    public RecommendRoomAdapter() {
        super(R.layout.kk_room_recommend_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, RoomNode item) {
        helper.setText(R.id.room_name, item.roomName)
                .setText(R.id.follow_num, AppUtil.formatNumberShort(item.curMembers));
        ImageView imageView = helper.getView(R.id.head);
        // The placeholder shows until the small thumbnail loads.
        AvatarImageLoader.loadImageWithPlaceholder(mContext, item.roomThumb_small,
                com.galmeto.kkcommon.R.drawable.app_room_poster_bg, imageView);

        // Each bind keeps the row's frame animation playing: a running drawable continues and a
        // stopped one is started. The cast expects anim_play to hold an AnimationDrawable; a null drawable
        // is skipped.
        ImageView playAnim = helper.getView(R.id.anim_play);
        AnimationDrawable animationDrawable = (AnimationDrawable) playAnim.getDrawable();
        if (animationDrawable != null) {
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }
    }
}
