/*
 * Implements RoomPanelCallback2 by handing each call it overrides to a delegate given at
 * construction, returning the delegate's answer for the boolean queries. Subclasses override only
 * the calls they need to change and must supply refresh, which is not forwarded. No state is kept
 * here besides the delegate.
 */
package com.galmeto.meshow.room.overlay;

import android.view.View;

import com.galmeto.kkcommon.struct.EmoticonInfo;

/**
 * Abstract base class for room controllers.
 */
public abstract class ForwardingRoomController implements RoomPanelCallback2 {

    /**
     * Never checked for null, so a null delegate makes any forwarded call throw
     * NullPointerException.
     */
    RoomPanelCallback2 delegate;

    public ForwardingRoomController(RoomPanelCallback2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void clearState() {
        delegate.clearState();
    }

    @Override
    public void bindRoomData(EmoticonInfo roomData) {
        delegate.bindRoomData(roomData);
    }

    @Override
    public void showPanel() {
        delegate.showPanel();
    }

    @Override
    public boolean isPanelShowing() {
        // Queries return whatever the delegate answers at that moment; nothing is cached here.
        return delegate.isPanelShowing();
    }

    @Override
    public void refreshPanel() {
        delegate.refreshPanel();
    }

    @Override
    public void updateCount(long actorId, int newCount) {
        delegate.updateCount(actorId, newCount);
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
    public void showMessage(String message, int duration) {
        delegate.showMessage(message, duration);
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
    public void setFollowed(long userId, boolean followed) {
        delegate.setFollowed(userId, followed);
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
     * The touch test is wholly the delegate's, as this class holds no view of its own.
     */
    @Override
    public boolean isTouchInside(View view) {
        return delegate.isTouchInside(view);
    }

    @Override
    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    @Override
    public void release() {
        delegate.release();
    }

    /**
     * Abstract and not forwarded: each subclass decides what refreshing means, separately from
     * refreshPanel, which goes to the delegate.
     */
    public abstract void refresh();


}
