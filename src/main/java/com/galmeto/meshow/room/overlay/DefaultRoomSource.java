package com.galmeto.meshow.room.overlay;

/**
 * RoomMarker under the name RankFragment gives it: the room source handed to MicPanelView.
 */
public interface DefaultRoomSource extends RoomMarker {
}
