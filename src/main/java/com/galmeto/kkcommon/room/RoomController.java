package com.galmeto.kkcommon.room;

/**
 * Lifecycle and message entry points driven by room fragments; refreshRoomData sends its requests
 * through onMessage.
 */
public interface RoomController extends RoomContext {
    void onStart();

    void onStop();

    void onMessage(String content);

    void onError(int code, String msg);

    void onResume();

    void onDestroy();
}
