package com.galmeto.meshow.room.vert.control.managers;

import android.content.Context;

/**
 * The guide shown to a viewer in a vertical room, made for the room's context.
 */
public class RoomGuidePresenter {
    private final Context context;

    public RoomGuidePresenter(Context context) {
        this.context = context;
    }
}
