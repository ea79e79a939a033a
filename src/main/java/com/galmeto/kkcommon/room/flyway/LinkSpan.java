package com.galmeto.kkcommon.room.flyway;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A tappable span drawn in its own colour, without an underline. Subclasses give the tap.
 */
public abstract class LinkSpan extends ClickableSpan {
    private int linkColor;
    private boolean hasColor;

    public void setLinkColor(int color) {
        linkColor = color;
        hasColor = true;
    }

    public void setColor(int color) {
        setLinkColor(color);
    }

    public void setTextColor(int color) {
        setLinkColor(color);
    }

    /** The span's own part of a tap: none; subclasses add the tap and call it first. */
    @Override
    public void onClick(@NonNull View widget) {
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(hasColor ? linkColor : ds.linkColor);
        ds.setUnderlineText(false);
    }
}
