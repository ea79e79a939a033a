package com.galmeto.meshow.room.vert.control.managers;

import com.galmeto.meshow.room.overlay.GameInfoHandler;
import com.galmeto.kkcommon.struct.RoomGameInfo;

/**
 * The room menu's entries: report, a game, minimise; and whether a game is on. The menu takes it
 * as its GameInfoHandler: a game tapped there is onGameClick, and a game on is isGameMode.
 */
public interface MenuListener extends GameInfoHandler {
    void onReportClick();

    void onGameClick(RoomGameInfo info);

    void onMinimizeClick();

    boolean isGameMode();

    @Override
    default void onGameInfo(RoomGameInfo gameInfo) {
        onGameClick(gameInfo);
    }

    @Override
    default boolean isShowing() {
        return isGameMode();
    }

    @Override
    default void reset() {
        onReportClick();
    }

    @Override
    default void dismiss2() {
        onMinimizeClick();
    }
}
