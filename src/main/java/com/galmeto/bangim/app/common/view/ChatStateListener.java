package com.galmeto.bangim.app.common.view;

/**
 * Told when a chat closes. A chat panel reports onClosed; a listener overrides the form it
 * handles, and each form hands on to the next (onClosed, onChatStateChanged, onChatClosed,
 * onStateChanged).
 */
public interface ChatStateListener {

    /** The chat was closed; fromWeb when a web page closed it. */
    default void onClosed(boolean fromWeb) {
        onChatStateChanged(fromWeb);
    }

    /** The chat panel's state changed; keep is true when the chat stays open in a larger view. */
    default void onChatStateChanged(boolean keep) {
        onChatClosed(keep);
    }

    default void onChatClosed(boolean clearNow) {
        onStateChanged(clearNow);
    }

    /** isShow is false when the chat has closed. */
    default void onStateChanged(boolean isShow) {
    }

    /** The panel has no pending state any more and this listener may act again. */
    default void setActive(boolean active) {
    }
}
