package com.galmeto.kkcommon.pop;

/**
 * What a room reads back from its popup holder: whether a popup shows, and which content.
 * {@link PopupLayer} is the one that implements it.
 */
public interface PopupWindowManager {

    boolean isShowing();

    void dismiss();

    PopupContent getContent();
}
