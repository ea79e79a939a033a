package com.galmeto.meshow.room.overlay;

/**
 * The mic side of a PK panel: MicListener is the room's mic events, which the room dispatcher
 * hands to every view that listens for them.
 */
public interface MicPanel {
    interface MicListener extends RoomEventView.MicListener {
    }
}
