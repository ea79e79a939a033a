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
        super(context, root, listener);
    }

    /** For a bar whose taps go through a RoomPlayerControl of its own (the voice party's). */
    protected BottomBarManager(Context context, View root, RoomPlayerControl callback) {
        super(context, root, callback);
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
