/*
 * Callbacks a room fragment gets from its room: lifecycle steps, socket messages, layout, sharing
 * popups and back presses, plus two getters the room reads for flags and top space.
 * BaseRoomFragment gives each one a body.
 */
package com.galmeto.kkcommon.room;

import android.content.Intent;
import android.widget.RelativeLayout;

public interface RoomCallback {
    void onRoomStart();
    void onRoomResume();
    void onRoomBackground();
    void onRoomUpdate();
    void onRoomIntent(Intent intent, boolean sameRoomId);
    void onRoomActivate();
    void onRoomLeave();
    void onRoomStop();
    void onRoomDestroy();
    void onRoomReload();

    /** Sends a socket message (a formatted command) to the room. */
    void sendMessage(String message);
    void onRoomInfoInited();
    void onRoomIdChanged(long newRoomId);

    RelativeLayout.LayoutParams adjustLayoutParams(RelativeLayout.LayoutParams lp);
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void showSharePopup(int shareGuide, String photo);

    void showStarRankingShare();

    boolean handleBackPressed(boolean intercept);

    /**
     * In BaseRoomFragment a state of 0 means ready and any other value means refresh; the last
     * argument is compared with the current type to decide whether to reload data.
     */
    void onRoomStateChanged(int state, boolean rightView, long oldRoomId, int oldRoomType);

    /**
     * 其他房间
     */
    void onOtherRoom(long rid, int roomSource, int status);

    void onRoomNetworkChanged();

    void onRoomTypeChanged(int prevRoomType);

    void onRoomShow();

    void onRoomHide();

    void onRoomHidden();

    int getRoomFlag();

    int getTopSpace();
}
