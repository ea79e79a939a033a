package com.galmeto.engine.agroa;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Events of the RTC channel, handed on by MyEngineEventHandler to every registered handler.
 */
public interface AGEventHandler {
    void onWarning(int warn);

    void onError(int err);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);

    void onRtcStats(IRtcEngineEventHandler.RtcStats stats);

    void onLastmileQuality(int quality);

    void onNetworkQuality(int uid, int txQuality, int rxQuality);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onUserMuteAudio(int uid, boolean muted);

    void onUserMuteVideo(int uid, boolean muted);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed);

    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    void onAudioMixingStateChanged(int state, int errorCode);

    void onConnectionInterrupted();

    void onConnectionLost();

    void onRtmpStreamingStateChanged(String url, int state, int errCode);

    void onStreamPublished(String url, int error);
}
