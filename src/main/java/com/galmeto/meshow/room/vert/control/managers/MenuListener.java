package com.galmeto.meshow.room.vert.control.managers;

import com.galmeto.meshow.room.overlay.GameInfoHandler;
import com.galmeto.kkcommon.struct.RoomGameInfo;

/**
 * The room menu's entries: report, a game, minimise; and whether a game is on. The menu and its
 * game list take it as their GameInfoHandler.
 */
public interface MenuListener extends GameInfoHandler {
    void onReportClick();

    void onGameClick(RoomGameInfo info);

    void onMinimizeClick();

    boolean isGameMode();
}
