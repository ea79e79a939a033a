/*
 * Receives a room member from RoomDataCache and posts a PostResultCallbackTask to the fragment
 * handler, so the profile card is shown from the handler rather than inside the cache callback.
 */
package com.galmeto.meshow.room.adapter;

import com.galmeto.kkcommon.room.RoomDataCache;
import com.galmeto.kkcommon.struct.RoomMember;

class RoomMemberCallback implements RoomDataCache.ResultCallback2 {
    final AbstractVertRoomFragment fragment;
    final boolean openDetail;

    RoomMemberCallback(AbstractVertRoomFragment context, boolean openDetail) {
        this.fragment = context;
        this.openDetail = openDetail;
    }

    @Override
    public void onResult(RoomMember info) {
        fragment.handler.post(new PostResultCallbackTask(this, info));
    }
}
