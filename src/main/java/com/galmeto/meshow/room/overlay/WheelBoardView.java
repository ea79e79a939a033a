package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.struct.WheelPanResult;
import com.galmeto.meshow.struct.WheelPanStatus;

/**
 * The board of the room's wheel game: shown while a game is open (with the game's status, the
 * user's balance and the last result), hidden when the game closes or its float is up. The
 * player's actions go to the WheelBoardListener.
 */
public class WheelBoardView {

    public interface WheelBoardListener {
        void onError(String message);

        void onPrice(long price);

        void onMinimize();

        void onStatusChanged();

        void onCloseFloat();

        void onGameOver(long winGold, long goodTypes, int stars);

        void onUserInfo(long userId);

        void onRecharge();

        void onJoin(long userId);

        void onShowRule();
    }

    private final Context context;
    private View boardView;
    private WheelBoardListener listener;
    private WheelPanStatus status;
    private WheelPanResult result;
    private long balance;

    public WheelBoardView(Context context, View boardView) {
        this.context = context;
        this.boardView = boardView;
    }

    public void setListener(WheelBoardListener listener) {
        this.listener = listener;
    }

    /**
     * A new status of the game (null keeps the last one). The board shows unless the float
     * stands in for it; the listener hears of the change.
     */
    public void updateStatus(WheelPanStatus status, boolean floatShowing) {
        if (status != null) {
            this.status = status;
        }
        if (boardView != null) {
            boardView.setVisibility(floatShowing ? View.GONE : View.VISIBLE);
        }
        if (listener != null) {
            listener.onStatusChanged();
        }
    }

    public void updateBalance(long balance) {
        this.balance = balance;
    }

    public void showResult(WheelPanResult result) {
        this.result = result;
        if (boardView != null) {
            boardView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (boardView != null) {
            boardView.setVisibility(View.GONE);
        }
    }

    public void release() {
        listener = null;
        status = null;
        result = null;
        boardView = null;
    }
}
