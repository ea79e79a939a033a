package com.galmeto.engine.agroa;

import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Keeps the handlers of one engine and hands each channel event on to all of them, in the order
 * they were added. A handler added twice is kept once.
 */
public class MyEngineEventHandler {

    private final CopyOnWriteArrayList<AGEventHandler> handlers = new CopyOnWriteArrayList<>();

    public void addEventHandler(AGEventHandler handler) {
        if (handler != null) {
            handlers.addIfAbsent(handler);
        }
    }

    public void removeEventHandler(AGEventHandler handler) {
        handlers.remove(handler);
    }

    public void onError(int err) {
        for (AGEventHandler h : handlers) {
            h.onError(err);
        }
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        for (AGEventHandler h : handlers) {
            h.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        for (AGEventHandler h : handlers) {
            h.onLeaveChannel(stats);
        }
    }

    public void onAudioMixingStateChanged(int state, int errorCode) {
        for (AGEventHandler h : handlers) {
            h.onAudioMixingStateChanged(state, errorCode);
        }
    }

    public void onUserMuteAudio(int uid, boolean muted) {
        for (AGEventHandler h : handlers) {
            h.onUserMuteAudio(uid, muted);
        }
    }

    public void onUserMuteVideo(int uid, boolean muted) {
        for (AGEventHandler h : handlers) {
            h.onUserMuteVideo(uid, muted);
        }
    }
}
