package com.galmeto.meshow.room.vert.control.managers;

import android.view.View;

/**
 * The badges shown over a vertical room's root view.
 */
public class RoomBadgePresenter {
    private final View rootView;

    public RoomBadgePresenter(View rootView) {
        this.rootView = rootView;
    }
}
