/*
 * Process-wide registry of push-room fragments keyed by room type, with a second array holding,
 * for each type, a socket listener that wraps the fragment's room adapter. addRoom and removeRoom
 * change both arrays together, RoomListenerProvider hands the listener array to the socket
 * broadcaster, and forEachRoom visits the fragments. getCurrentRoom looks up currentRoomId as a
 * room-type key.
 */
package com.galmeto.kkpush.room;

import android.util.SparseArray;

import com.galmeto.kkcommon.sns.message.SocketListenerWrapper;
import com.galmeto.kkcommon.sns.message.MessageListener;

public class PushRoomManager {

    private SparseArray<BaseKKPushFragment> roomFragments;

    private SparseArray<MessageListener> listeners;

    public PushRoomManager() {
        roomFragments = new SparseArray<>(2);
        listeners = new SparseArray<>(2);
    }

    public static PushRoomManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public PushRoomManager addRoom(BaseKKPushFragment fragment) {
        if (fragment != null) {
            // Adding a second fragment of the same room type replaces both the listener and the
            // fragment; null is ignored.
            listeners.put(fragment.getRoomType(), new SocketListenerWrapper(fragment.createRoomAdapter()));
            roomFragments.put(fragment.getRoomType(), fragment);
        }
        return this;
    }
    public void clearRooms() {
        if(roomFragments != null) {
            roomFragments.clear();
        }

        if (listeners != null) {
            listeners.clear();
        }
    }

    public boolean hasRoom(int roomType) {
        return roomFragments.get(roomType) != null;
    }

    public void forEachRoom(RoomVisitor visitor) {
        if(roomFragments != null) {
            // Visits from the highest key down, since SparseArray keeps its keys ascending; an
            // exception from one visit is printed and the remaining visits still run.
            for (int index=roomFragments.size()-1 ; index>=0 ; --index) {
                try {
                    int roomType =  roomFragments.keyAt(index);
                    visitor.visit(roomType, roomFragments.get(roomType));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public PushRoomManager removeRoom(int roomType) {
        // Unknown types are ignored; otherwise both arrays lose the entry, so no listener outlives
        // its fragment.
        if(hasRoom(roomType)) {
            roomFragments.remove(roomType);
            listeners.remove(roomType);
        }
        return this;
    }

    private int currentRoomId;

    public void setCurrentRoomId(int roomId) {
        this.currentRoomId = roomId;
    }

    public int getRoomCount() {
        return roomFragments != null ? roomFragments.size() : 0;
    }

    public BaseKKPushFragment getCurrentRoom() {
        return getRoom(currentRoomId);
    }

    public BaseKKPushFragment getRoom(int roomType) {
        return roomFragments.get(roomType);
    }

    public SparseArray<MessageListener> getListeners() {
        return listeners;
    }

    public void reset() {
        clearRooms();
    }

    private static class InstanceHolder {
        /**
         * Created on the first getInstance call, through class initialisation of the holder.
         */
        public static PushRoomManager INSTANCE = new PushRoomManager();
    }

    public interface RoomVisitor {
        void visit(int roomType, BaseKKPushFragment roomFragment);
    }
}
