/*
 * Single-method callback; implementers run onDone when the operation they were handed to has
 * finished.
 */
package com.galmeto.meshow.room.overlay;

/**
 * 结果回调
 */
public interface Action {
    void onDone();
}
