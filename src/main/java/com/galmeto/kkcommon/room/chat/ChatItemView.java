/*
 * A chat-row text view whose constructors pass straight to AppCompatTextView, for creation in code
 * or from layout XML.
 */
package com.galmeto.kkcommon.room.chat;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text of a chat row; it keeps the message that it shows.
 */
public class ChatItemView extends AppCompatTextView {
    /**
     * Typed as Object with no check: getChatMessage returns whatever setChatMessage last stored,
     * or null before any call.
     */
    private Object chatMessage;

    public ChatItemView(Context context) {
        super(context);
    }

    public ChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChatMessage(Object chatMessage) {
        this.chatMessage = chatMessage;
    }

    public Object getChatMessage() {
        return chatMessage;
    }
}
