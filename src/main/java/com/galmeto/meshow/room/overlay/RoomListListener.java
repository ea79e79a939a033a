/*
 * Listener for a room list: it receives the loaded list with its timestamp, a chosen room, and the
 * closing of the list.
 */
package com.galmeto.meshow.room.overlay;

import com.galmeto.meshow.room.struct.RoomStatus;

import java.util.List;

public interface RoomListListener {

    void onListLoaded(List<RoomStatus> roomList, long timestamp);

    void onItemSelected(RoomStatus room);

    /**
     * 关闭列表
     */
    void onClose();
}
