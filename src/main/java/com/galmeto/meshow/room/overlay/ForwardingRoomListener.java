package com.galmeto.meshow.room.overlay;

import com.galmeto.kkcommon.struct.RoomGameInfo;

/**
 * Passes every player call to the delegate given at construction. With a null delegate each call
 * does nothing, and isRunning and isReady return false. Subclasses add onShow, onGameSelected,
 * onHide, and the voice party's sync-seat (the guest's mic) and emoji controls.
 */
public abstract class ForwardingRoomListener implements RoomPlayerControl {
    private RoomPlayerControl delegate;

    public ForwardingRoomListener(RoomPlayerControl reference) {
        this.delegate = reference;
    }

    public abstract void onShow();

    public abstract void onGameSelected(RoomGameInfo gameInfo);

    public abstract void onHide();

    public abstract void onSyncSeatClick();

    public abstract void onEmojiClick();

    @Override
    public void prepare() {
        if (delegate != null) delegate.prepare();
    }

    @Override
    public void start() {
        if (delegate != null) delegate.start();
    }

    @Override
    public void pause() {
        if (delegate != null) {
            delegate.pause();
        }
    }

    @Override
    public void stop() {
        if (delegate != null) {
            delegate.stop();
        }
    }

    @Override
    public void reset() {
        if (delegate != null) {
            delegate.reset();
        }
    }

    @Override
    public boolean isRunning() {
        return delegate != null && delegate.isRunning();
    }

    @Override
    public boolean isReady() {
        return delegate != null && delegate.isReady();
    }

    @Override
    public void releasePlayer() {
        if (delegate != null) delegate.releasePlayer();
    }

    @Override
    public void refresh() {
        if (delegate != null) delegate.refresh();
    }

    @Override
    public void setMuted(boolean mute) {
        if (delegate != null) delegate.setMuted(mute);
    }

    @Override
    public boolean canPublicChat() {
        return delegate != null && delegate.canPublicChat();
    }

    @Override
    public void showPublicChat() {
        if (delegate != null) delegate.showPublicChat();
    }

    @Override
    public boolean canPrivateChat() {
        return delegate != null && delegate.canPrivateChat();
    }

    @Override
    public void showPrivateChat() {
        if (delegate != null) delegate.showPrivateChat();
    }

    @Override
    public void showGiftPanel() {
        if (delegate != null) delegate.showGiftPanel();
    }

    @Override
    public void showGame() {
        if (delegate != null) delegate.showGame();
    }

    @Override
    public void share() {
        if (delegate != null) delegate.share();
    }

    @Override
    public void onFirstChargeClick(boolean firstChargeEnabled) {
        if (delegate != null) delegate.onFirstChargeClick(firstChargeEnabled);
    }

    @Override
    public void showFirstChargePop() {
        if (delegate != null) delegate.showFirstChargePop();
    }

    @Override
    public void showRechargeDialog() {
        if (delegate != null) delegate.showRechargeDialog();
    }

    /**
     * The inbox is the private chat: it opens as the bottom line's private chat button opens it,
     * when that may open.
     */
    public void showInbox() {
        if (canPrivateChat()) {
            showPrivateChat();
        }
    }

}
