package com.galmeto.kkpush.room;

import com.galmeto.kkcommon.room.RoomController;

/**
 * View contract for the push room. The lifecycle, message and error methods are redeclared from
 * RoomController with unchanged signatures.
 */
public interface PushRoomView extends RoomController {

    public void stopPush();

    public void setBeautyEnabled(boolean on);

    public void showErrorDialog(String msg, String complain);

    public void updateLikeCount(long fSupports);

    public void setMuted(boolean on);

    public void refreshStats();

    public void updateViewerCount(long actorCount, int roomUserCount);

    @Override
    public void onPause();

    @Override
    public void onResume();

    @Override
    public void onStart();

    @Override
    public void onMessage(String message);

    @Override
    public void onError(int errorType, String message);
}
