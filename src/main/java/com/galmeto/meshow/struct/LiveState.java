/*
 * Four live states, each carrying a fixed int code from -1 to 2 that getValue returns.
 */
package com.galmeto.meshow.struct;

public enum LiveState {
    LIVE_STATE_REMOVE(-1),
    LIVE_STATE_WAIT(0),
    LIVE_STATE_CONNECT(1),
    LIVE_STATE_PLAY(2);

    private int value = 0;

    private LiveState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
