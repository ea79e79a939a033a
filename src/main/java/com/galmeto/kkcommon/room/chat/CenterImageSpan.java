package com.galmeto.kkcommon.room.chat;

import android.graphics.drawable.Drawable;

/**
 * The centred image span under the name that the VIP icon message uses.
 */
public class CenterImageSpan extends CenteredImageSpan {
    public CenterImageSpan(Drawable drawable) {
        super(drawable);
    }
}
