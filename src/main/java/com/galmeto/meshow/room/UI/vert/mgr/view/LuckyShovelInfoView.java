/*
 * Room header variant that keeps the base avatar and online count but shows a fixed room title and
 * keeps the follow button hidden. bindViews removes the name, avatar and online click listeners
 * the base class set, leaving only the follow listener.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.RoomPanelCallback;

public class LuckyShovelInfoView extends BaseRoomInfoView {
    @Override
    public void setRoomInfo(LiveRoomInfo roomInfo) {
        // The code below also runs when roomInfo is null, since the base method's early return
        // only leaves the base method. The title and hidden follow button are applied either way.
        super.setRoomInfo(roomInfo);
        followView.setVisibility(View.GONE);
        nameView.setText(AppUtil.getResStringApp(R.string.kk_lucky_shovel_room_title));
    }

    @Override
    public void bindViews(Context context, View rootView, RoomPanelCallback listener) {
        super.bindViews(context, rootView, listener);

        onlineInfoView.setOnClickListener(null);
        avatarView.setOnClickListener(null);
        nameView.setOnClickListener(null);
    }

    @Override
    public void showFollow() {
        followView.setVisibility(View.GONE);
    }
}
