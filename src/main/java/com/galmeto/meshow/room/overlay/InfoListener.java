/*
 * Listener that receives an info message text and changes to a visibility flag.
 */
package com.galmeto.meshow.room.overlay;

public interface InfoListener {
    void onInfoText(String message);

    void onFlagChanged(boolean visible);
}
