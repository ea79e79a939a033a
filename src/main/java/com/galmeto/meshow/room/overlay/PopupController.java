/*
 * Contract for showing a popup, optionally for a room, hiding and dismissing it.
 */
package com.galmeto.meshow.room.overlay;

public interface PopupController {

    void show();

    void hide();

    void onDismiss();

    void showForRoom(long roomId);

}
