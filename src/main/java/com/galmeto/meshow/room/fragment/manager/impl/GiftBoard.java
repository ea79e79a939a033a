package com.galmeto.meshow.room.fragment.manager.impl;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.galmeto.meshow.room.overlay.RoomStateListener;

/**
 * The gift board of a landscape room (roomId, roomType) and the room's listener for it. Nothing in
 * the first commit calls it after it is made.
 */
public class GiftBoard extends BaseRoomView {

    protected final Context context;
    protected final View rootView;
    protected final long roomId;
    protected final int roomType;
    protected final RoomStateListener listener;

    public GiftBoard(Context context, View rootView, long roomId, int roomType, RoomStateListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.roomId = roomId;
        this.roomType = roomType;
        this.listener = listener;
    }
}
