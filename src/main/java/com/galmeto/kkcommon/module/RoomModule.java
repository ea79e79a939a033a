/*
 * Abstract room module that registers under ModuleKey.ROOM; ModuleRegistry.getRoomModule fetches
 * and casts it, and getLoginModule falls back to it when no login module is registered. Subclasses
 * supply room entry, room and password requests, notices, popups, state and the more menu.
 */
package com.galmeto.kkcommon.module;

import android.content.Context;

import com.galmeto.kkcommon.pop.MoreMenuPop;
import com.galmeto.kkcommon.pop.PopupView;
import com.galmeto.kkcommon.sns.ServerTask;
import com.galmeto.kkcommon.struct.RoomNode;

/**
 * 房间模块
 */
public abstract class RoomModule extends BaseModule {
    @Override
    public int getKey() {
        // ROOM has no initializer, so it is 0 unless another class assigns it before modules are
        // built.
        return ModuleKey.ROOM;
    }

    public abstract void enterRoom(RoomNode roomNode);

    public abstract ServerTask requestRoom(int roomId, String pwd);

    public abstract ServerTask requestRoomWithPassword(int roomId, String viewerId, String viewerName);

    public abstract void setRoomPassword(String trim);

    public abstract void showRoomNotice(String roomNotice);

    public abstract PopupView createRoomPopup(Context context);

    public abstract int getRoomState();

    /** The room's "more" menu, built for the given room screen. */
    public abstract MoreMenuPop createMoreMenu(Context context);
}
