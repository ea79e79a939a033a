package com.galmeto.meshow.room.entry;

import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.config.RoomConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list the current room was entered from and the room shown now, and gives the rooms
 * before and after it, which the room slides to. Listeners hear when those neighbours change.
 */
public class AppContext {

    private static final String TAG = "AppContext";

    /** Told when the rooms around the current one change. */
    public interface ConfigListener {
        void onAdjacentRoomsChange(RoomNode preRoom, RoomNode nextRoom);
    }

    private static AppContext instance;

    private RoomConfig roomConfig;
    private String enterFrom;
    private final List<ConfigListener> listeners = new ArrayList<>();

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.clear();
            instance = null;
        }
    }

    /** A room is entered from a list (null when it came from no list). */
    public void enterRoom(RoomConfig config, String enterFrom) {
        Logger.logDebug(TAG, "enterRoom from " + enterFrom);
        this.roomConfig = config;
        this.enterFrom = enterFrom;
    }

    public RoomConfig getRoomConfig() {
        return roomConfig;
    }

    public String getEnterFrom() {
        return enterFrom;
    }

    public void register(ConfigListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setCurrentNode(RoomNode node) {
        if (node == null) {
            return;
        }
        RoomNode prev = getPrevNode(node.roomId);
        RoomNode next = getNextNode(node.roomId);
        for (ConfigListener listener : new ArrayList<>(listeners)) {
            listener.onAdjacentRoomsChange(prev, next);
        }
    }

    /** The room before the given one in the list, the last one before the first; null without a list. */
    public RoomNode getPrevNode(long roomId) {
        return neighbour(roomId, -1);
    }

    /** The room after the given one in the list, the first one after the last; null without a list. */
    public RoomNode getNextNode(long roomId) {
        return neighbour(roomId, 1);
    }

    public RoomNode getPrevRoom(long roomId) {
        return getPrevNode(roomId);
    }

    public RoomNode getNextRoom(long roomId) {
        return getNextNode(roomId);
    }

    private RoomNode neighbour(long roomId, int step) {
        if (roomConfig == null) {
            return null;
        }
        List<RoomNode> rooms = roomConfig.rooms;
        int size = rooms.size();
        if (size < 2) {
            return null;
        }
        for (int i = 0; i < size; i++) {
            if (rooms.get(i).roomId == roomId) {
                return rooms.get((i + step + size) % size);
            }
        }
        return null;
    }

    /** The room screen is gone: forget its room and listeners. */
    public void clear() {
        listeners.clear();
    }
}
