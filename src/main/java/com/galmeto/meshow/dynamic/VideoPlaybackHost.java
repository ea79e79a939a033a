/*
 * Lets auto-play logic ask a screen whether to play, and control that screen's player.
 */
package com.galmeto.meshow.dynamic;

public interface VideoPlaybackHost {
    boolean canAutoPlay();
    TextureVideoPlayer getVideoPlayer();
    void pausePlayback();
    long getPlaybackPosition();
    void playFromPosition(TextureVideoPlayer player, long position);
}
