package com.galmeto.kkpush.room;

import com.galmeto.kkcommon.room.RoomController;

/**
 * View contract for the push room, implemented by RoomDelegate. The lifecycle, message and error
 * methods are redeclared from RoomController with unchanged signatures.
 */
public interface PushRoomView extends RoomController {

    public void finishRoom();

    public void dismissPopup();

    public void open(int type, String conId);

    public void hideLoading();

    public void startVideoAudio();

    public void switchOrientation();

    public void setPkPushing(boolean on);

    public void setChannelInfo(String appId, String channelId);

    public void updateLikeCount(long fSupports);

    public void setMuted(boolean on);

    public void refreshStats();

    public void startPkPush(long roomId, int roomSource);

    /**
     * Sends a message to the room's socket, as onMessage does.
     */
    public void sendMessage(String message);

    @Override
    public void onStop();

    @Override
    public void onResume();

    @Override
    public void onStart();

    @Override
    public void onMessage(String message);

    @Override
    public void onError(int errorType, String message);
}
