package com.galmeto.meshow.room.overlay;

import com.galmeto.kkcommon.struct.RoomGameInfo;

/**
 * Contract for a room game info view. dismissPopups is a separate hide call from reset.
 */
public interface GameInfoHandler {
    public void reset();

    public void onGameInfo(RoomGameInfo gameInfo);

    public boolean isShowing();

    public void dismissPopups();

    /** The share control of the room's game info. */
    public void onShareClick();

    /** A game picked in the room's game info. */
    public void onGameClick(RoomGameInfo gameInfo);

    /** The more control of the room's game info. */
    public void onMoreClick();

    /** Whether a game of the room is on screen. */
    public boolean isGameShowing();
}
