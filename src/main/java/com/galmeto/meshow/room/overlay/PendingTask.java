/*
 * Runnable that tells the owning RoomErrorHandler's room to reload when run.
 */
package com.galmeto.meshow.room.overlay;

class PendingTask implements Runnable {
    final RoomErrorHandler owner;

    PendingTask(RoomErrorHandler roomErrorHandler) {
        owner = roomErrorHandler;
    }

    @Override
    public void run() {
        owner.room.onRoomReload();
    }
}
