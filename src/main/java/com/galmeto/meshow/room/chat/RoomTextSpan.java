package com.galmeto.meshow.room.chat;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Text of a room message built in coloured pieces.
 */
public final class RoomTextSpan {

    private RoomTextSpan() {
    }

    /** Appends pieces of text, each in its own colour, and gives the whole text. */
    public static class Builder {
        private final SpannableStringBuilder text = new SpannableStringBuilder();

        public Builder append(CharSequence piece, int color) {
            int start = text.length();
            text.append(piece);
            text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public SpannableStringBuilder build() {
            return text;
        }
    }
}
