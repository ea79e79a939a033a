/*
 * Declares the contract for a room panel: binding emoticon data, showing, refreshing and hiding,
 * attach and detach, starting and stopping a timer, count updates with remaining milliseconds,
 * user, rank and follow changes, loading feedback, touch hit-testing, clearing state and release.
 */
package com.galmeto.meshow.room.overlay;

import android.view.View;

import com.galmeto.kkcommon.struct.EmoticonInfo;

public interface RoomPanelCallback2 {
    void bindRoomData(EmoticonInfo y);

    void showPanel();

    boolean isPanelShowing();

    void refreshPanel();

    void updateCount(long remainMills, int count);

    void onHide();

    void onAttach();

    void onDetach();

    void showMessage(final String replyId, int gift);

    void setUserId(final long userId);

    void removeUser(final long userId);

    void updateRank(final int day, final int pageIndex);

    void followUser(long roomId);

    void startTimer();

    void unfollowUser(long roomId);

    void stopTimer();

    void setFollowed(long roomId, boolean followed);

    void showLoading();

    void hideLoading();

    void onLoadSuccess();

    void onLoadFailed();

    boolean isTouchInside(View rootView);

    void clearState();

    boolean isEnabled();

    void release();
}
