package com.galmeto.meshow.room.vert.control.managers;

import android.content.Context;

/**
 * Loads a vertical room's data ahead, for the room's context.
 */
public class RoomDataPreloader {
    private final Context context;

    public RoomDataPreloader(Context context) {
        this.context = context;
    }
}
