package com.galmeto.kkcommon.room;

import com.galmeto.kkcommon.sns.message.SocketManager;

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

    /** Stops the room's socket whatever its state and opens it again at the same address. */
    default void forceReConnectSocket() {
        SocketManager.getInstance().reconnect(false);
    }
}
