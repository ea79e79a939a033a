/*
 * Playback states that VideoPlayer tracks itself, alongside its MediaPlayer.
 */
package com.galmeto.meshow.util;

public enum PlayerState {
    Idle, Preparing, Prepared, Playing, Paused, Stop, Completed, Error, End
}
