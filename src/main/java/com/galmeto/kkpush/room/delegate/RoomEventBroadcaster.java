/*
 * Fans room-level events out to every push fragment held by the PushRoomManager singleton. Each
 * method walks the fragments with forEachRoom and forwards the event only to those that report
 * isRoomActive, so inactive fragments miss the event. onRoomInfoInited is the exception: it marks
 * every fragment as inited, active or not, and catches any exception from the activity check or
 * the callback, so the walk goes on to the other fragments.
 */
package com.galmeto.kkpush.room.delegate;

import android.content.Intent;

import com.galmeto.kkpush.room.BaseKKPushFragment;
import com.galmeto.kkpush.room.PushRoomController;
import com.galmeto.kkpush.room.PushRoomManager;

/**
 * RoomView 事件传递
 */

public abstract class RoomEventBroadcaster implements PushRoomController {

    @Override
    public void onRoomInfoInited() {
        PushRoomManager.getInstance().forEachRoom(new PushRoomManager.RoomVisitor() {
            @Override
            public void visit(int index, BaseKKPushFragment room) {
                // Set before the active check, so inactive fragments also record that the room
                // info has arrived.
                room.setRoomInited(true);
                // Exceptions are caught and discarded for each fragment separately. The other
                // events here have no such catch, so an exception from a fragment leaves visit and
                // is thrown back through forEachRoom.
                try {
                    if (room.isRoomActive()) {
                        room.onRoomInfoInited();
                    }
                } catch (Exception e){}
            }
        });
    }

    @Override
    public void onRoomUpdate() {
        PushRoomManager.getInstance().forEachRoom(new PushRoomManager.RoomVisitor() {
            @Override
            public void visit(int index, BaseKKPushFragment room) {
                if (room.isRoomActive()) {
                    room.onRoomUpdate();
                }
            }
        });
    }

    @Override
    public void onUserChanged(long userId) {
        PushRoomManager.getInstance().forEachRoom(new PushRoomManager.RoomVisitor() {
            @Override
            public void visit(int index, BaseKKPushFragment room) {
                if (room.isRoomActive()) {
                    // userId is captured by the anonymous visitor, and every active fragment
                    // receives the same value.
                    room.onUserChanged(userId);
                }
            }
        });
    }

    @Override
    public void onRoomClose() {
        PushRoomManager.getInstance().forEachRoom(new PushRoomManager.RoomVisitor() {
            @Override
            public void visit(int index, BaseKKPushFragment room) {
                if (room.isRoomActive()) {
                    room.onRoomClose();
                }
            }
        });
    }



    @Override
    public void onSocketConnecting() {
        PushRoomManager.getInstance().forEachRoom(new PushRoomManager.RoomVisitor() {
            @Override
            public void visit(int index, BaseKKPushFragment room) {
                if (room.isRoomActive()) {
                    room.onSocketConnecting();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        PushRoomManager.getInstance().forEachRoom(new PushRoomManager.RoomVisitor() {
            @Override
            public void visit(int index, BaseKKPushFragment room) {
                if (room.isRoomActive()) {
                    // Every active fragment receives the same Intent instance, and data is passed
                    // on even when it is null.
                    room.onActivityResult(requestCode,resultCode,data);
                }

            }
        });
    }

    @Override
    public void onNewIntent(Intent data , boolean isBackground) {
        PushRoomManager.getInstance().forEachRoom(new PushRoomManager.RoomVisitor() {
            @Override
            public void visit(int index, BaseKKPushFragment room) {
                if (room.isRoomActive()) {
                    // isBackground is passed through unchanged to each active fragment.
                    room.onNewIntent(data , isBackground);
                }
            }
        });
    }
}
