package com.galmeto.kkcommon;

import android.content.pm.ActivityInfo;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.Logger;

/**
 * Base of the room screens (a watched room, the broadcaster's room). T is the kind of callback the
 * room's fragments and controllers talk to the room through. The room keeps its orientation and
 * its room mode; the subclass gives the room id and information and the fragment container.
 */
public abstract class CommonRoom<T> extends BaseActivity {
    public static final String TAG = "CommonRoom";

    protected int roomMode;
    protected boolean landscapeLayout;

    public abstract long getRoomId();

    public abstract LiveRoomInfo getRoomInfo();

    public abstract int getFragmentContainerId();

    public abstract void goFinish();

    public abstract int getRoomSource();

    /** Turns the room to landscape. */
    public abstract void setLandscape();

    /** Turns the room to portrait. */
    public abstract void setPortrait();

    // Each room implements one name of the pairs below; the other name hands on to it.

    public void reconnectSocket() {
        reConnectSocket();
    }

    public void reConnectSocket() {
        reconnectSocket();
    }

    /** Reconnects the room's socket. */
    public void postReconnect() {
        reconnectSocket();
    }

    public void switchToLandscape() {
        switchToLandscapeScreen();
    }

    public void switchToLandscapeScreen() {
        switchToLandscape();
    }

    public void switchToPortrait() {
        switchToPortraitScreen();
    }

    public void switchToPortraitScreen() {
        switchToPortrait();
    }

    public void sendRoomMessage(String message) {
        sendSocketMessage(message);
    }

    public void sendSocketMessage(String message) {
        sendRoomMessage(message);
    }

    public void goBack() {
        onBack();
    }

    public void onBack() {
        goBack();
    }

    /** 1 while the room shows its landscape layout, else 0. */
    public int getScreenType() {
        return landscapeLayout ? 1 : 0;
    }

    /** The video player the room plays with; 0 the default one. */
    public int getPlayerType() {
        return 0;
    }

    public int getRoomMode() {
        return roomMode;
    }

    /** The room's type as its information gives it, 0 before the information came. */
    public int getRoomType() {
        LiveRoomInfo info = getRoomInfo();
        return info == null ? 0 : info.getRoomType();
    }

    public void onRoomCreated() {
        Logger.logDebug(TAG, "room created " + getRoomId());
    }

    public void onRoomShown() {
        Logger.logDebug(TAG, "room shown " + getRoomId());
    }

    public void onRoomMessage(String message) {
        Logger.logDebug(TAG, "room message " + message);
    }

    public void onRoomClose() {
        goFinish();
    }

    public void setLandscapeOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void setPortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void showLandscapeLayout() {
        landscapeLayout = true;
    }

    public void showPortraitLayout() {
        landscapeLayout = false;
    }
}
