package com.galmeto.meshow.room.overlay;

import com.galmeto.kkcommon.struct.RoomGameInfo;

/**
 * Contract for a room game info view. dismiss2 is a separate hide call from reset.
 */
public interface GameInfoHandler {
    public void reset();

    public void onGameInfo(RoomGameInfo gameInfo);

    public boolean isShowing();

    public void dismiss2();
}
