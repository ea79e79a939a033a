package com.galmeto.meshow.room.chat;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A tappable part of a chat row's text, drawn as a link. Subclasses give the tap and call the
 * span's own part (none) first.
 */
public abstract class ChatClickSpan extends ClickableSpan {
    @Override
    public void onClick(@NonNull View widget) {
    }
}
