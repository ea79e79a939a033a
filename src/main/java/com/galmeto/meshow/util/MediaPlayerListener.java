/*
 * Callbacks that VideoPlayer forwards from MediaPlayer; the boolean results go back to MediaPlayer
 * as its handled flag.
 */
package com.galmeto.meshow.util;

public interface MediaPlayerListener {
    void onPrepared();

    void onCompletion();

    boolean onError(String errorMsg);

    boolean onBufferingStart();

    boolean onBufferingEnd();

    void onVideoSizeChanged(int width, int height);
}
