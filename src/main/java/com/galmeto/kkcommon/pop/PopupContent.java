package com.galmeto.kkcommon.pop;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * The content that a {@link PopupLayer} shows: its view, size, place, animation and background.
 * Every member has a default, so a content only overrides what differs from a full-width popup
 * that wraps its height and closes on an outside touch.
 */
public interface PopupContent {

    /** The view shown; the layer shows nothing for a content without one. */
    default View getView() {
        return null;
    }

    default int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    default int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    default int getLocationX() {
        return 0;
    }

    default int getLocationY() {
        return 0;
    }

    /** Added to the y of each touch that the layer hands to its touch handler. */
    default int getYOffset() {
        return 0;
    }

    /** 0 keeps the window's default animation. */
    default int getAnimationStyle() {
        return 0;
    }

    default Drawable getBackground() {
        return null;
    }

    default boolean isOutsideTouchable() {
        return true;
    }

    default boolean isFocusable() {
        return true;
    }

    /** Called when the layer drops the content. */
    default void release() {
    }
}
