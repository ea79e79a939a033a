/*
 * Callbacks about a running push: URL updates, duration, stream start and stop, and bytes sent.
 */
package com.galmeto.kkpush.preview;

public interface PushStatusListener {

    void onUrlUpdated(String pushUrl);

    void onDurationUpdate(long duration);

    void onStreamStart();

    void onStreamStop();

    void onBytesSent(long bytesLatest);

    void onPushStarted();
}
