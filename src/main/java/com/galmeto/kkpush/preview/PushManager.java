package com.galmeto.kkpush.preview;

import android.view.MotionEvent;

/**
 * Lifecycle and push control are abstract. Optional features default to no-ops or -1, so calling
 * them on an engine that doesn't override them has no effect.
 */
public abstract class PushManager {

    public abstract void startPush(String url);

    public abstract void stopPush();

    public abstract void toggleMute();

    /**
     * Parameter names differ from PushEngine's filePath, loopback, replace and cycle; the
     * arguments are matched by position.
     */
    public abstract int startAudioMixing(String url, boolean isOnlineMusic, boolean openLoopBack, int cycleTimes);

    public abstract int stopAudioMixing();

    public abstract boolean isPushing();

    /**
     * Destory the push instance.
     */
    public abstract void destroy();

    public abstract void enterBackground();

    public abstract void resumeFromBackground();

    public void onPushFailed() {
        // no-op
    }

    public void onNetworkBlocked() {
        // no-op
    }

    /**
     * -1 here and in the audio-mixing calls below means this manager gives no value.
     */
    public int resumeAudioMixing() {
        return -1;
    }

    public void setBeauty(boolean open) {
        // no-op
    }

    public int pauseAudioMixing() {
        return -1;
    }

    public int adjustAudioMixingVolume(int volume) {
        return -1;
    }

    public void switchCamera() {
        // no-op
    }

    public void toggleFlash() {
        // no-op
    }

    public void toggleMic() {
        // no-op
    }

    /**
     * Whether toggleMute has the push's sound muted; false for a manager that keeps no mute.
     */
    public boolean isPushMuted() {
        return false;
    }

    /**
     * Turns the camera's light on or off.
     */
    public void toggleFlashLight() {
        // no-op
    }

    public void setAppIdAndChannelId(String url, String result) {
        // no-op
    }

    public void onPushUrl(String url) {
        // no-op
    }

    public void onPushError(String error, int what) {
        // no-op
    }

    public void onResolutionChanged(int width, int height) {
        // no-op
    }

    public void onStatus(String status) {
        // no-op
    }

    public void startPreview() {
        // no-op
    }

    public void setRenderRegion(int uid, float x, float y, float w, float h) {
        // no-op
    }

    public void startPreview(int zoom) {
        // no-op
    }

    public void setScreenType(int screenType) {
        // no-op
    }

    public void toggleFlip() {
        // no-op
    }

    public void onTouchEvent(MotionEvent e) {
        // no-op
    }

    /**
     * May return null; KkPushEngine does, and PushEngine passes the result on to setModelPath.
     */
    public abstract String getActionModelPath();

    public boolean isConfigInited() {
        return false;
    }
}
