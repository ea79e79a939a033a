package com.galmeto.meshow.room.fragment.manager.impl;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.galmeto.meshow.room.overlay.RoomStateListener;

/**
 * The gift board of a landscape room (roomId, roomType) and the room's listener for it. The rank
 * rooms write its title.
 */
public class GiftBoard extends BaseRoomView {

    protected final Context context;
    protected final View rootView;
    protected final long roomId;
    protected final int roomType;
    protected final RoomStateListener listener;
    /** The board's title line; the rank rooms set it to a fixed title or to the latest count. */
    public TextView titleText;

    public GiftBoard(Context context, View rootView, long roomId, int roomType, RoomStateListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.roomId = roomId;
        this.roomType = roomType;
        this.listener = listener;
        titleText = (TextView) rootView.findViewById(R.id.kk_title_text);
    }

    /** Shows count on the title line, on the main thread. */
    public void refreshTitle(long count) {
        runOnMainThread(() -> titleText.setText(String.valueOf(count)));
    }
}
