/*
 * Base class that implements RoomPanelCallback2 by forwarding every interface method unchanged to
 * a wrapped instance and returning its results for the query methods. Subclasses extend it to
 * intercept selected calls while the rest pass through. They must also implement canHandle, which
 * is declared here and never forwarded.
 */
package com.galmeto.meshow.room.overlay;

import android.view.View;

import com.galmeto.kkcommon.struct.EmoticonInfo;

/**
 * Forwards all calls to a wrapped {@link RoomPanelCallback2}.
 */
public abstract class DelegatingRoomListener implements RoomPanelCallback2 {
    /**
     * Package-private field set by the constructor; every forwarded call dereferences it without a
     * null check, so it must be non-null before any call.
     */
    RoomPanelCallback2 delegate;

    public DelegatingRoomListener(RoomPanelCallback2 listener) {
        this.delegate = listener;
    }

    @Override
    public void clearState() {
        delegate.clearState();
    }

    @Override
    public void bindRoomData(EmoticonInfo mBinder) {
        delegate.bindRoomData(mBinder);
    }

    @Override
    public void showPanel() {
        delegate.showPanel();
    }

    @Override
    public boolean isPanelShowing() {
        return delegate.isPanelShowing();
    }

    @Override
    public void refreshPanel() {
        delegate.refreshPanel();
    }

    @Override
    public void updateCount(long count, int typeCount) {
        delegate.updateCount(count, typeCount);
    }

    @Override
    public void onHide() {
        delegate.onHide();
    }

    @Override
    public void onAttach() {
        delegate.onAttach();
    }

    @Override
    public void onDetach() {
        delegate.onDetach();
    }

    @Override
    public void showMessage(String message, int delayToJump) {
        delegate.showMessage(message, delayToJump);
    }

    @Override
    public void setUserId(long userId) {
        delegate.setUserId(userId);
    }

    @Override
    public void removeUser(long userId) {
        delegate.removeUser(userId);
    }

    @Override
    public void updateRank(int rank, int score) {
        delegate.updateRank(rank, score);
    }

    @Override
    public void followUser(long userId) {
        delegate.followUser(userId);
    }

    @Override
    public void startTimer() {
        delegate.startTimer();
    }

    @Override
    public void unfollowUser(long userId) {
        delegate.unfollowUser(userId);
    }

    @Override
    public void stopTimer() {
        delegate.stopTimer();
    }

    @Override
    public void setFollowed(long targetId, boolean followed) {
        delegate.setFollowed(targetId,followed);
    }

    @Override
    public void showLoading() {
        delegate.showLoading();
    }

    @Override
    public void hideLoading() {
        delegate.hideLoading();
    }

    @Override
    public void onLoadSuccess() {
        delegate.onLoadSuccess();
    }

    @Override
    public void onLoadFailed() {
        delegate.onLoadFailed();
    }

    /**
     * The hit test is answered entirely by the wrapped callback.
     */
    @Override
    public boolean isTouchInside(View targetView) {
        return delegate.isTouchInside(targetView);
    }

    @Override
    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    /**
     * Releases only the wrapped callback; this wrapper keeps its reference afterward.
     */
    @Override
    public void release() {
        delegate.release();
    }

    /**
     * Abstract hook outside the forwarded interface; the meaning of its result is left to
     * subclasses and their callers.
     */
    public abstract boolean canHandle();
}
