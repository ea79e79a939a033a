package com.galmeto.kkcommon.room.chat;

import android.view.View;
import android.widget.TextView;

/**
 * The views of a room message row: its text and the view behind it.
 */
public class RoomMessageViewHolder {
    public TextView messageView;
    public View backgroundView;
}
