/*
 * Callbacks for overlay show, hide, close, dismiss, room jump and integer state changes.
 */
package com.galmeto.meshow.room.overlay;

public interface RoomStateListener {
        void onShow();
        void onHide();
        void onClose();
        void onDismiss();
        void onRoomJump(long roomId);
        void onStateChange(int state);
}
