package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.meshow.room.fansrank.FansRankPopup;
import com.galmeto.meshow.room.overlay.RoomStateListener;

/**
 * The room's rank lists, opened from the top overlay's rank entry: the fans rank pages for the
 * room being watched (AppEnvironment.liveRoomId), whose rows jump through the listener.
 */
public class RankListPopup extends FansRankPopup {

    public RankListPopup(Context context, RoomStateListener listener) {
        super(context, listener);
    }

    @Override
    public void show(View parent) {
        showForRoom(parent, AppEnvironment.liveRoomId);
    }
}
