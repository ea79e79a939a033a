/*
 * Events a push engine reports to its owner; PushEngine raises all of them except onPushReady,
 * onPushStarted and onPushWarning.
 */
package com.galmeto.kkpush.preview;

public interface PushCallback {

    // engine callbacks.
    void onPushReady();

    void onPushFailed();

    void onPushStarted();

    void onPushStopped();

    void onPushWarning();

    void onConnectSuccess();

    void onBitrateChanged(int bitrate);

    void onConnectTimeout();

    void onConnectFailed();

    void onNetworkBlocked();

    void onMicOn();

    void onMicOff();
}
