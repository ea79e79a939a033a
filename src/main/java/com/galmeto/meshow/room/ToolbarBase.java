package com.galmeto.meshow.room;

import com.galmeto.meshow.room.overlay.ForwardingRoomStateListener;
import com.galmeto.meshow.room.overlay.RoomStateListener2;

/**
 * The room toolbar's actions: show, hide and destroy go on to the room's state listener, the
 * follow button follows the room's actor, and back leaves the room (onHide) unless a room asks
 * first.
 */
public abstract class ToolbarBase extends ForwardingRoomStateListener {

    public ToolbarBase(RoomStateListener2 delegate) {
        super(delegate);
    }

    /** Follows the room's actor. */
    public abstract void onFollowClick();

    /** Back from the toolbar: leaves the room. */
    public void onBackClick() {
        onHide();
    }
}
