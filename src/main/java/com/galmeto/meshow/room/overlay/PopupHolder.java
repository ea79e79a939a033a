/*
 * Contract for a popup that can report, position, show and dismiss itself.
 */
package com.galmeto.meshow.room.overlay;

public interface PopupHolder {
    boolean isShowing();

    void setPosition(int visible);

    void show();

    void dismiss();
}
