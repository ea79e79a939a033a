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

    void switchOrientation();

    void applyImmersiveLayout();

    void stopVideoPlay();

    void connectSocketIfCreated();

    void setVideoPaused(boolean pause);

    void hideVideoView();

    void showVideoView();

    String getEnterFrom();

    void onRoomClose();

    void onRoomCreated();

    void onRoomShown();

    boolean isVideoPlaying();

    boolean isFinishing();

    void switchPkLayout(boolean enable);

    /** Marks the room as a multi-video room, whose seats take the anchor's video place. */
    void setMultiVideo(boolean multiVideo);

    void onLeaveRoom();

    void closeRoom();

    /** Opens the login for a guest in the room. */
    void showLogin();

    /** Opens the room's more menu. */
    void showMore();

    /**
     * Opens the room's floating panel. The room activity of this build has no floating panel, so
     * the default leaves the room as it is.
     */
    default void openFloatPanel() {
    }

    /**
     * Opens the room's activity entrance. The room activity of this build has no entrance page, so
     * the default leaves the room as it is.
     */
    default void openEntrance() {
    }

    void refreshRoom();

    void refresh();
}
