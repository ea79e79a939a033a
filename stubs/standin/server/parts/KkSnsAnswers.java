package standin.server.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import standin.server.ApiCall;
import standin.server.Reply;
import standin.server.RoomSocket;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers for the requests of part
 * kk-sns (kkcommon/sns, kkcommon/baseurl): where a room's socket is, and the addresses a host
 * name stands for; on the room socket (MessageBuilder, MessageFactory, SocketMessageFormer,
 * RoomMessageText), entering a room (the room hears of the member and its count), a member's card,
 * chat and its history, sending gifts, the room's emoticon files, the seats and their mics, and a
 * room manager added.
 * A socket request and its answer carry the same MsgTag: the tag the app's handlers read (a gift
 * sent and a seat left aside: see sendGift, seatLeave).
 */
public class KkSnsAnswers implements Routes.Answers {

    /** ErrTag of a room socket answer for a room that is neither a room nor a user's own room. */
    static final long NO_SUCH_ROOM = 10010001L;

    @Override
    public void register(Routes routes) {
        // Where the room's socket is (RoomSocketParser, RoomSocketRes): ServerUrl.ROOM_HTTP_SERVER
        // and MeShowApi.getRoomSocket ("/" with roomId); GetRoomSocketReq (ApiUrlBuilder.buildRoomOpenUrl,
        // FuncTag ReturnCodes.roomOpenTag) and RoomInfoRequest (buildRoomUrl, ReturnCodes.roomEntryTag).
        routes.path("/", KkSnsAnswers::roomSocket);
        routes.func(20031005, KkSnsAnswers::roomSocket);
        routes.func(20031008, KkSnsAnswers::roomSocket);
        // IpScheduleReq and IpScheduleRequest (ApiUrlBuilder.buildIpUrl, IpListParser).
        routes.func(51090401, KkSnsAnswers::ipSchedule);
        // MessageBuilder: getEnterRoomMessage, createRoomInfoRequest, createRoomJoinRequest;
        // MessageFactory.buildChatMessage.
        routes.socket(ENTER_ROOM, KkSnsAnswers::enterRoom);
        routes.socket(ROOM_INFO, KkSnsAnswers::actorInfo);
        routes.socket(MEMBER, KkSnsAnswers::member);
        routes.socket(CHAT, KkSnsAnswers::chat);
        // SocketMessageFormer: buildHistoryRequest, buildSendGift.
        routes.socket(CHAT_HISTORY, KkSnsAnswers::chatHistory);
        routes.socket(SEND_GIFT, KkSnsAnswers::sendGift);
        // RoomMessageText.buildEmoticonRefreshMessage.
        routes.socket(EMOTICON_LIST, KkSnsAnswers::emoticonList);
        // MessageBuilder and MessageFactory: the seats and their mics.
        routes.socket(SEAT_LIST, KkSnsAnswers::seatList);
        routes.socket(SEAT_LIST_REFRESH, KkSnsAnswers::seatList);
        routes.socket(SEAT_APPLY_MODE, KkSnsAnswers::seatApplyMode);
        routes.socket(SEAT_REQUEST, KkSnsAnswers::seatRequest);
        routes.socket(SEAT_REQUEST_CANCEL, KkSnsAnswers::seatRequestCancel);
        routes.socket(SEAT_TAKE, KkSnsAnswers::seatTake);
        routes.socket(SEAT_INVITE, KkSnsAnswers::seatInvite);
        routes.socket(MIC_STATE, KkSnsAnswers::micState);
        routes.socket(SEAT_LEAVE, KkSnsAnswers::seatLeave);
        routes.socket(SEAT_USER_LEAVE, KkSnsAnswers::seatLeave);
        routes.socket(SEAT_CHANGE, KkSnsAnswers::seatChange);
        routes.socket(SEAT_STATE, KkSnsAnswers::seatState);
        // MessageFactory.buildSetAdminMessage: a room manager added.
        routes.socket(SET_ADMIN, KkSnsAnswers::setAdmin);
        // The profile screens' requests (answered in ProfileAnswers): FollowListReq, CancelFollowReq,
        // GetBlackListReq, RemoveFromBlackListReq, ManageListReq; KkApiClient's follow state, badges (and wearing one),
        // VIP props and game records (ApiRequests).
        routes.func(10003003, ProfileAnswers::followList);
        routes.func(10003002, ProfileAnswers::unfollow);
        routes.func(10003011, ProfileAnswers::blackList);
        routes.func(10003010, ProfileAnswers::removeFromBlackList);
        routes.func(51011002, ProfileAnswers::manageList);
        routes.func(10003014, ProfileAnswers::followState);
        routes.func(51011701, ProfileAnswers::achievementMedals);
        routes.func(51011702, ProfileAnswers::eventMedals);
        routes.func(51011706, ProfileAnswers::badgeRedPoint);
        routes.func(51011703, ProfileAnswers::userMedals);
        routes.func(51011704, KkSnsAnswers::userMedalDetail);
        routes.func(51011705, ProfileAnswers::wearMedal);
        routes.func(10009001, ProfileAnswers::vipProps);
        routes.func(51051901, ProfileAnswers::gameCategories);
        routes.func(51051902, ProfileAnswers::gameRecords);
        // MainActivity's say-hi lists (KkApiClient.getSayHi, ApiRequests.getSayHi).
        routes.func(50001115, KkSnsAnswers::sayHi);
        // PkSeasonDataLoader: the season on now, and an actor's place in it (getCurrentSeasonInfo,
        // getActorSeasonRank: the actor's id goes as "roomId").
        routes.func(51060601, KkSnsAnswers::currentSeason);
        routes.func(51060606, KkSnsAnswers::actorSeasonRank);
        // The voice party's theme (VoicePartyRoomInfo: the room's "themeInfo", "" for none), and a
        // game's page (GameRoomConfigInfo "gameUrl", a page of this server).
        routes.func(51060802, KkSnsAnswers::voicePartyRoom);
        routes.func(50001114, KkSnsAnswers::gameRoomConfig);
    }

    static JsonObject voicePartyRoom(ApiCall call, Store store) {
        JsonObject room = store.rooms.get(call.num("roomId", 0));
        if (room == null) return Reply.error(NO_SUCH_ROOM);
        JsonObject o = Reply.ok();
        o.addProperty("themeInfo", room.has("themeInfo") ? room.get("themeInfo").getAsString() : "");
        return o;
    }

    static JsonObject gameRoomConfig(ApiCall call, Store store) {
        JsonObject o = Reply.ok();
        o.addProperty("gameUrl", store.baseUrl + "/game/" + call.num("roomId", 0));
        return o;
    }

    /** The say-hi lines of a "type" (SayHiBean: "list", each "msgId", "msg"), the seed config's "sayHi". */
    static JsonObject sayHi(ApiCall call, Store store) {
        JsonObject o = Reply.ok();
        JsonObject all = store.config.getAsJsonObject("sayHi");
        String type = String.valueOf(call.num("type", 0));
        o.add("list", all != null && all.has(type) ? all.get(type) : new JsonArray());
        return o;
    }

    /** The season on now (CurrentSeasonInfo), the seed config's "pkSeason". */
    static JsonObject currentSeason(ApiCall call, Store store) {
        JsonObject o = Reply.ok();
        JsonObject season = store.config.getAsJsonObject("pkSeason");
        if (season != null) {
            for (String key : season.keySet()) o.add(key, season.get(key));
        }
        return o;
    }

    /**
     * An actor's place in the season (ActorSeasonRankInfo): its "seasonIntegral" from the seed, and
     * its rank among the users that have one; an actor with none has no place in this season.
     */
    static JsonObject actorSeasonRank(ApiCall call, Store store) {
        JsonObject actor = store.user(call.num("roomId", 0));
        if (actor == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        JsonObject o = Reply.ok();
        JsonObject season = store.config.getAsJsonObject("pkSeason");
        o.addProperty("isOngoing", season != null && season.has("isOngoing") ? season.get("isOngoing").getAsInt() : 0);
        o.add("portrait", actor.get("portrait"));
        o.add("gender", actor.get("gender"));
        if (!actor.has("seasonIntegral")) {
            o.addProperty("haveInCurrentSeason", 0);
            return o;
        }
        long integral = actor.get("seasonIntegral").getAsLong();
        int rank = 1;
        synchronized (store) {
            for (JsonObject user : store.users.values()) {
                if (user.has("seasonIntegral") && user.get("seasonIntegral").getAsLong() > integral) rank++;
            }
        }
        o.addProperty("haveInCurrentSeason", 1);
        o.addProperty("isShow", 1);
        o.addProperty("integral", integral);
        o.addProperty("rank", rank);
        return o;
    }

    /** Entering the room, answered with the room's info (RoomInfoHandler, RoomInfoParser). */
    static final int ENTER_ROOM = 10010250;
    /** The room's info and actor (BaseRoomHandler: ActorInfoParser; RoomInfoParser), asked for by room info. */
    static final int ROOM_INFO = 10010204;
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

    /** The room's info: its actor, "playState" 1 while live, 0 when not, and the room's "roomType" when it has one. */
    static JsonObject roomInfo(Store store, long roomId) {
        JsonObject room = roomOrOwn(store, roomId);
        if (room == null) return null;
        JsonObject o;
        synchronized (store) {
            JsonObject actor = store.user(room.get("actorId").getAsLong());
            o = actor == null ? new JsonObject() : card(actor);
            o.addProperty("MsgTag", ENTER_ROOM);
            o.addProperty("roomId", roomId);
            o.addProperty("playState", room.get("live").getAsBoolean() ? 1 : 0);
            if (room.has("roomType")) o.add("roomType", room.get("roomType"));
        }
        return o;
    }

    /** The number of users in the room (AudienceCountParser: "userCount"), with the room's info. */
    static final int AUDIENCE_COUNT = 20020112;
    /** A member came into the room (SeatEvent: "member", "memberCount" and "userCount", the room's users). */
    static final int MEMBER_IN = 20020123;
    /** The room's emoticon files (SessionListParser: "list"). */
    static final int EMOTICON_LIST = 10010375;

    /**
     * Entering the room: the client is counted in the room (its "roomId" and "userId", when the
     * message names them, else the ones of its address; userId 0 is a guest) and gets the room's
     * info back. A user not in the room's "audience" yet joins it and raises its "onlineCount" (the
     * seed's count: the viewers already in); the room is told of the member and the count.
     */
    static void enterRoom(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        if (message.has("roomId") && message.get("roomId").getAsLong() > 0) from.roomId = message.get("roomId").getAsLong();
        if (message.has("userId")) from.userId = message.get("userId").getAsLong();
        JsonObject info = roomInfo(store, from.roomId);
        if (info == null) return;
        JsonObject in = new JsonObject();
        in.addProperty("MsgTag", MEMBER_IN);
        synchronized (store) {
            JsonObject room = store.rooms.get(from.roomId);
            if (!room.has("audience")) room.add("audience", new JsonArray());
            JsonArray audience = room.getAsJsonArray("audience");
            JsonObject user = store.user(from.userId);
            if (user != null && !audience.contains(new JsonPrimitive(from.userId))) {
                audience.add(from.userId);
                room.addProperty("onlineCount", num(room, "onlineCount", 0) + 1);
            }
            if (user != null) in.add("member", card(user));
            in.addProperty("memberCount", num(room, "onlineCount", 0));
            in.addProperty("userCount", num(room, "onlineCount", 0));
        }
        socket.send(from, info);
        socket.broadcast(from.roomId, in);
    }

    /** The room's emoticon files: the seed's "roomEmoticons" (each "signature", "city"), none when it has none. */
    static void emoticonList(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        JsonObject o = new JsonObject();
        o.addProperty("MsgTag", EMOTICON_LIST);
        o.add("list", store.seed.has("roomEmoticons") ? store.seed.getAsJsonArray("roomEmoticons").deepCopy() : new JsonArray());
        socket.send(from, o);
    }

    /** getUserMedalDetail (TotalBadgesDialog): every badge that "userId" has got, as "medalList". */
    static JsonObject userMedalDetail(ApiCall call, Store store) {
        JsonObject o = ProfileAnswers.userMedals(call, store);
        o.add("medalList", o.remove("wearMedalList"));
        return o;
    }

    /**
     * The room's actor: the room info fields, and "actorInfo", the actor's card as JSON text with
     * the stand-in's address as "pathPrefix" of the portrait; then the room's count of users.
     */
    static void actorInfo(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        JsonObject o = roomInfo(store, from.roomId);
        if (o == null) return;
        JsonObject count = new JsonObject();
        count.addProperty("MsgTag", AUDIENCE_COUNT);
        synchronized (store) {
            count.addProperty("userCount", num(store.rooms.get(from.roomId), "onlineCount", 0));
        }
        JsonObject actor = new JsonObject();
        for (String key : new String[]{"userId", "nickname", "portrait"}) {
            if (o.has(key)) actor.add(key, o.get(key));
        }
        actor.addProperty("pathPrefix", store.baseUrl);
        o.addProperty("MsgTag", ROOM_INFO);
        o.addProperty("actorInfo", actor.toString());
        socket.send(from, o);
        socket.send(from, count);
        // a programme room also tells who is on its stage (ProgramMessageListener): its actor
        if (num(roomOrOwn(store, from.roomId), "roomSource", 0) == PROGRAMME_SOURCE) {
            JsonObject stage = new JsonObject();
            stage.addProperty("MsgTag", PROGRAMME_ACTOR);
            stage.addProperty("actorInfo", actor.toString());
            socket.send(from, stage);
        }
    }

    /** The room source of a programme room (FragmentFactory: ProgramRoomFragment, ProgramFragment). */
    static final int PROGRAMME_SOURCE = 30;
    /** The actor on a programme's stage (ProgramMessageListener, ProgramMessageHandler: "actorInfo"). */
    static final int PROGRAMME_ACTOR = 10010809;

    /** The card of the user "userId", with the "actorLevel" (only the id when no such user: the card stays empty). */
    static void member(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        long userId = message.has("userId") ? message.get("userId").getAsLong() : 0;
        JsonObject user = store.user(userId);
        JsonObject o = user == null ? new JsonObject() : card(user);
        if (user != null && user.has("actorLevel")) o.add("actorLevel", user.get("actorLevel"));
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
        o.addProperty("time", System.currentTimeMillis());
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
            // UserCityRequest (GetCityByIp: "city"): the city of the asker, the seed user's own
            // "city", else the config's "ipCity", where this machine's address is placed.
            JsonObject user = store.user(call.userId());
            JsonObject city = Reply.ok();
            city.add("city", user != null && user.has("city") ? user.get("city") : store.config.get("ipCity"));
            return city;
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

    /** The chat lines said before a time (ChatListParser: "l", the lines as JSON text). */
    static final int CHAT_HISTORY = 10010264;
    /** A gift sent (SocketMessageFormer.buildSendGift), and the gift received by its receiver (onGiftReceived). */
    static final int SEND_GIFT = 10010376;
    static final int GIFT_RECEIVED = 10010354;
    /** A gift given in the room, to everyone in it (MicEvent). */
    static final int GIFT_SHOWN = 10010208;
    /** The seats (SeatListParser, SeatListRefreshParser: "seats", each "seatNo", "state", "price"). */
    static final int SEAT_LIST = 10010428;
    static final int SEAT_LIST_REFRESH = 10010429;
    /** Whether the seats may be taken without asking (SeatApplyParser: "userId", "targetId", "state"). */
    static final int SEAT_APPLY_MODE = 10010406;
    /** A user asking for a seat (SeatRequestParser: "userId", "nickname", "portrait"). */
    static final int SEAT_REQUEST = 10010317;
    /**
     * To the asker: its seat request kept ("rst" 0, its card); and a request withdrawn, asked and
     * answered ("userId", "rst") (MessageWrapper; MessageBuilder.buildSnapshotRequest). Chosen here:
     * the viewer's room reads 10010317 itself as the invitation to change the nickname.
     */
    static final int SEAT_REQUEST_KEPT = 10010421;
    static final int SEAT_REQUEST_CANCEL = 10010422;
    /** A user taking a seat (SeatUserParser: "userId", "position"). */
    static final int SEAT_TAKE = 10010414;
    /** The actor taking up a user who asked for a seat (MessageBuilder.buildSeatInvite: "userId"). */
    static final int SEAT_INVITE = 10010434;
    /** A mic opened (1) or muted (0) (MicStateParser: "userId", "state"; the seat "index", "fromUserId" who set it). */
    static final int MIC_STATE = 10010415;
    /** A user leaving a seat, and a user taken off the seats (SeatLeaveParser, UserLeaveParser: "userId"). */
    static final int SEAT_LEAVE = 10010416;
    static final int SEAT_USER_LEAVE = 10010417;
    /** A seated user moving to a free seat (buildSeatKick: "userId", "fromIndex", "toIndex"; chosen). */
    static final int SEAT_CHANGE = 10010418;
    /** A seat locked, closed or set (MicSiteParser: "micSerial"), and a seat's mic switch. */
    static final int SEAT_STATE = 10010505;
    /** A user made a room manager (RoomMessageHandler: onFlag, "userId"). */
    static final int SET_ADMIN = 10010234;

    /**
     * The refusal of a gift that was not sent: no such gift or receiver, too little money (the room's
     * error tags, RoomErrorHandler), too few in stock (chosen: the app checks its stock itself).
     */
    static final long NO_SUCH_GIFT = 20020115L;
    static final long NOT_ENOUGH_MONEY = 20020111L;
    static final long NOT_IN_STOCK = 10010004L;

    /** A seat's "state": free, taken by "userId", locked, closed. */
    static final int SEAT_FREE = 0;
    static final int SEAT_TAKEN = 1;
    static final int SEAT_LOCKED = 2;
    static final int SEAT_CLOSED = 3;

    private static long num(JsonObject message, String key, long def) {
        try {
            return message.has(key) && !message.get(key).isJsonNull() ? message.get(key).getAsLong() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * Up to "count" (50 when left out) of the room's chat lines said before "time" (0: now), the
     * newest first: the chat list puts them above its rows in turn (ChatPanel's addHistory).
     */
    static void chatHistory(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        long before = num(message, "time", 0);
        int count = (int) num(message, "count", 50);
        List<JsonObject> lines = new ArrayList<>();
        for (JsonObject m : store.roomMessages(from.roomId)) {
            if (num(m, "MsgTag", 0) == CHAT && (before <= 0 || num(m, "time", 0) < before)) lines.add(m);
        }
        JsonArray l = new JsonArray();
        for (int i = lines.size() - 1; i >= Math.max(0, lines.size() - Math.max(0, count)); i--) l.add(lines.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("MsgTag", CHAT_HISTORY);
        o.addProperty("l", l.toString());
        socket.send(from, o);
    }

    /**
     * "count" gifts "giftId" from the client's user to "receiverId" (the room's actor when 0; the artist
     * "actorId" when the sender picked one, as in a rank room): paid
     * from the sender's "money" at the gift's price, or with "stock" 1 from the gifts the sender
     * holds. The receiver's "earnTotal" and received gifts grow, the sender's "consumeTotal" with
     * what was paid. A refused gift is told to the sender under the refusal's own MsgTag (the room's
     * error tags: InMessageThread's onCodeEvent), with the "money" left; 10010376 is the room's
     * state to the app, so a sent gift is not echoed. The receiver's connections in the room get
     * the gift; the gift is kept with the room's messages. A combo send ("combo" 1) of the same
     * gift to the same receiver goes on with the sender's last send ("hitId", "comboCount").
     */
    static void sendGift(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        long giftId = num(message, "giftId", 0);
        long count = num(message, "count", 1);
        boolean fromStock = num(message, "stock", 0) == 1;
        long receiverId = num(message, "actorId", 0) > 0 ? num(message, "actorId", 0) : num(message, "receiverId", 0);
        JsonObject room = roomOrOwn(store, from.roomId);
        if (receiverId <= 0 && room != null) receiverId = room.get("actorId").getAsLong();
        long status = 0;
        JsonObject sender;
        JsonObject receiver;
        JsonObject gift;
        synchronized (store) {
            sender = store.user(from.userId);
            receiver = store.user(receiverId);
            gift = store.gifts.get(giftId);
            long value = gift == null ? 0 : gift.get("price").getAsLong() * count;
            if (sender == null || receiver == null || gift == null || count <= 0) {
                status = NO_SUCH_GIFT;
            } else if (fromStock) {
                if (store.count(store.stock, from.userId, giftId) < count) status = NOT_IN_STOCK;
                else store.addCount(store.stock, from.userId, giftId, -count);
            } else if (num(sender, "money", 0) < value) {
                status = NOT_ENOUGH_MONEY;
            } else {
                sender.addProperty("money", num(sender, "money", 0) - value);
                sender.addProperty("consumeTotal", num(sender, "consumeTotal", 0) + value);
            }
            if (status == 0) {
                receiver.addProperty("earnTotal", num(receiver, "earnTotal", 0) + value);
                store.addCount(store.receivedGifts, receiverId, giftId, count);
            }
        }
        if (status != 0) {
            JsonObject refused = new JsonObject();
            refused.addProperty("MsgTag", status);
            refused.addProperty("giftId", giftId);
            if (sender != null) refused.addProperty("money", num(sender, "money", 0));
            socket.send(from, refused);
            return;
        }
        // A combo send (the combo button's) goes on with the sender's last send of this gift to
        // this receiver: one "hitId", "comboCount" its sends so far (the room's combo reads both).
        JsonObject last = null;
        for (JsonObject m : store.roomMessages(from.roomId)) {
            if (num(m, "MsgTag", 0) == GIFT_RECEIVED && num(m.getAsJsonObject("sender"), "userId", 0) == from.userId) last = m;
        }
        boolean goesOn = num(message, "combo", 0) == 1 && last != null && num(last, "giftId", 0) == giftId
                && num(last.getAsJsonObject("receiver"), "userId", 0) == receiverId;
        String hitId = goesOn ? last.get("hitId").getAsString() : from.userId + "-" + store.nextId();
        long comboCount = goesOn ? num(last, "comboCount", 0) + 1 : 1;
        JsonObject sent = new JsonObject();
        sent.addProperty("MsgTag", GIFT_RECEIVED);
        sent.addProperty("giftId", giftId);
        sent.addProperty("count", count);
        sent.addProperty("hitId", hitId);
        sent.addProperty("comboCount", comboCount);
        sent.addProperty("unit", gift.has("unit") ? gift.get("unit").getAsString() : "");
        sent.add("sender", card(sender));
        sent.add("receiver", card(receiver));
        sent.addProperty("time", System.currentTimeMillis());
        store.addRoomMessage(from.roomId, sent);
        for (RoomSocket.Client c : socket.clientsIn(from.roomId)) {
            if (c.userId == receiverId) socket.send(c, sent);
        }
        // The room hears who gave what (MicEvent: the push room's gift record, the viewers' combo).
        JsonObject shown = new JsonObject();
        shown.addProperty("MsgTag", GIFT_SHOWN);
        shown.addProperty("roomId", from.roomId);
        shown.add("sender", card(sender));
        shown.add("receiver", card(receiver));
        // the viewers' room reads the receiver as "user" (its week star counts gifts to its actor)
        shown.add("user", card(receiver));
        JsonObject actor = room == null ? null : store.user(room.get("actorId").getAsLong());
        shown.add("actor", card(actor == null ? receiver : actor));
        shown.addProperty("giftId", giftId);
        shown.add("giftName", gift.get("giftName"));
        shown.add("price", gift.get("price"));
        shown.addProperty("giftCount", count);
        shown.addProperty("count", count);
        shown.addProperty("multiple", 1);
        shown.addProperty("hitId", hitId);
        shown.addProperty("comboCount", comboCount);
        shown.addProperty("income", gift.get("price").getAsLong() * count);
        socket.broadcast(from.roomId, shown);
        if (room != null && num(room, "roomSource", 0) == RoomFeaturesAnswers.LUCKY_SHOVEL_SOURCE) RoomFeaturesAnswers.luckyDraw(from, sender, count, socket, store);
    }

    /** The room's seats, "config.seatCount" of them (8 when not given), numbered from 1; made on first use. */
    static List<JsonObject> seatsOf(Store store, long roomId) {
        synchronized (store) {
            return store.seats.computeIfAbsent(roomId, k -> {
                List<JsonObject> seats = new ArrayList<>();
                int n = store.config.has("seatCount") ? store.config.get("seatCount").getAsInt() : 8;
                for (int i = 1; i <= n; i++) {
                    JsonObject seat = new JsonObject();
                    seat.addProperty("seatNo", i);
                    seat.addProperty("state", SEAT_FREE);
                    seat.addProperty("price", 0);
                    seat.addProperty("userId", 0);
                    seat.addProperty("mic", 0);
                    seats.add(seat);
                }
                return seats;
            });
        }
    }

    /** The seat numbered "seatNo", or null. */
    private static JsonObject seat(Store store, long roomId, long seatNo) {
        for (JsonObject seat : seatsOf(store, roomId)) if (num(seat, "seatNo", 0) == seatNo) return seat;
        return null;
    }

    /** The seat the user is on, or null. */
    private static JsonObject seatOf(Store store, long roomId, long userId) {
        if (userId <= 0) return null;
        for (JsonObject seat : seatsOf(store, roomId)) if (num(seat, "userId", 0) == userId) return seat;
        return null;
    }

    /** Whether the client's user is the actor of its room (only the actor manages the seats). */
    private static boolean isActor(RoomSocket.Client from, Store store) {
        JsonObject room = roomOrOwn(store, from.roomId);
        return room != null && from.userId > 0 && room.get("actorId").getAsLong() == from.userId;
    }

    private static void refused(RoomSocket.Client from, JsonObject message) {
        System.err.println("stand-in socket: refused for user " + from.userId + " in room " + from.roomId + ": " + message);
    }

    /**
     * The room's seats, to the asker, under the tag it asked with: as "seats", and as the viewer's
     * seat list reads them (MultipleGuestListParser: "list", the actor's seat 0 first, each
     * "sortNo", "isLock", "isSilence" and the user's "userProfile"; "isFree" while the seats are
     * free to take).
     */
    static void seatList(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        JsonObject o = new JsonObject();
        o.addProperty("MsgTag", (int) num(message, "MsgTag", SEAT_LIST));
        o.addProperty("roomId", from.roomId);
        JsonObject room = roomOrOwn(store, from.roomId);
        if (room == null) return;
        synchronized (store) {
            List<JsonObject> seats = seatsOf(store, from.roomId);
            o.add("seats", Reply.array(seats));
            JsonArray list = new JsonArray();
            JsonObject actor = new JsonObject();
            actor.addProperty("sortNo", 0);
            JsonObject actorUser = store.user(room.get("actorId").getAsLong());
            if (actorUser != null) actor.add("userProfile", card(actorUser));
            actor.addProperty("isSilence", num(room, "actorMic", 1) == 1 ? 0 : 1);
            list.add(actor);
            for (JsonObject seat : seats) {
                JsonObject item = new JsonObject();
                item.add("sortNo", seat.get("seatNo"));
                item.addProperty("isLock", num(seat, "state", 0) >= SEAT_LOCKED ? 1 : 0);
                item.addProperty("isSilence", num(seat, "mic", 0) == 1 ? 0 : 1);
                JsonObject user = store.user(num(seat, "userId", 0));
                if (user != null) item.add("userProfile", card(user));
                list.add(item);
            }
            o.addProperty("list", list.toString());
            o.addProperty("isFree", room.has("freeSeats") && room.get("freeSeats").getAsBoolean() ? 1 : 0);
        }
        socket.send(from, o);
    }

    /** The actor lets users take seats without asking ("open" 1) or makes them ask (0); the room hears it. */
    static void seatApplyMode(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        if (!isActor(from, store)) {
            refused(from, message);
            return;
        }
        int open = (int) num(message, "open", 0);
        synchronized (store) {
            store.rooms.get(from.roomId).addProperty("freeSeats", open == 1);
        }
        JsonObject o = new JsonObject();
        o.addProperty("MsgTag", SEAT_APPLY_MODE);
        o.addProperty("userId", from.userId);
        o.addProperty("targetId", 0);
        o.addProperty("state", open);
        socket.broadcast(from.roomId, o);
    }

    /**
     * Puts the user on the seat and tells the room: the seat must be free and the user on no
     * other seat. Returns false when it can't.
     */
    private static boolean takeSeat(RoomSocket.Client from, long userId, JsonObject seat, RoomSocket socket, Store store) {
        synchronized (store) {
            if (seat == null || num(seat, "state", 0) != SEAT_FREE || store.user(userId) == null
                    || seatOf(store, from.roomId, userId) != null) {
                return false;
            }
            seat.addProperty("state", SEAT_TAKEN);
            seat.addProperty("userId", userId);
            seat.addProperty("mic", 1);
            JsonArray asked = store.rooms.get(from.roomId).getAsJsonArray("seatRequests");
            if (asked != null) asked.remove(new JsonPrimitive(userId));
        }
        JsonObject o = new JsonObject();
        o.addProperty("MsgTag", SEAT_TAKE);
        o.addProperty("userId", userId);
        o.addProperty("position", num(seat, "seatNo", 0));
        socket.broadcast(from.roomId, o);
        // then the seats refreshed (10010429): their list brings the seated user's profile, which 10010414 lacks
        JsonObject refresh = new JsonObject();
        refresh.addProperty("MsgTag", SEAT_LIST_REFRESH);
        for (RoomSocket.Client to : socket.clientsIn(from.roomId)) seatList(to, refresh, socket, store);
        return true;
    }

    /** The first free seat, or null. */
    private static JsonObject freeSeat(Store store, long roomId) {
        for (JsonObject seat : seatsOf(store, roomId)) if (num(seat, "state", 0) == SEAT_FREE) return seat;
        return null;
    }

    /**
     * The client's user asks for seat "index" (any free seat when that one isn't): taken at once
     * while the seats are free to take, else the user is kept in the room's "seatRequests" until
     * seated, and the actor's connections get the request; the asker hears that it is kept. A
     * request kept already is not passed on again.
     */
    static void seatRequest(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        JsonObject user = store.user(from.userId);
        JsonObject room = roomOrOwn(store, from.roomId);
        if (user == null || room == null) {
            refused(from, message);
            return;
        }
        boolean free;
        synchronized (store) {
            free = room.has("freeSeats") && room.get("freeSeats").getAsBoolean();
        }
        if (free) {
            JsonObject seat = seat(store, from.roomId, num(message, "index", 0));
            if (seat == null || num(seat, "state", 0) != SEAT_FREE) seat = freeSeat(store, from.roomId);
            if (!takeSeat(from, from.userId, seat, socket, store)) refused(from, message);
            return;
        }
        boolean kept;
        synchronized (store) {
            if (!room.has("seatRequests")) room.add("seatRequests", new JsonArray());
            JsonArray asked = room.getAsJsonArray("seatRequests");
            kept = !asked.contains(new JsonPrimitive(from.userId));
            if (kept) asked.add(from.userId);
        }
        JsonObject o = card(user);
        o.addProperty("MsgTag", SEAT_REQUEST);
        o.addProperty("index", num(message, "index", 0));
        long actorId = room.get("actorId").getAsLong();
        for (RoomSocket.Client c : socket.clientsIn(from.roomId)) {
            if (kept && c.userId == actorId) socket.send(c, o);
        }
        if (kept) {
            JsonObject k = card(user);
            k.addProperty("MsgTag", SEAT_REQUEST_KEPT);
            k.addProperty("rst", 0);
            socket.send(from, k);
        }
    }

    /** The client's user withdraws its seat request: it leaves the room's "seatRequests" and hears so. */
    static void seatRequestCancel(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        JsonObject room = roomOrOwn(store, from.roomId);
        boolean dropped;
        synchronized (store) {
            JsonArray asked = room == null ? null : room.getAsJsonArray("seatRequests");
            dropped = asked != null && asked.remove(new JsonPrimitive(from.userId));
        }
        if (!dropped) {
            refused(from, message);
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("MsgTag", SEAT_REQUEST_CANCEL);
        o.addProperty("userId", from.userId);
        o.addProperty("rst", 0);
        socket.send(from, o);
    }

    /** The actor puts "userId" on seat "index". */
    static void seatTake(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        if (!isActor(from, store) || !takeSeat(from, num(message, "userId", 0),
                seat(store, from.roomId, num(message, "index", 0)), socket, store)) {
            refused(from, message);
        }
    }

    /** The actor takes "userId", one of the room's "seatRequests", onto the first free seat. */
    static void seatInvite(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        long userId = num(message, "userId", 0);
        boolean asked = false;
        if (isActor(from, store)) {
            synchronized (store) {
                JsonArray requests = roomOrOwn(store, from.roomId).getAsJsonArray("seatRequests");
                asked = requests != null && requests.contains(new JsonPrimitive(userId));
            }
        }
        if (!asked || !takeSeat(from, userId, freeSeat(store, from.roomId), socket, store)) refused(from, message);
    }

    /**
     * A mic's state, told to the room with its seat ("index", 0 the actor's own) and who set it
     * ("fromUserId"): the actor mutes ("mute" 1) or opens the mic of seat "index", a seated user
     * the own one (by its "index" as well, or "state": 1 open, 0 closed).
     */
    static void micState(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        int state = message.has("index") ? (num(message, "mute", 0) == 1 ? 0 : 1) : (int) num(message, "state", 0);
        long[] seat = setMic(from, message.has("index") ? num(message, "index", 0) : -1, state, store);
        if (seat == null) {
            refused(from, message);
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("MsgTag", MIC_STATE);
        o.addProperty("userId", seat[1]);
        o.addProperty("state", state);
        o.addProperty("index", seat[0]);
        o.addProperty("fromUserId", from.userId);
        socket.broadcast(from.roomId, o);
    }

    /**
     * Sets the mic of seat "index" (-1: the sender's own seat) to state (1 open, 0 closed): the
     * actor's own (seat 0, kept as the room's "actorMic"), any seat's by the actor, a seat's by its
     * user. Returns the seat's number and user, or null when the sender may not.
     */
    private static long[] setMic(RoomSocket.Client from, long index, int state, Store store) {
        synchronized (store) {
            if (index == 0) {
                if (!isActor(from, store)) return null;
                roomOrOwn(store, from.roomId).addProperty("actorMic", state);
                return new long[]{0, from.userId};
            }
            JsonObject seat = index < 0 ? seatOf(store, from.roomId, from.userId) : seat(store, from.roomId, index);
            long userId = seat == null ? 0 : num(seat, "userId", 0);
            if (userId <= 0 || userId != from.userId && !isActor(from, store)) return null;
            seat.addProperty("mic", state);
            return new long[]{num(seat, "seatNo", 0), userId};
        }
    }

    /**
     * The user "userId" leaves the seat (the actor's call, or the user's own); the room hears the
     * user's own leave as a seat left (10010416), the actor's as a user taken off the seats
     * (10010417), with the seat's "price". 10010417 toggles the sender's own seat (the seat grid's
     * request button sends it): off the seats, it asks for one.
     */
    static void seatLeave(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        long userId = num(message, "userId", from.userId);
        JsonObject seat = userId == from.userId || isActor(from, store) ? seatOf(store, from.roomId, userId) : null;
        if (seat == null && userId == from.userId && num(message, "MsgTag", 0) == SEAT_USER_LEAVE) {
            seatRequest(from, message, socket, store);
            return;
        }
        if (seat == null) {
            refused(from, message);
            return;
        }
        synchronized (store) {
            seat.addProperty("state", SEAT_FREE);
            seat.addProperty("userId", 0);
            seat.addProperty("mic", 0);
        }
        JsonObject o = new JsonObject();
        o.addProperty("MsgTag", userId == from.userId ? SEAT_LEAVE : SEAT_USER_LEAVE);
        o.addProperty("userId", userId);
        o.add("price", seat.get("price"));
        socket.broadcast(from.roomId, o);
    }

    /**
     * The user "userId" (the sender, or one the actor moves) goes from seat "fromIndex" to the free
     * seat "toIndex"; the room hears the seats refreshed (10010429), which clears the old one.
     */
    static void seatChange(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        long userId = num(message, "userId", from.userId);
        boolean moved = false;
        synchronized (store) {
            JsonObject source = seat(store, from.roomId, num(message, "fromIndex", 0));
            JsonObject target = seat(store, from.roomId, num(message, "toIndex", 0));
            if ((userId == from.userId || isActor(from, store)) && source != null && target != null
                    && userId > 0 && num(source, "userId", 0) == userId && num(target, "state", 0) == SEAT_FREE) {
                for (String key : new String[]{"state", "userId", "mic"}) target.add(key, source.get(key));
                source.addProperty("state", SEAT_FREE);
                source.addProperty("userId", 0);
                source.addProperty("mic", 0);
                moved = true;
            }
        }
        if (!moved) {
            refused(from, message);
            return;
        }
        JsonObject refresh = new JsonObject();
        refresh.addProperty("MsgTag", SEAT_LIST_REFRESH);
        for (RoomSocket.Client to : socket.clientsIn(from.roomId)) seatList(to, refresh, socket, store);
    }

    /**
     * The actor changes seat "index": "lock" 1 locks it, "close" 1 closes it, "state" sets it to
     * free, locked or closed (a seat no one is on); or sets the mic switch of seat "index" ("switch"
     * 1 closes it, 0 opens it; MessageBuilder.buildSeatSwitch) as micState sets it. The room hears
     * which seat changed ("micSerial"), and a mic switch's seat silenced or not ("isSilence" 1 or 0,
     * as the seat list has it; the push rooms' RoomMessageListener reads it), then the seats refreshed.
     */
    static void seatState(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        if (message.has("switch")) {
            long[] seat = setMic(from, num(message, "index", 0), num(message, "switch", 0) == 1 ? 0 : 1, store);
            if (seat == null) {
                refused(from, message);
                return;
            }
            JsonObject o = new JsonObject();
            o.addProperty("MsgTag", SEAT_STATE);
            o.addProperty("micSerial", seat[0]);
            o.addProperty("isSilence", num(message, "switch", 0) == 1 ? 1 : 0);
            socket.broadcast(from.roomId, o);
            // then the seats refreshed (10010429), whose isSilence the viewer rooms' seat grids draw
            JsonObject refresh = new JsonObject();
            refresh.addProperty("MsgTag", SEAT_LIST_REFRESH);
            for (RoomSocket.Client to : socket.clientsIn(from.roomId)) seatList(to, refresh, socket, store);
            return;
        }
        long changed;
        synchronized (store) {
            if (!isActor(from, store)) {
                changed = 0;
            } else {
                JsonObject seat = seat(store, from.roomId, num(message, "index", 0));
                int state = num(message, "lock", 0) == 1 ? SEAT_LOCKED : num(message, "close", 0) == 1 ? SEAT_CLOSED
                        : (int) num(message, "state", -1);
                if (seat == null || num(seat, "state", 0) == SEAT_TAKEN || state < SEAT_FREE || state > SEAT_CLOSED
                        || state == SEAT_TAKEN) {
                    changed = 0;
                } else {
                    seat.addProperty("state", state);
                    changed = num(seat, "seatNo", 0);
                }
            }
        }
        if (changed == 0) {
            refused(from, message);
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("MsgTag", SEAT_STATE);
        o.addProperty("micSerial", changed);
        socket.broadcast(from.roomId, o);
    }

    /**
     * The room's actor makes "userId" a manager of the room: kept in the actor's "managers" (the
     * room managers that SettingsAnswers lists), and the room hears it.
     */
    static void setAdmin(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        long userId = num(message, "userId", 0);
        if (!isActor(from, store) || userId == from.userId || store.user(userId) == null) {
            refused(from, message);
            return;
        }
        synchronized (store) {
            JsonObject actor = store.user(from.userId);
            if (!actor.has("managers")) actor.add("managers", new JsonArray());
            JsonArray ids = actor.getAsJsonArray("managers");
            if (!ids.contains(new JsonPrimitive(userId))) ids.add(userId);
        }
        JsonObject o = new JsonObject();
        o.addProperty("MsgTag", SET_ADMIN);
        o.addProperty("userId", userId);
        socket.broadcast(from.roomId, o);
    }
}
