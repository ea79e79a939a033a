/*
 * Click callback that takes no arguments and returns nothing.
 */
package com.galmeto.meshow.room.overlay;

public interface ClickCallback {
    void onClick();
}
