/*
 * Pending action that starts the push on the given room only if its socket is connected when
 * execute runs; otherwise it does nothing and is not retried here.
 */
package com.galmeto.kkpush.room;

import com.galmeto.kkcommon.util.Logger;

class StartPushCallback implements BaseKKPushRoom.PendingAction {
    final BaseKKPushRoom room;

    StartPushCallback(BaseKKPushRoom baseMeshowRoom) {
        room = baseMeshowRoom;
    }

    @Override
    public void execute() {
        if (room.isSocketConnected()) {
            Logger.logDebug(BaseKKPushRoom.TAG, "BaseKKPushRoom *** changePushMode 3 *** runAfterGetPushUrl callStartPush " );
            room.callStartPush();
        }
    }
}
