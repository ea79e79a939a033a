package com.galmeto.kkpush.push;

import android.view.SurfaceView;

import com.galmeto.kkcommon.struct.Region;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Implements every PushController call as a no-op, so that a mic room overrides only the events it
 * needs. The session's calls reach the names that the mic room gives them: every render view that
 * the session makes, the user's own (setLocalVideo) or another's (setRemoteVideo), goes to
 * onRenderViewCreated, which tells them apart by uid; getRoomInfo goes to getRegion, a preview that
 * fails to start (startPreview) to onOpenCameraFailed, and the speaker switch (onSoundOn,
 * onSoundOff) to onSpeakerChanged.
 */
public abstract class PushListenerAdapter implements PushController {

    // ---- the mic room's names ----

    public void onFirstFrame() {
    }

    public void onLeaveChannel() {
    }

    public void onRejoin() {
    }

    public void onOpenCameraFailed() {
    }

    public void onSpeakerChanged(boolean on) {
    }

    public Region getRegion(long uid) {
        return null;
    }

    public void onRenderViewCreated(long uid, SurfaceView video) {
    }

    public void onRemoteRender(long uid, SurfaceView video) {
    }

    public void onVideoFrameReady() {
    }

    // ---- PushController ----

    @Override
    public void setRemoteVideo(long uid, SurfaceView surfaceView) {
        onRenderViewCreated(uid, surfaceView);
    }

    @Override
    public void setLocalVideo(long uid, SurfaceView surfaceView) {
        onRenderViewCreated(uid, surfaceView);
    }

    @Override
    public Region getRoomInfo(long uid) {
        return getRegion(uid);
    }

    @Override
    public void startPreview() {
        onOpenCameraFailed();
    }

    @Override
    public void stopPreview() {
    }

    @Override
    public void setMuted(boolean muted) {
    }

    @Override
    public void enableVideo() {
    }

    @Override
    public void disableVideo() {
    }

    @Override
    public void switchCamera() {
    }

    // ---- PushListener ----

    @Override
    public void onConnectionInterrupted() {
    }

    @Override
    public void onConnectionLost() {
    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakerInfos, int totalVolume) {
    }

    @Override
    public void onStreamReconnecting() {
    }

    @Override
    public void onDeviceError() {
    }

    @Override
    public void onCameraError() {
    }

    @Override
    public void onLoadMediaEngineFailed() {
    }

    @Override
    public void onJoinSuccess(String channel, int uid) {
    }

    @Override
    public void onAudioMixingPlaying() {
    }

    @Override
    public void onAudioMixingPaused() {
    }

    @Override
    public void onAudioMixingFinished() {
    }

    @Override
    public void onAudioMixingError(int state, int errorCode) {
    }

    @Override
    public void onError(int err) {
    }

    @Override
    public void onPublishFailed() {
    }

    @Override
    public void onNetworkStateChanged(boolean online) {
    }

    @Override
    public void onConnectionBad() {
    }

    @Override
    public void onUserOffline(long uid, int reason) {
    }

    @Override
    public void onUserJoined(int uid) {
    }

    @Override
    public void onSoundOn() {
        onSpeakerChanged(true);
    }

    @Override
    public void onSoundOff() {
        onSpeakerChanged(false);
    }

    // ---- PushCallback ----

    @Override
    public void onPushReady() {
    }

    @Override
    public void onPushFailed() {
    }

    @Override
    public void onPushStarted() {
    }

    @Override
    public void onPushStopped() {
    }

    @Override
    public void onPushWarning() {
    }

    @Override
    public void onConnectSuccess() {
    }

    @Override
    public void onBitrateChanged(int bitrate) {
    }

    @Override
    public void onConnectTimeout() {
    }

    @Override
    public void onConnectFailed() {
    }

    @Override
    public void onNetworkBlocked() {
    }

    @Override
    public void onMicOn() {
    }

    @Override
    public void onMicOff() {
    }
}
