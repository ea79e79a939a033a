package com.galmeto.meshow.room.overlay;

import com.galmeto.kkcommon.struct.RoomGameInfo;

/**
 * Forwards reset, onGameInfo and isShowing to delegate, which must be non-null. Subclasses must
 * still implement dismiss2.
 */
public abstract class GameInfoDelegate implements GameInfoHandler {
    GameInfoHandler delegate;

    public GameInfoDelegate(GameInfoHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void reset() {
        this.delegate.reset();
    }

    @Override
    public void onGameInfo(RoomGameInfo gameInfo) {
        this.delegate.onGameInfo(gameInfo);
    }

    @Override
    public boolean isShowing() {
        return this.delegate.isShowing();
    }
}
