package com.galmeto.meshow.room.vert.control.managers;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.room.overlay.BottomLineManager;
import com.galmeto.meshow.room.overlay.RoomPlayerControl;

/**
 * The bottom bar of a vertical room: BottomLineManager under the room's names, with the room's
 * BottomBarListener answering the bar's taps.
 */
public class BottomBarManager extends BottomLineManager {

    public BottomBarManager(Context context, View root, BottomBarListener listener) {
        super(context, root, controlFor(listener));
    }

    /** For a bar whose taps go through a RoomPlayerControl of its own (the voice party's). */
    protected BottomBarManager(Context context, View root, RoomPlayerControl callback) {
        super(context, root, callback);
    }

    /** The bar's taps, as BottomLineManager calls them, handed to the room's listener. */
    public static RoomPlayerControl controlFor(BottomBarListener listener) {
        return new RoomPlayerControl() {
            // The bar's public chat button: asks first, then opens.
            @Override
            public boolean isRunning() {
                return listener.canOpenMessage();
            }

            @Override
            public void start() {
                listener.onMessageClick();
            }

            // The private chat button: onImClick checks the login itself.
            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void pause() {
                listener.onImClick();
            }

            @Override
            public void stop() {
                listener.onGiftClick();
            }

            @Override
            public void reset() {
                listener.onMenuClick();
            }

            @Override
            public void releasePlayer() {
                listener.onShareClick();
            }

            @Override
            public void setMuted(boolean firstCharge) {
                listener.onPreGiftClick(firstCharge);
            }

            @Override
            public void refresh() {
                listener.onFirstChargeShow();
            }

            @Override
            public void prepare() {
                listener.onMoreClick();
            }
        };
    }

    public void showBar() {
        showBottomLayout();
    }

    public void hideBar() {
        hideBottomLayout();
    }

    public void hideForRecord() {
        makeBottomInvisible();
    }

    public int getBarHeight() {
        return getBottomHeight();
    }

    public void setUnreadCount(int count) {
        setPrivateChatTipOffset(count);
    }

    public void setGiftPanelShown(boolean shown) {
        if (shown) {
            cancelGiftMessages();
        } else {
            scheduleGiftShake();
        }
    }
}
