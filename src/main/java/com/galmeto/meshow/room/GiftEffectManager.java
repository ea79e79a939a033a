package com.galmeto.meshow.room;

import com.galmeto.kkcommon.room.RoomController;

/**
 * Keeps the gift panel's EffectListener for the gift effects of the room; pause holds the updates
 * back and release drops the listener and the room. Nothing reports an effect
 * change to it yet.
 */
public class GiftEffectManager {

    public interface EffectListener {
        void onUpdate();
    }

    private RoomController room;
    private EffectListener listener;
    private boolean paused;

    public GiftEffectManager(RoomController room) {
        this.room = room;
    }

    public void setListener(EffectListener listener) {
        this.listener = listener;
        this.paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void release() {
        listener = null;
        room = null;
    }
}
