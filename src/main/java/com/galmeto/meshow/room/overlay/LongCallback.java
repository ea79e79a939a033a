/*
 * Single-method callback that delivers one long result.
 */
package com.galmeto.meshow.room.overlay;

public interface LongCallback {

    void onResult(long result);
}
