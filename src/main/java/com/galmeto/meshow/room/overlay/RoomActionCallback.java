package com.galmeto.meshow.room.overlay;

/**
 * What RoomErrorHandler asks of its room when the server turns the user away. The room
 * implements leave, refresh and the login check; the handler's calls hand on to them.
 */
public interface RoomActionCallback {
    void onExit();

    void onRefresh();

    void onLoginCheck();

    /** The user must sign in to stay. */
    default void onNotLoggedIn() {
        onLoginCheck();
    }

    /** The server put the user out of the room. */
    default void onForceOut() {
        onExit();
    }

    /** An error with no message to show: the room is loaded again. */
    default void onSilentError() {
        onRefresh();
    }
}
