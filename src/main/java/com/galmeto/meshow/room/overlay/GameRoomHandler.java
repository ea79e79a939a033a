package com.galmeto.meshow.room.overlay;

import com.galmeto.kkcommon.struct.RoomGameInfo;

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

}
