package com.galmeto.meshow.room.overlay;

import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.meshow.struct.UserInfo;

/**
 * Game room listener base; subclasses supply start, game-info and stop handling.
 */
public abstract class GameRoomHandler extends DelegatingRoomListener {

    public GameRoomHandler(RoomPanelCallback2 callback) {
        super(callback);
    }

    public abstract void onStart();

    public abstract void onGameInfo(RoomGameInfo roomGameInfo);

    public abstract void onStop();

    /** Opens the inbox, as the bottom bar's private chat entry does. */
    public void openInbox() {
        isPanelShowing();
    }

    /**
     * Opens the room's chat input, as the bottom bar's public chat entry does; its line goes to the
     * whole room, so the user is not read.
     */
    public void openChat(UserInfo user) {
        isTouchInside(null);
    }

    /** The bottom bar's mute area was tapped. */
    public abstract void onMuteToggle();

    /** The bottom bar's gift area was tapped. */
    public abstract void onRefresh();

}
