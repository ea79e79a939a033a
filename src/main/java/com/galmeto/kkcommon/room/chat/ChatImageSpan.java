package com.galmeto.kkcommon.room.chat;

import android.graphics.drawable.Drawable;

/**
 * The centred image span under the name that the level-up message uses.
 */
public class ChatImageSpan extends CenteredImageSpan {
    public ChatImageSpan(Drawable drawable) {
        super(drawable);
    }
}
