/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package com.galmeto.meshow.room.overlay;

public interface RoomMarker {

}
