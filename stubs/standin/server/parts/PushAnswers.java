package standin.server.parts;

import com.google.gson.JsonObject;

import standin.server.ApiCall;
import standin.server.Reply;
import standin.server.RoomSocket;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers for the requests of part
 * push (the broadcaster's room, kkpush): where to push the stream and which voice channel the room
 * has; on the room socket (SocketMessageFactory), leave to push when the actor connects to its
 * room, and the live starting, ending and turning to sound only, which only the room's actor may
 * send and everyone in the room hears.
 */
public class PushAnswers implements Routes.Answers {

    /** Where the stand-in says streams are pushed and watched: nothing serves it (no media server). */
    static final String STREAM_BASE = "rtmp://127.0.0.1/live";

    @Override
    public void register(Routes routes) {
        // GetPushUrlReq (ApiUrlBuilder.buildCdnUrl, RoomPushUrlParser).
        routes.func(60001004, PushAnswers::pushUrl);
        // ChannelIdRequest (ApiUrlBuilder.buildRoomSourceUrl, ChannelIdParser).
        routes.func(50001109, PushAnswers::channel);
        routes.socket(RoomSocket.OPENED, PushAnswers::pushAllowed);
        routes.socket(LIVE_START, PushAnswers::liveStart);
        routes.socket(LIVE_END, PushAnswers::liveEnd);
        routes.socket(ROOM_MODE, PushAnswers::roomMode);
    }

    /** The room went live (onRoomLiveStarted), the live ended (onEnded), the room's mode (ModeEvent). */
    static final int LIVE_START = 10010308;
    static final int LIVE_END = 10010382;
    static final int ROOM_MODE = 10010238;
    /** Whether the actor may push (RequestFlagHandler: "isRequest" 1 starts the push, else it waits). */
    static final int PUSH_FLAG = 10010210;

    /**
     * The actor connects to its own room (the push room connects on go-live and asks nothing): it
     * may push, and the app starts the push on this, then sends LIVE_START.
     */
    static void pushAllowed(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        JsonObject room = KkSnsAnswers.roomOrOwn(store, from.roomId);
        if (room == null || from.userId <= 0 || room.get("actorId").getAsLong() != from.userId) return;
        JsonObject o = new JsonObject();
        o.addProperty("MsgTag", PUSH_FLAG);
        o.addProperty("roomId", from.roomId);
        o.addProperty("isRequest", 1);
        socket.send(from, o);
    }

    /** The client's room when the client is its actor, else null (the message is not the client's to send). */
    private static JsonObject actorsRoom(RoomSocket.Client from, Store store) {
        JsonObject room = KkSnsAnswers.roomOrOwn(store, from.roomId);
        if (room == null || room.get("actorId").getAsLong() != from.userId) {
            System.err.println("stand-in socket: user " + from.userId + " is not the actor of room " + from.roomId);
            return null;
        }
        return room;
    }

    /**
     * The room is live ("liveType", "roomSource" and the start time "liveStartTime", that of the
     * live's first start message, kept on it) and
     * everyone in it hears so; the actor gets the room's info (RoomStartHandler reads it).
     */
    static void liveStart(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        JsonObject room = actorsRoom(from, store);
        if (room == null) return;
        synchronized (store) {
            room.addProperty("live", true);
            // the app tells a start from its push and from its room: the live began at the first
            if (!room.has("liveStartTime") || room.has("liveEndTime")) room.addProperty("liveStartTime", System.currentTimeMillis());
            room.remove("liveEndTime");
            if (message.has("liveType")) room.add("liveType", message.get("liveType"));
            if (message.has("roomSource")) room.add("roomSource", message.get("roomSource"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("MsgTag", LIVE_START);
        o.addProperty("roomId", from.roomId);
        o.add("liveType", room.get("liveType"));
        socket.broadcast(from.roomId, o);
        KkSnsAnswers.actorInfo(from, message, socket, store);
    }

    /** The room is no longer live (its end time "liveEndTime" kept), and everyone in it hears so. */
    static void liveEnd(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        JsonObject room = actorsRoom(from, store);
        if (room == null) return;
        synchronized (store) {
            room.addProperty("live", false);
            room.addProperty("liveEndTime", System.currentTimeMillis());
        }
        JsonObject o = new JsonObject();
        o.addProperty("MsgTag", LIVE_END);
        o.addProperty("roomId", from.roomId);
        socket.broadcast(from.roomId, o);
    }

    /**
     * The actor sends sound only ("audioMode" 1) or sound and picture (0), or tells that it is
     * pushing ("pushState" 1, RoomMessages.buildPushStateMsg, which keeps the mode as it was);
     * everyone in the room hears so.
     */
    static void roomMode(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        JsonObject room = actorsRoom(from, store);
        if (room == null) return;
        int audioMode;
        synchronized (store) {
            audioMode = message.has("audioMode") ? message.get("audioMode").getAsInt()
                    : room.has("audioMode") ? room.get("audioMode").getAsInt() : 0;
            room.addProperty("audioMode", audioMode);
            if (message.has("pushState")) room.add("pushState", message.get("pushState"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("MsgTag", ROOM_MODE);
        o.addProperty("roomId", from.roomId);
        o.addProperty("audioMode", audioMode);
        if (message.has("pushState")) o.add("pushState", message.get("pushState"));
        socket.broadcast(from.roomId, o);
    }

    /** The push address of the room ("userId" names it): "pushStream" + "/" + "pushCode". */
    static JsonObject pushUrl(ApiCall call, Store store) {
        long roomId = call.userId();
        if (KkSnsAnswers.roomOrOwn(store, roomId) == null) return Reply.error(KkSnsAnswers.NO_SUCH_ROOM);
        JsonObject o = Reply.ok();
        o.addProperty("pushStream", STREAM_BASE);
        o.addProperty("pushCode", String.valueOf(roomId));
        o.addProperty("redirect", 0);
        o.addProperty("cdnType", (int) call.num("cdnType", 1));
        return o;
    }

    /**
     * The voice channel of the room: the stand-in's app id (seed "config.rtcAppId") and a channel
     * named after the room, kept on the room, so the same room always gets the same channel.
     */
    static JsonObject channel(ApiCall call, Store store) {
        long roomId = call.num("roomId", 0);
        JsonObject room = KkSnsAnswers.roomOrOwn(store, roomId);
        if (room == null) return Reply.error(KkSnsAnswers.NO_SUCH_ROOM);
        String channelId;
        synchronized (store) {
            if (!room.has("channelId")) room.addProperty("channelId", String.format("room%08d", roomId));
            channelId = room.get("channelId").getAsString();
        }
        JsonObject o = Reply.ok();
        o.addProperty("appId", store.config.has("rtcAppId") ? store.config.get("rtcAppId").getAsString() : "");
        o.addProperty("channelId", channelId);
        return o;
    }
}
