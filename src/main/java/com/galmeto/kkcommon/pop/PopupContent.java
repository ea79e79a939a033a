package com.galmeto.kkcommon.pop;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.View;

/**
 * The content that a {@link PopupLayer} shows: its view, size, place, animation and background.
 * Every member has a default, so a content only overrides what differs from a full-width popup
 * that wraps its height and closes on an outside touch. The contents name some values in more
 * than one way; each other name hands on to the one the layer reads (getWidth, getHeight,
 * getLocationX, getLocationY, getAnimationStyle), so whichever a content overrides is used.
 */
public interface PopupContent {

    /** The view shown; the layer shows nothing for a content without one. */
    default View getView() {
        return null;
    }

    default int getWidth() {
        return getPopupWidth();
    }

    default int getPopupWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    default int getHeight() {
        return getPopupHeight();
    }

    default int getPopupHeight() {
        return getPopHeight();
    }

    default int getPopHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** The most height the content takes. */
    default int getMaxPopHeight() {
        return getHeight();
    }

    default int getLocationX() {
        return getOffsetX();
    }

    default int getOffsetX() {
        return getXOffset();
    }

    default int getXOffset() {
        return 0;
    }

    default int getLocationY() {
        return getOffsetY();
    }

    default int getOffsetY() {
        return getVerticalOffset();
    }

    default int getVerticalOffset() {
        return 0;
    }

    /** Added to the y of each touch that the layer hands to its touch handler. */
    default int getYOffset() {
        return 0;
    }

    /** The gravity the content asks for; 0 leaves it to the layer. */
    default int getGravity() {
        return getPopupGravity();
    }

    default int getPopupGravity() {
        return 0;
    }

    /** 0 keeps the window's default animation. */
    default int getAnimationStyle() {
        return getAnimStyle();
    }

    default int getAnimStyle() {
        return 0;
    }

    /** A style of the content's own; 0 for none. */
    default int getPopupStyle() {
        return 0;
    }

    /** A theme for the content's window; 0 for none. */
    default int getThemeRes() {
        return 0;
    }

    default boolean isFullScreen() {
        return false;
    }

    default Drawable getBackground() {
        return null;
    }

    default boolean isOutsideTouchable() {
        return true;
    }

    default boolean isTouchable() {
        return true;
    }

    default boolean isFocusable() {
        return true;
    }

    /** Called when the layer drops the content. */
    default void release() {
    }
}
