package com.galmeto.meshow.room.overlay;

import com.galmeto.kkcommon.struct.RoomGameInfo;

/**
 * Forwards reset, onGameInfo, isShowing and the share, game, more and game-showing calls to
 * delegate, which must be non-null. Subclasses must still implement dismissPopups.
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

    @Override
    public void onShareClick() {
        this.delegate.onShareClick();
    }

    @Override
    public void onGameClick(RoomGameInfo gameInfo) {
        this.delegate.onGameClick(gameInfo);
    }

    @Override
    public void onMoreClick() {
        this.delegate.onMoreClick();
    }

    @Override
    public boolean isGameShowing() {
        return this.delegate.isGameShowing();
    }
}
