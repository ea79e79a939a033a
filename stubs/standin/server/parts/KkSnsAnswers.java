package standin.server.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.server.ApiCall;
import standin.server.RoomSocket;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers for the requests of part
 * kk-sns (kkcommon/sns, kkcommon/baseurl): where a room's socket is, and the addresses a host
 * name stands for; on the room socket (MessageBuilder), entering a room, a member's card and chat.
 * A socket request and its answer carry the same MsgTag: the tag the app's handlers read.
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
        // MessageBuilder: getEnterRoomMessage, createRoomInfoRequest, createRoomJoinRequest;
        // MessageFactory.buildChatMessage.
        routes.socket(ROOM_INFO, KkSnsAnswers::enterRoom);
        routes.socket(ACTOR_INFO, KkSnsAnswers::actorInfo);
        routes.socket(MEMBER, KkSnsAnswers::member);
        routes.socket(CHAT, KkSnsAnswers::chat);
    }

    /** The room's info (RoomInfoHandler, RoomInfoParser), the answer to entering the room. */
    static final int ROOM_INFO = 10010250;
    /** The room's actor (BaseRoomHandler: ActorInfoParser; RoomInfoParser), asked for by room info. */
    static final int ACTOR_INFO = 10010204;
    /** A member's card (MessageBuilder.createRoomJoinRequest; RoomDataCache, RoomMemberParser). */
    static final int MEMBER = 10010320;
    /** A chat line (EmoticonEvent: sender, receiver, content, type). */
    static final int CHAT = 10010209;

    /** The profile fields a member card carries (BaseParser.toMember reads them). */
    static JsonObject card(JsonObject user) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"userId", "nickname", "portrait", "richLevel", "gender"}) {
            if (user.has(key)) o.add(key, user.get(key));
        }
        return o;
    }

    /** The room's info: its actor, and "playState" 1 while live, 0 when not. */
    static JsonObject roomInfo(Store store, long roomId) {
        JsonObject room = roomOrOwn(store, roomId);
        if (room == null) return null;
        JsonObject o;
        synchronized (store) {
            JsonObject actor = store.user(room.get("actorId").getAsLong());
            o = actor == null ? new JsonObject() : card(actor);
            o.addProperty("MsgTag", ROOM_INFO);
            o.addProperty("roomId", roomId);
            o.addProperty("playState", room.get("live").getAsBoolean() ? 1 : 0);
        }
        return o;
    }

    /**
     * Entering the room: the client is counted in the room (its "roomId" and "userId", when the
     * message names them, else the ones of its address; userId 0 is a guest) and gets the room's
     * info back.
     */
    static void enterRoom(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        if (message.has("roomId") && message.get("roomId").getAsLong() > 0) from.roomId = message.get("roomId").getAsLong();
        if (message.has("userId")) from.userId = message.get("userId").getAsLong();
        JsonObject info = roomInfo(store, from.roomId);
        if (info == null) return;
        synchronized (store) {
            store.rooms.get(from.roomId).addProperty("onlineCount", socket.clientsIn(from.roomId).size());
        }
        socket.send(from, info);
    }

    /**
     * The room's actor: the room info fields, and "actorInfo", the actor's card as JSON text with
     * the stand-in's address as "pathPrefix" of the portrait.
     */
    static void actorInfo(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        JsonObject o = roomInfo(store, from.roomId);
        if (o == null) return;
        JsonObject actor = new JsonObject();
        for (String key : new String[]{"userId", "nickname", "portrait"}) {
            if (o.has(key)) actor.add(key, o.get(key));
        }
        actor.addProperty("pathPrefix", store.baseUrl);
        o.addProperty("MsgTag", ACTOR_INFO);
        o.addProperty("actorInfo", actor.toString());
        socket.send(from, o);
    }

    /** The card of the user "userId" (only the id when no such user: the card stays empty). */
    static void member(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        long userId = message.has("userId") ? message.get("userId").getAsLong() : 0;
        JsonObject user = store.user(userId);
        JsonObject o = user == null ? new JsonObject() : card(user);
        o.addProperty("MsgTag", MEMBER);
        o.addProperty("userId", userId);
        socket.send(from, o);
    }

    /**
     * A chat line from the client's user ("content" of "type", to "toUserId" when that is a user,
     * with the rune "runeId" shown when "rune" is 1): kept with the room's messages and sent to
     * everyone in the room with the sender's card.
     */
    static void chat(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        JsonObject sender = store.user(from.userId);
        String content = message.has("content") ? message.get("content").getAsString() : "";
        if (sender == null || content.isEmpty()) return;
        JsonObject o = new JsonObject();
        o.addProperty("MsgTag", CHAT);
        o.add("sender", card(sender));
        long to = message.has("toUserId") ? message.get("toUserId").getAsLong() : 0;
        JsonObject receiver = store.user(to);
        if (receiver != null) o.add("receiver", card(receiver));
        o.addProperty("content", content);
        o.addProperty("type", message.has("type") ? message.get("type").getAsInt() : 0);
        boolean rune = message.has("rune") && message.get("rune").getAsInt() == 1;
        o.addProperty("showImage", rune);
        if (rune && message.has("runeId")) o.add("imageId", message.get("runeId"));
        store.addRoomMessage(from.roomId, o);
        socket.broadcast(from.roomId, o);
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
        // The socket knows the user by its address when the request names one.
        long userId = call.userId();
        o.addProperty("ws", store.socketAddress + "?roomId=" + roomId + (userId > 0 ? "&userId=" + userId : ""));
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
