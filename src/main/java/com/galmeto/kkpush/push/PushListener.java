/*
 * Callbacks a push session raises toward its owner, adding connection, device, channel, user,
 * audio mixing and error events to PushCallback. BasePushSession forwards its engine events to
 * them after checking that its listener is set; onSoundOn and onSoundOff default to doing nothing.
 */
package com.galmeto.kkpush.push;

import com.galmeto.kkpush.preview.PushCallback;

import io.agora.rtc.IRtcEngineEventHandler;

public interface PushListener extends PushCallback {
    void onConnectionInterrupted();

    void onConnectionLost();

    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakerInfos, int totalVolume);

    void onStreamReconnecting();

    void onDeviceError();

    void onCameraError();

    void onLoadMediaEngineFailed();

    void onJoinSuccess(String channel, int uid);

    void onAudioMixingPlaying();

    void onAudioMixingPaused();

    void onAudioMixingFinished();

    void onAudioMixingError(int state, int errorCode);

    void onError(int err);

    void onPublishFailed();

    void onNetworkStateChanged(boolean online);

    void onConnectionBad();

    /**
     * Takes a long uid, while BasePushSession passes the engine's int uid, which widens without
     * loss.
     */
    void onUserOffline(long uid, int reason);

    void onUserJoined(int uid);

    /** The speaker of the channel was turned up (true) in MixedStreamPushSession.setBeauty. */
    default void onSoundOn() {
    }

    default void onSoundOff() {
    }
}
