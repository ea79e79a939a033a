/*
 * Process-wide holder of the latest room list. Both methods are synchronized on the single
 * instance, so replacing the list never interleaves with a scan.
 */
package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.struct.RoomNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存房间列表
 */
public class RoomNodeCache {
    private ArrayList<RoomNode> rooms = new ArrayList();
    private static RoomNodeCache instance;

    public static RoomNodeCache getInstance() {
        if (instance == null) {
            instance = new RoomNodeCache();
        }
        return instance;
    }

    private RoomNodeCache() {
    }

    /**
     * 返回最多3个非指定用户且正在播放的房间
     */
    public synchronized List<RoomNode> getFilteredRooms(long userId) {
        List<RoomNode> list = new ArrayList<>();
        for (int i = 0; i < rooms.size(); i++) {
            // A room qualifies when its userId is nonzero, differs from the given userId, and its
            // playState is positive. The scan stops at the third match and keeps list order.
            if (rooms.get(i).userId != 0 && rooms.get(i).userId != userId && rooms.get(i).playState > 0) {
                list.add(rooms.get(i));
                if (list.size() >= 3) {
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Copies the elements into the cache's own list, so later changes to the caller's list do not
     * affect the cache; null keeps the old contents, and an empty list clears them.
     */
    public synchronized void setRooms(ArrayList<RoomNode> list) {
        if (list == null) {
            return;
        }
        rooms.clear();
        rooms.addAll(list);
    }
}
