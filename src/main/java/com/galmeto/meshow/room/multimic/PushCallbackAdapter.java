/*
 * Gives every PushController callback an empty body, so a subclass overrides only the events it
 * cares about. Being abstract, it is only used through a subclass; void methods do nothing, and
 * getRoomInfo answers null for any room id.
 */
package com.galmeto.meshow.room.multimic;

import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkpush.push.PushController;

public abstract class PushCallbackAdapter implements PushController {

    @Override
    public void onCameraError() {

    }

    @Override
    public void onDeviceError() {

    }

    @Override
    public void onBitrateChanged(int bitrate) {
    }

    @Override
    public void onPushStarted() {
    }

    @Override
    public void onLoadMediaEngineFailed() {
    }

    @Override
    public void onPushWarning() {
    }

    @Override
    public void onMicOn() {
    }

    @Override
    public void onMicOff() {
    }

    @Override
    public void onConnectSuccess() {
    }

    @Override
    public void onPushFailed() {
    }

    @Override
    public void onPushReady() {
    }

    @Override
    public void stopPreview() {
    }

    @Override
    public void enableVideo() {
    }

    @Override
    public void onPublishFailed() {
    }

    @Override
    public void onConnectFailed() {
    }

    @Override
    public void onConnectTimeout() {
    }

    @Override
    public void onConnectionBad() {
    }

    @Override
    public void onNetworkBlocked() {
    }

    @Override
    public void onStreamReconnecting() {
    }

    @Override
    public void setMuted(boolean isMuted) {
    }

    /**
     * Returns null for every room id, so callers get no Region unless a subclass overrides this.
     */
    @Override
    public Region getRoomInfo(long roomId) {
        return null;
    }
}
