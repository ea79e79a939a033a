package com.galmeto.kkcommon.room.chat;

import android.view.View;
import android.widget.TextView;

/**
 * The views of a chat message row: its text, its notice line and its header.
 */
public class MessageViewHolder {
    public TextView messageView;
    public TextView noticeView;
    public View headerView;
}
