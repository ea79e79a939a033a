/*
 * Contract for room header views: bindViews finds the views and takes the RoomPanelCallback, then
 * setRoomInfo, setOnlineNum and the follow toggles update them.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.room.overlay.RoomPanelCallback;

/**
 * vertical room info view
 */

public interface RoomInfoView {
    void setOnlineNum(int number);

    void setRoomInfo(LiveRoomInfo roomInfo);

    void hideFollow();

    /**
     * init view logic
     */
    void bindViews(Context context, View rootView,  RoomPanelCallback listener);

    void showFollow();
}
