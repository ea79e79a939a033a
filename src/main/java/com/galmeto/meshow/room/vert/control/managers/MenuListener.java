package com.galmeto.meshow.room.vert.control.managers;

import com.galmeto.kkcommon.struct.RoomGameInfo;

/**
 * The room menu's entries: report, a game, minimise; and whether a game is on.
 */
public interface MenuListener {
    void onReportClick();

    void onGameClick(RoomGameInfo info);

    void onMinimizeClick();

    boolean isGameMode();
}
