package com.galmeto.meshow.room.vert.control.managers;

/**
 * The room's floating panel (RoomFloatPresenter) opening and closing.
 */
public interface FloatListener {
    void onOpen();

    void onClose();
}
