/*
 * Resolves room members by user id through a static instance that exists only between init and
 * clear. While it is absent, each public static method does nothing or returns false. request
 * answers at once from a cache of members. On a miss it queues a PendingRequest and sends a room
 * join request for that id over the socket. When a member later arrives, MessageFilter calls
 * resolve, which answers and caches every matching pending request and drops expired ones.
 */
package com.galmeto.kkcommon.room;

import com.galmeto.kkcommon.sns.message.MessageBuilder;
import com.galmeto.kkcommon.sns.message.SocketManager;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.cache.LruCache2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Cache for room members
 */

public class RoomDataCache {

    /**
     * Set by init and nulled by clear; requests made outside that window are ignored.
     */
    static RoomDataCache cacheInstance;
    /**
     * Members keyed by user id, filled only by resolve and created with 100 as its size argument.
     */
    LruCache2<Long, RoomMember> cache = new LruCache2<>(100);
    /**
     * Requests waiting for a member, in the order added; several entries can share one id.
     */
    private ArrayList<PendingRequest> pending;

    public RoomDataCache() {
    }

    public static void clear() {
        if (cacheInstance != null) {
            cacheInstance.pending.clear();
            cacheInstance = null;
        }
    }

    public static void init() {
        cacheInstance = new RoomDataCache();
        cacheInstance.pending = new ArrayList<>();
    }

    private static boolean hasPending(long userId) {
        // Scans the list for a request with the same id; an exception during the scan is printed
        // and counts as no match.
        if (cacheInstance == null || cacheInstance.pending == null || cacheInstance.pending.size() == 0) {
            return false;
        } else {
            try {
                Iterator<PendingRequest> pending = cacheInstance.pending.iterator();
                while (pending.hasNext()) {
                    PendingRequest p = pending.next();
                    if (p != null && p.key != null && p.key.getId() == userId) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public static boolean resolve(RoomMember member) {
        if (cacheInstance == null) {
            return false;
        }
        boolean matched = false;
        // Each pending request is checked for a match before expiry, so one older than 30 seconds
        // still gets its member if it matches. For example, requests for ids 5 and 9 made at t=0,
        // with member 5 arriving at t=40 s: the id 5 callback runs and is removed, and the id 9
        // request is dropped as expired.
        for (Iterator<PendingRequest> iterator = cacheInstance.pending.iterator(); iterator.hasNext(); ) {
            PendingRequest pr = iterator.next();
            if (pr.key.matches(member)) {
                // The callback runs before the member is cached.
                pr.callback.onResult(member);
                cacheInstance.cache.put(member.getUserId(), member);
                iterator.remove();
                matched = true;
            } else if (pr.key.isExpired()) { // drop expired requests
                iterator.remove();
            }
        }
        return matched;
    }

    /**
     * On a cache hit the callback runs at once on the caller's thread. On a miss the request is
     * always queued, but a join request goes out only for the first pending request of that id. So
     * two requests for id 7 in a row send one message, and both get the member when it arrives.
     */
    public static void request(RequestKey key, ResultCallback2 callback) {
        if (cacheInstance == null) {
            return;
        }
        final RoomMember member = cacheInstance.cache.get(key.getId());
        if (member != null) {
            callback.onResult(member);
        } else {
            // Checked before the add, because after it the new entry itself would always be found.
            boolean hasRequest = hasPending(key.getId());
            cacheInstance.pending.add(new PendingRequest(key, callback));
            if (SocketManager.getInstance() != null && !hasRequest) {
                SocketManager.getInstance().sendMessage(MessageBuilder.createRoomJoinRequest(key.getId()));
            }
        }
    }

    /**
     * Like a miss in request, but it skips the cache and the duplicate check, so it always queues
     * and always sends.
     */
    public static void enqueue(RequestKey key, ResultCallback2 callback) {
        if (cacheInstance == null) {
            return;
        }
        cacheInstance.pending.add(new PendingRequest(key, callback));
        if (SocketManager.getInstance() != null) {
            SocketManager.getInstance().sendMessage(MessageBuilder.createRoomJoinRequest(key.getId()));
        }
    }

    private static class PendingRequest {
        ResultCallback2 callback;
        RequestKey key;

        public PendingRequest(RequestKey requestKey, ResultCallback2 callback) {
            this.callback = callback;
            this.key = requestKey;
        }
    }


    public interface ResultCallback2 {
        void onResult(RoomMember data);
    }

    public static class RequestKey {
        long timestamp;
        private final long id;

        public RequestKey(long userId) {
            this.id = userId;
            // Expiry counts from when the key was made, not from when it was queued.
            timestamp = System.currentTimeMillis();
        }

        public boolean matches(RoomMember member) {
            return getId() == member.getUserId();
        }

        public long getId() {
            return id;
        }

        public boolean isExpired() {
            // A key expires only when more than 30000 ms have passed; at exactly 30000 ms it is
            // still live.
            return System.currentTimeMillis() - timestamp > 30 * 1000;
        }
    }
}
