package com.galmeto.meshow.room.ui.live.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.overlay.PopupController;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the users whose gift effect is playing over the push room. Stopping the last one hands
 * the room's content back through the listener's show. The first commit starts no player, so
 * the set stays empty until a caller adds one.
 */
public class GiftPlayerManager {

    private static final String TAG = GiftPlayerManager.class.getSimpleName();

    private final PopupController listener;
    private final Set<Long> playingUsers = new HashSet<>();

    public GiftPlayerManager(Context context, View rootView, PopupController listener) {
        this.listener = listener;
    }

    public void stopPlayer(long userId) {
        if (!playingUsers.remove(userId)) {
            return;
        }
        Logger.logDebug(TAG, "stopPlayer " + userId);
        if (playingUsers.isEmpty() && listener != null) {
            listener.show();
        }
    }
}
