package com.galmeto.meshow.room.vert.control.managers;

/**
 * The user on the mic of a vertical room.
 */
public class MicUserPresenter {
    private long userId;

    public void setUser(long userId) {
        this.userId = userId;
    }
}
