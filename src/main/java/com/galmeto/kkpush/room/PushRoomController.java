package com.galmeto.kkpush.room;

import android.content.Intent;
import android.view.SurfaceView;

import com.galmeto.kkcommon.struct.Region;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Push, socket and lifecycle events of a push room. BaseKKPushRoom raises them on its
 * RoomEventBroadcaster, which hands each one to the fragments that PushRoomManager holds;
 * BaseKKPushFragment and its subclasses receive them.
 */
public interface PushRoomController {

    void onStreamState(int state);

    void onPushFailed();

    void onNetStateShake();

    void onPushEnd();

    void onMicInfoChanged(int micOwner, String micNo);

    /**
     * Looks up a Region by sid.
     */
    Region getRegion(long uid);

    void onStreamReady();

    void onSocketLost();

    void onRoomReset();

    void onSocketRecover();

    void onPushAborted();

    void onMicStateChanged(int micState);

    void onSurfaceReady(long id, SurfaceView surfaceView);

    void onPointerTap(float rawX, float rawY);

    void onSocketConnecting();

    void onOwnerLeft();

    void onUserJoined(long uid, int position);

    void onPushRestored();

    void onAudioLeft();

    void onLoginChanged();

    void onSwitchAudioMode(boolean isAudioMode);

    void onSocketReady();

    void onLogout();

    void onFinishConfirmed();

    void onPushBackground();

    /**
     * Returns true when a room used the back press.
     */
    boolean onBackPressedHandled(boolean reset);

    void onPushForeground();

    void onVideoLost();

    void onVideoReady();

    void onAudioJoined();

    void onPushResumed();

    void onStartPushing();

    /**
     * Receives per-speaker volume data as Agora's IRtcEngineEventHandler.AudioVolumeInfo array,
     * along with a total volume.
     */
    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    void onError(int error);

    void onLocalSurface(long id, SurfaceView surfaceView);

    void onRemoteStatus(String uri, int state);

    void onPushTypeChanged(int pushType);

    void onPushSuccess();

    void onAutoStartPush();

    void onPushPaused();

    void onPushSwitched();

    void onStopPush();

    void onNetworkQuality(int downlinkQuality, int uplinkQuality);

    void onSocketFailed();

    void onRoomInfoInited();

    void onRoomUpdate();

    void onUserChanged(long userId);

    void onRoomClose();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent data, boolean isBackground);

    /** The camera's flash went on (BaseKKPushRoom raises it when the pusher turns the light on). */
    void onFlashOn();

    void onFlashOff();

    /** The preview's mirror went on (the pusher flipped the picture). */
    void onFlipOn();

    void onFlipOff();

    // Push view events that nothing raises yet; a push fragment may leave them alone.

    default void onDurationUpdate(long duration) {
    }

    default void toggleMute() {
    }

    default void onPreviewStateChanged(int previewState) {
    }

    default void onBitrateChanged(int rate) {
    }

    default void onNearbyUserChanged(int uid, int nearby) {
    }

    default void setMicEnabled(boolean enable) {
    }

    default void onAudioStarted() {
    }

    default void onAudioStopped() {
    }

    default void onMirrorChanged() {
    }

    default void onRemoteVideoRemoved(long uid, SurfaceView surfaceView) {
    }

    default void onLinkApplied() {
    }

    default void onLinkCanceled() {
    }

    default void onLinkEnded() {
    }

    default void onSwitchCamera() {
    }

    /** Returns true when the mirroring was applied. */
    default boolean applyMirror(boolean mirror) {
        return false;
    }

    default void onUserListUpdated() {
    }
}
