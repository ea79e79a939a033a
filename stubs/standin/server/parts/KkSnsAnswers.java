package standin.server.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.server.ApiCall;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers for the requests of part
 * kk-sns (kkcommon/sns, kkcommon/baseurl): where a room's socket is, and the addresses a host
 * name stands for.
 */
public class KkSnsAnswers implements Routes.Answers {

    /** ErrTag of a room socket answer for a room that is neither a room nor a user's own room. */
    static final long NO_SUCH_ROOM = 10010001L;

    @Override
    public void register(Routes routes) {
        // Where the room's socket is (RoomSocketParser, RoomSocketRes): ServerUrl.ROOM_HTTP_SERVER
        // and MeShowApi.getRoomSocket ("/" with roomId); GetRoomSocketReq (ApiUrlBuilder.buildRoomOpenUrl,
        // FuncTag ReturnCodes.loginCode) and RoomInfoRequest (buildRoomUrl, ReturnCodes.logoutCode).
        routes.path("/", KkSnsAnswers::roomSocket);
        routes.func(20031005, KkSnsAnswers::roomSocket);
        routes.func(20031008, KkSnsAnswers::roomSocket);
        // IpScheduleReq and IpScheduleRequest (ApiUrlBuilder.buildIpUrl, IpListParser).
        routes.func(51090401, KkSnsAnswers::ipSchedule);
    }

    /** The room with this id, or the user's own room, made on first use; null when neither. */
    static JsonObject roomOrOwn(Store store, long roomId) {
        synchronized (store) {
            JsonObject room = store.rooms.get(roomId);
            if (room == null && store.users.containsKey(roomId)) {
                room = new JsonObject();
                room.addProperty("roomId", roomId);
                room.addProperty("actorId", roomId);
                room.addProperty("title", store.users.get(roomId).get("nickname").getAsString());
                room.addProperty("roomSource", 8);
                room.addProperty("live", false);
                room.addProperty("screenType", 2);
                room.addProperty("onlineCount", 0);
                store.rooms.put(roomId, room);
            }
            return room;
        }
    }

    /** "ErrTag" 0 with the room's source, screen and socket address ("ws"), or the error alone. */
    static JsonObject roomSocket(ApiCall call, Store store) {
        if (!call.has("roomId")) return null;
        long roomId = call.num("roomId", 0);
        JsonObject room = roomOrOwn(store, roomId);
        JsonObject o = new JsonObject();
        if (room == null) {
            o.addProperty("ErrTag", NO_SUCH_ROOM);
            return o;
        }
        o.addProperty("ErrTag", 0);
        o.addProperty("roomId", roomId);
        o.addProperty("roomSource", room.get("roomSource").getAsInt());
        o.addProperty("screenType", room.get("screenType").getAsInt());
        o.addProperty("streamType", 1);
        o.addProperty("ws", store.socketAddress + "?roomId=" + roomId);
        return o;
    }

    /**
     * The addresses of the host in "ip": every host the app asks about is served on this machine.
     * IpListParser reads "retCode", then "data" as JSON text holding, under the host, JSON text
     * with the "ips".
     */
    static JsonObject ipSchedule(ApiCall call, Store store) {
        String host = call.str("ip", "");
        JsonObject o = new JsonObject();
        if (host.isEmpty()) {
            o.addProperty("retCode", String.valueOf(KkCoreAnswers.BAD_PARAMETER));
            return o;
        }
        JsonArray ips = new JsonArray();
        ips.add("127.0.0.1");
        JsonObject entry = new JsonObject();
        entry.add("ips", ips);
        JsonObject data = new JsonObject();
        data.addProperty(host, entry.toString());
        o.addProperty("retCode", "0");
        o.addProperty("data", data.toString());
        return o;
    }
}
