/*
 * Turns the callbacks of the three inherited listener interfaces into the room events declared
 * here through default methods, so an implementing room overrides only the room events. Each
 * default forwards to exactly one room event, splits a boolean into two events (setMuted), or does
 * nothing. Some room events, such as onSocketLost or onVideoReady, are not reached from any
 * default here and must be fired by direct calls. Changing a forwarding line moves that engine
 * event to a different handler in every room that keeps the default.
 */
package com.galmeto.kkpush.room;

import android.view.SurfaceView;

import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkpush.preview.PushStatusListener;
import com.galmeto.kkpush.preview.PushViewListener;
import com.galmeto.kkpush.push.PushController;

/**
 * What the push room hears from its PushManager2: the pushers' engine events (PushViewListener,
 * PushController), the push and socket url requests (PushStatusListener), and the room's own push
 * events, which BaseKKPushRoom names after what they mean to the room. Each engine event is handed
 * on to the room event it stands for; the events that the room does not react to (mirror, camera
 * switch, music) do nothing, and BaseKKPushRoom hands on the flash, flip and mic changes.
 */
public interface PushRoomCallback extends PushViewListener, PushController, PushStatusListener {

    // ---- room events ----

    void onStreamState(int state);

    void onNetStateShake();

    void onPushEnd();

    Region getRegion(long uid);

    void onStreamReady();

    void onGetSocketUrl(String socketUrl);

    void onSocketLost();

    void onCameraDenied(int error);

    void onSocketRecover();

    void onPushAborted();

    void onMicStateChanged(int micState);

    void onSurfaceReady(long uid, SurfaceView view);

    void onPermissionDenied();

    void onOwnerLeft();

    void onUserJoined(long uid, int position);

    void onPushRestored();

    void onAudioLeft();

    void onGetSocketUrlFailed(long error);

    void onStopPushSuccess();

    void onGetSocketUrlStart();

    void onNetworkBad();

    void onGetPushUrlSuccess();

    void onEngineFailed();

    void onSwitchAudioMode(boolean isAudioMode);

    void onPushModeSwitch(boolean isAgora);

    void onSocketReady();

    void onGetPushUrlFailed(long error);

    void onPushBackground();

    void onPushForeground();

    void onVideoLost();

    void onVideoReady();

    void onAudioJoined();

    void onPushResumed();

    void onStartPushing();

    void onLocalSurface(long uid, SurfaceView view);

    void onRemoteStatus(String url, int state);

    void onPushSuccess();

    void onPushPaused();

    void onPushSwitched();

    void onStopPush();

    void onNetworkQuality(int tx, int rx);

    void onSocketFailed();

    // ---- push and socket url requests ----

    @Override
    default void onPushStarted() {
        // A push start reaches the room as the start of its socket url request.
        onGetSocketUrlStart();
    }

    @Override
    default void onUrlUpdated(String pushUrl) {
        // The updated push url is handed on unchanged as the socket url.
        onGetSocketUrl(pushUrl);
    }

    @Override
    default void onDurationUpdate(long duration) {
        // The duration is passed through unchanged as the error argument.
        onGetSocketUrlFailed(duration);
    }

    @Override
    default void onStreamStop() {
        onGetPushUrlSuccess();
    }

    @Override
    default void onBytesSent(long bytesLatest) {
        // The byte count is passed through unchanged as the error argument.
        onGetPushUrlFailed(bytesLatest);
    }

    /**
     * A no-op, so a stream start produces no room event unless it is overridden.
     */
    @Override
    default void onStreamStart() {
    }

    // ---- engine events ----

    @Override
    default void onPushReady() {
        onStreamReady();
    }

    @Override
    default void onPushStopped() {
        onStopPushSuccess();
    }

    @Override
    default void onPushWarning() {
        onStopPush();
    }

    @Override
    default void onConnectSuccess() {
        onStartPushing();
    }

    @Override
    default void onJoinSuccess(String channel, int uid) {
        onPushSuccess();
    }

    @Override
    default void onBitrateChanged(int bitrate) {
        // The bitrate value is passed through unchanged as the stream state.
        onStreamState(bitrate);
    }

    /**
     * A timeout, a connect failure and a media engine load failure all end up in onEngineFailed,
     * so a room can tell them apart only by overriding these three.
     */
    @Override
    default void onConnectTimeout() {
        onEngineFailed();
    }

    @Override
    default void onConnectFailed() {
        onEngineFailed();
    }

    @Override
    default void onLoadMediaEngineFailed() {
        onEngineFailed();
    }

    @Override
    default void onPublishFailed() {
        // Forwards to onPushFailed, which has no default in this interface, so the implementer
        // decides what a publish failure does.
        onPushFailed();
    }

    @Override
    default void onNetworkBlocked() {
        onNetStateShake();
    }

    @Override
    default void onConnectionBad() {
        onNetworkBad();
    }

    /**
     * Device errors, camera errors and startPreview all report onPermissionDenied.
     */
    @Override
    default void onDeviceError() {
        onPermissionDenied();
    }

    @Override
    default void onCameraError() {
        onPermissionDenied();
    }

    @Override
    default void startPreview() {
        // A room that keeps this default starts no preview when startPreview is called; it only
        // hears onPermissionDenied.
        onPermissionDenied();
    }

    @Override
    default void onBeautyLevel(int cameraId) {
        // The camera id is handed on as onCameraDenied's error value.
        onCameraDenied(cameraId);
    }

    @Override
    default void onUserJoined(int uid) {
        // Widens the int uid to long and fills in position 0; with two arguments this resolves to
        // the abstract overload, not back to this method.
        onUserJoined(uid, 0);
    }

    @Override
    default void onSoundOn() {
        onAudioJoined();
    }

    @Override
    default void onSoundOff() {
        onAudioLeft();
    }

    @Override
    default void setLocalVideo(long uid, SurfaceView surfaceView) {
        // The view given for the local video reaches onSurfaceReady.
        onSurfaceReady(uid, surfaceView);
    }

    @Override
    default void setRemoteVideo(long uid, SurfaceView surfaceView) {
        // The view given for a remote user reaches onLocalSurface.
        onLocalSurface(uid, surfaceView);
    }

    @Override
    default Region getRoomInfo(long uid) {
        return getRegion(uid);
    }

    /** true: the push went to the background. */
    @Override
    default void setMuted(boolean muted) {
        // Each call fires exactly one of the two events; the previous state is not checked, so
        // repeating the same value fires the same event again.
        if (muted) {
            onPushBackground();
        } else {
            onPushForeground();
        }
    }

    /** PushVideoLive's form of setMuted. */
    @Override
    default void setMicEnabled(boolean background) {
        // Because this delegates to setMuted, a room that overrides setMuted also changes what
        // setMicEnabled does.
        setMuted(background);
    }

    @Override
    default void onMicOn() {
    }

    @Override
    default void onMicOff() {
    }

    /**
     * From here to the end each default is a no-op, so an event in this group reaches a room only
     * if that room overrides it.
     */
    @Override
    default void onStreamReconnecting() {
    }

    @Override
    default void onNetworkStateChanged(boolean online) {
    }

    @Override
    default void onUserOffline(long uid, int reason) {
    }

    @Override
    default void onAudioMixingPlaying() {
    }

    @Override
    default void onAudioMixingPaused() {
    }

    @Override
    default void onAudioMixingFinished() {
    }

    @Override
    default void onAudioMixingError(int state, int errorCode) {
    }

    @Override
    default void stopPreview() {
    }

    @Override
    default void enableVideo() {
    }

    @Override
    default void disableVideo() {
    }

    @Override
    default void switchCamera() {
    }

    @Override
    default void onSwitchCamera() {
    }

    @Override
    default void onFrontCameraSelected() {
    }

    @Override
    default void onBackCameraSelected() {
    }

    @Override
    default void onMirrorChanged() {
    }

    @Override
    default void onFlashOn() {
    }

    @Override
    default void onFlashOff() {
    }

    @Override
    default void onFlipOn() {
    }

    @Override
    default void onFlipOff() {
    }
}
