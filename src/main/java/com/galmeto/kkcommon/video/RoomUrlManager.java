/*
 * Caches per-room stream and socket responses fetched through KkApiClient, and can rewrite a
 * stream URL to go through a scheduled IP. getWsUrl and getStreamUrl answer from a shared LruCache
 * of up to 50 rooms or issue a forced request. prefetchRooms warms the cache for a list of rooms.
 * removeInvalidSocket drops a cached socket so that the next getWsUrl fetches it again. Each
 * request creates its room's CachedRoom entry first and fills it in its success callback.
 * requestIpSchedule asks an IP schedule service about the URL's host and hands back either a
 * rewritten URL or the original.
 */
package com.galmeto.kkcommon.video;

import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.RoomSocketRes;
import com.galmeto.kkcommon.okhttp.bean.RoomStreamRes;
import com.galmeto.kkcommon.sns.parser.IpListParser;
import com.galmeto.kkcommon.sns.httpnew.reqtask.IpScheduleRequest;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.baseurl.KkApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RoomUrlManager {
    /**
     * Static, so it is shared across the process. With the default entry size of 1, it holds 50
     * rooms. A callback that finishes after its entry was evicted writes into an object the cache
     * no longer holds.
     */
    static LruCache<Long, CachedRoom> cache = new LruCache<>(50);

    private static volatile RoomUrlManager instance;
    /**
     * Read once when the singleton is built, so later config changes are not seen here.
     */
    protected final boolean needIpSchedule = AppConfigManager.getInstance().getAppConfig().isNeedIpSchedule();

    private RoomUrlManager(){
    }

    private String buildIpScheduledUrl(String IP, String streamUrl) {
        Logger.logDebug("GrabRoomUrlManager","getIpScheduledStreamUrl before ip = " + IP + " url = " + streamUrl);
        if (null == streamUrl) {
            return null;
        }
        String originHost = Uri.parse(streamUrl).getHost();
        streamUrl = streamUrl.replace(originHost, IP + "/" + originHost);
        Logger.logDebug("GrabRoomUrlManager","getIpScheduledStreamUrl after address = " + streamUrl);
        return streamUrl;
    }

    /**
     * Synchronized so that concurrent requests for one room share a single entry; the lookup also
     * refreshes the room's LRU position.
     */
    private synchronized CachedRoom getOrCreateCachedRoom(long roomId) {
        CachedRoom cachedRoom = cache.get(roomId);
        if (null == cachedRoom) {
            cachedRoom = new CachedRoom();
            cache.put(roomId, cachedRoom);
        }
        return cachedRoom;
    }

    /**
     * Either field stays null until its own response succeeds.
     */
    static class CachedRoom {
        RoomStreamRes streamRes;
        RoomSocketRes socketRes;
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static RoomUrlManager getInstance() {
        if (instance == null) {
            synchronized (RoomUrlManager.class) {
                if (instance == null) {
                    instance = new RoomUrlManager();
                }
            }
        }

        return instance;
    }

    /**
     * Non-forced requests without a callback, so their results only land in the cache.
     */
    private void requestSocketForNodes(List<RoomNode> roomNodes) {
        if (null != roomNodes && roomNodes.size() > 0) {
            for (RoomNode roomNode : roomNodes) {
                requestSocket(roomNode.roomId, false, null);
            }
        }
    }

    private void requestStreamForNodes(List<RoomNode> roomNodes) {
        if (null != roomNodes && roomNodes.size() > 0) {
            for (RoomNode roomNode : roomNodes) {
                requestStream(roomNode.roomId, roomNode.roomSource, false, null);
            }
        }
    }

    /**
     * The entry is created before the request, so even a failed request leaves an empty entry, and
     * prefetchRooms will then skip that room.
     */
    private void requestSocket(long roomId, boolean isForce, ResponseCallback responseCallback) {
        CachedRoom cachedRoom = getOrCreateCachedRoom(roomId);
        Logger.logDebug("GrabRoomUrlManager","requestSocket roomId => " + roomId);
        long t = System.currentTimeMillis();
        KkApiClient.getInstance().getRoomSocket(roomId, isForce,
            new ResponseCallback<RoomSocketRes>() {
                @Override
                public void onSuccess(RoomSocketRes roomSocketRes) {
                    Logger.logDebug("GrabRoomUrlManager",
                            "requestSocket ok cost=" + (System.currentTimeMillis() - t)
                                    + roomSocketRes.toString());
                    cachedRoom.socketRes = roomSocketRes;
                    if (null != responseCallback) {
                        responseCallback.onSuccess(roomSocketRes);
                    }
                }
                @Override
                public void onError(long code, String msg) {
                    Logger.logDebug("GrabRoomUrlManager",
                            "requestSocket error cost=" + (System.currentTimeMillis() - t)
                                    + ",code=" + code);
                    if (null != responseCallback) {
                        responseCallback.onError(code, msg);
                    }
                }
            });
    }

    /**
     * Listed sources return before creating an entry, logging or invoking responseCallback.
     */
    private void requestStream(long roomId, int roomSource, boolean isForce,
        ResponseCallback responseCallback) {
        // 关闭 stream 请求
        if (roomSource == 13
                || roomSource == 30
                || roomSource == 14
                || roomSource == 17
                || roomSource == 23
                || roomSource == 24
                || roomSource == 31
                || roomSource == 27
                || roomSource == 33) {
            return;
        }
        CachedRoom cachedRoom = getOrCreateCachedRoom(roomId);
        Logger.logDebug("GrabRoomUrlManager","requestStream roomId => " + roomId);
        long t = System.currentTimeMillis();
        KkApiClient.getInstance().getRoomStream(roomId, isForce,
            new ResponseCallback<RoomStreamRes>() {
                @Override
                public void onSuccess(RoomStreamRes roomStreamRes) {
                    Logger.logDebug("GrabRoomUrlManager",
                            "requestStream ok cost=" + (System.currentTimeMillis() - t)
                                    + roomStreamRes.toString());
                    cachedRoom.streamRes = roomStreamRes;
                    if (null != responseCallback) {
                        responseCallback.onSuccess(roomStreamRes);
                    }
                }
                @Override
                public void onError(long code, String msg) {
                    Logger.logDebug("GrabRoomUrlManager",
                            "requestStream error cost=" + (System.currentTimeMillis() - t)
                                    + ",code=" + code);
                    if (null != responseCallback) {
                        responseCallback.onError(code, msg);
                    }
                }
            });
    }

    /**
     * A null callback means nothing is done, not even a prefetch. On a hit, isFromCache is set on
     * the shared cached object, so later readers see it as true too. A miss triggers a forced
     * request.
     */
    public synchronized void getWsUrl(long roomId, ResponseCallback responseCallback) {
        if (null == responseCallback) {
            return;
        }
        CachedRoom cachedRoom = cache.get(roomId);
        if (null != cachedRoom && cachedRoom.socketRes != null) {
                Logger.logDebug("GrabRoomUrlManager","roomId:" + roomId
                            + " getWSUrl => found in cache " + cachedRoom.socketRes.toString());
                cachedRoom.socketRes.isFromCache = true;
                responseCallback.onSuccess(cachedRoom.socketRes);
            } else {
                requestSocket(roomId, true, responseCallback);
            }
    }

    /**
     * Unlike getWsUrl, a cache hit here does not set any from-cache flag.
     */
    public synchronized void getStreamUrl(long roomId, int roomSource,
        ResponseCallback responseCallback) {
        if (null == responseCallback) {
            return;
        }
        CachedRoom cachedRoom = cache.get(roomId);
        if (null != cachedRoom && cachedRoom.streamRes != null) {
            Logger.logDebug("GrabRoomUrlManager","roomId:" + roomId
                            + " getStreamUrl => found in cache " + cachedRoom.streamRes.toString());
            responseCallback.onSuccess(cachedRoom.streamRes);
        } else {
            Logger.logDebug("GrabRoomUrlManager","roomId:" + roomId + " getStreamUrl => need send request");
            requestStream(roomId, roomSource, true, responseCallback);
        }
    }

    /**
     * Only non-null rooms with no cache entry at all and a playState above 0 are kept. The first
     * kept room is requested alone, and the rest follow only after its response, success or error,
     * separately for stream and socket. For example, with A, B and C, the stream chain is A then B
     * and C. If A's source is one requestStream skips, no callback fires, so B and C get no stream
     * request from this chain.
     */
    public synchronized void prefetchRooms(List<RoomNode> roomNodes) {
        if (!AppUtil.isNetworkConnected()) {
            return;
        }
        if (null == roomNodes || roomNodes.size() == 0) {
            return;
        }
        List<RoomNode> roomNodesNew = new ArrayList<>();
        for (RoomNode roomNode : roomNodes) {
            if (null != roomNode && cache.get(roomNode.roomId) == null && roomNode.playState > 0) {
                roomNodesNew.add(roomNode);
            }
        }
        // Empties the caller's list, so the argument must be mutable and is empty after the call.
        roomNodes.clear();
        if (roomNodesNew.size() > 0) {
            RoomNode firstRoomNode = roomNodesNew.remove(0);
            requestStream(firstRoomNode.roomId, firstRoomNode.roomSource, false, new ResponseCallback() {
                @Override public void onError(long ercode, String message) {
                    requestStreamForNodes(roomNodesNew);
                }

                @Override public void onSuccess(Object object) {
                    requestStreamForNodes(roomNodesNew);
                }
            });
            requestSocket(firstRoomNode.roomId, false, new ResponseCallback() {
                @Override public void onError(long ercode, String message) {
                    requestSocketForNodes(roomNodesNew);
                }

                @Override public void onSuccess(Object object) {
                    requestSocketForNodes(roomNodesNew);
                }
            });
        }
    }

    /**
     * Only the socket is dropped and the stream response stays cached; the next getWsUrl misses
     * and forces a request.
     */
    public synchronized void removeInvalidSocket(long roomId) {
        Logger.logError("GrabRoomUrlManager", "removeInvalidSocket roomId => " + roomId);
        CachedRoom cachedRoom = cache.get(roomId);
        if (null != cachedRoom) {
            cachedRoom.socketRes = null;
        }
    }


    /**
     * Answers through the callback, which may be null. The original URL is returned when
     * scheduling is off, the URL or its host is empty, the response fails or has a non-zero code,
     * or no IPs come back.
     */
    public void requestIpSchedule(String streamUrl, Consumer<String> callback) {
        Logger.logDebug("GrabRoomUrlManager","request requestWangSuIPSchedule streamUrl = " + streamUrl
                + " mNeedIpSchedule = " + needIpSchedule + " callback = " + callback);

        if (!this.needIpSchedule || TextUtils.isEmpty(streamUrl)) {
            NullSafe.ifPresent(callback, c -> {
                c.accept(streamUrl);
            });
            return ;
        };

        Uri uri = Uri.parse(streamUrl);
        String originHost = uri.getHost();
        if (TextUtils.isEmpty(originHost)) {
            NullSafe.ifPresent(callback, c -> {
                c.accept(streamUrl);
            });
            return ;
        }

        RequestDispatcher.getInstance().submit(new IpScheduleRequest(originHost, new Callback2<IpListParser>() {
            @Override public void onResult2(IpListParser ipListParser) {
                String streamUrlNew = null;

                if (ipListParser != null && ipListParser.getCode() == 0) {
                    if (needIpSchedule && null != ipListParser.getIps() && ipListParser.getIps().size() > 0) {
                        // Picks uniformly, so with 3 IPs the index is 0, 1 or 2.
                        int ipPosition = new Random().nextInt(ipListParser.getIps().size());
                        String IP = ipListParser.getIps().get(ipPosition);
                        streamUrlNew = buildIpScheduledUrl(IP, streamUrl);
                    }
                    Logger.logVerbose("GrabRoomUrlManager","==========1202 onResponse IpSchedule scheduleIPs = "
                            + ipListParser.getIps() + " streamUrlNew = " + streamUrlNew);
                } else {
                    Logger.logVerbose("GrabRoomUrlManager","==========1202 onResponse IpSchedule failed");
                }
                if(null != callback){
                    // Falls back to the original URL whenever no rewrite was built.
                    callback.accept(TextUtils.isEmpty(streamUrlNew) ? streamUrl : streamUrlNew);
                }
            }
        }));
    }

}
