package com.galmeto.kkcommon.room;

/**
 * Adds room entry, exit, pause, visibility and retry hooks to RoomController; the redeclared
 * methods keep the same signatures.
 */
public interface RoomStateController extends RoomController {

    @Override
    void onStart();

    @Override
    void onStop();

    @Override
    void onMessage(String content);

    @Override
    void onError(int code, String msg);

    void onEnterRoom();

    void onExitRoom();

    void onPauseRoom();

    void setAudioEnabled(boolean enabled);


    void onStateReset();

    String getStateName();

    void onStateChanged();

    void onRetry();

    boolean isActive();

    boolean isReady();

    void setVisible(boolean visible);

    void onBecomeVisible();

    void onBecomeHidden();
}
