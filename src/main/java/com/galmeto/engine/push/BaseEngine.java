package com.galmeto.engine.push;

/**
 * Shared types of the push engines.
 */
public class BaseEngine {

    /**
     * Receives the engine's push messages: connect success 268435456, connect timeout 268435461,
     * connect failed 268435462, push failed 268435463, network block 268435464, bitrate report
     * 268435468 (para: kbit/s), network state 268435476 (para), bitrate down 268435478 and up
     * 268435479.
     */
    public interface OnPushMessageListener {
        void onPushMessage(int state, Object para, Object ext);
    }
}
