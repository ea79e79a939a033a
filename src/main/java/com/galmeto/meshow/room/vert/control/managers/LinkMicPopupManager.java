package com.galmeto.meshow.room.vert.control.managers;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.meshow.room.overlay.RoomPopupManager;
import com.galmeto.meshow.room.overlay.RoomStateListener;
import com.galmeto.meshow.struct.UserInfo;

/**
 * The popups of a link-mic room (room source 30): those of any room, and the user linked on the
 * mic, whom a screen report names.
 */
public class LinkMicPopupManager extends RoomPopupManager {
    private UserInfo linkUser;

    public LinkMicPopupManager(View anchorView, Context context, RoomStateListener listener, BaseRoomFragment roomManager) {
        super(anchorView, context, listener, roomManager);
    }

    public UserInfo getLinkUser() {
        return linkUser;
    }
}
