package com.galmeto.meshow.room.vert.control.managers;

import com.galmeto.meshow.room.adapter.AbstractVertRoomFragment;

/**
 * What a vertical room adds to its fragment, made with the fragment's views.
 */
public class VertRoomExtension {
    private final AbstractVertRoomFragment fragment;

    public VertRoomExtension(AbstractVertRoomFragment fragment) {
        this.fragment = fragment;
    }
}
