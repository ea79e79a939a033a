package standin.server.parts;

import com.google.gson.JsonObject;

import standin.server.ApiCall;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers for the requests of part
 * push (the broadcaster's room, kkpush): where to push the stream and which voice channel the room
 * has.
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
