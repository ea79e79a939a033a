package standin.server.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import standin.server.ApiCall;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers for the requests of part
 * room-data: the logged-in user's posters (GetPosterCountReq, SetPosterReq, DeletePosterReq, read
 * by PostersParser and ApiResult). A user's posters start as the seed's "posterList" of that user
 * (objects with resId, state, reason, posterPath); state 1 under review, 2 approved, 3 rejected,
 * 4 the cover poster. News items (GetNewsDetailRequest) are the users' "newsList", and their
 * comments (AddNewsCommentReq, DeleteCommentRequest) are kept per news item. Go-live is allowed to signed talents
 * (ActorAuthRequest); barrages (SendBarrageReq) use up a barrage card from the user's stock or cost
 * money, and GetHornConfigReq and GetDanmuCostReq tell what the user has for them. The activity list of a
 * room (RoomActListRequest) lists the actors of the rooms, live or off; a room's banners
 * (BannerListTask) are its seed "banners". A user's profile
 * (UserInfoRequest), moments (DynamicListRequest) and likes of moments (DynamicLikeReq) come from
 * the seed user and its "newsList"; the user's bag (IdTicketRequest, LuckIdRequest, MyPropsRequest)
 * from the seed user's ticket counts, "luckIds", "userPropList", "avatarBorderList", "carList" and
 * "ticketList"; HttpManager's version check, face packs and room games from the config, and its
 * count of new messages from the feed's message boxes.
 */
public class RoomDataAnswers implements Routes.Answers {

    /** ErrTag for a poster id that the user does not have, or one that cannot be the cover. */
    static final long NO_SUCH_POSTER = 10005099L;

    static final int GET_POSTERS = 10005060;
    static final int SET_POSTER = 10005061;
    static final int DELETE_POSTER = 10005062;

    /** Each user's posters, per store, once read from the seed. */
    private static final Map<Store, Map<Long, List<JsonObject>>> POSTERS = new WeakHashMap<>();

    @Override
    public void register(Routes routes) {
        routes.func(GET_POSTERS, RoomDataAnswers::posters);
        routes.func(SET_POSTER, RoomDataAnswers::setPoster);
        routes.func(DELETE_POSTER, RoomDataAnswers::deletePoster);
        routes.func(NEWS_DETAIL, RoomDataAnswers::newsDetail);
        routes.func(ADD_NEWS_COMMENT, RoomDataAnswers::addNewsComment);
        routes.func(NEWS_COMMENTS, RoomDataAnswers::commentPage);
        routes.func(DELETE_NEWS_COMMENT, RoomDataAnswers::deleteNewsComment);
        routes.func(ACTOR_AUTH, RoomDataAnswers::actorAuth);
        routes.func(HORN_CONFIG, RoomDataAnswers::hornConfig);
        routes.func(PROP_COUNT, RoomDataAnswers::propCount);
        routes.func(SEND_BARRAGE, RoomDataAnswers::sendBarrage);
        routes.func(ROOM_ACTIVITIES, RoomDataAnswers::roomActivities);
        routes.func(ROOM_BANNERS, RoomDataAnswers::roomBanners);
        // The profile screens' requests (answered in ProfileAnswers): FollowListRequest,
        // FansListRequest, GuardListReq, ViewedRoomsReq, BuyVipRequest and HttpManager's manage,
        // guard and fans lists, guard car and room-manager calls.
        routes.func(10003005, ProfileAnswers::followList);
        routes.func(10003004, ProfileAnswers::fansList);
        routes.func(10003012, ProfileAnswers::manageList);
        routes.func(10003020, ProfileAnswers::quitManaging);
        routes.func(20031010, ProfileAnswers::guardList);
        routes.func(20031009, ProfileAnswers::setGuardCar);
        routes.func(10002033, ProfileAnswers::viewedRooms);
        routes.func(10005010, ProfileAnswers::buyVip);
        routes.func(USER_INFO, RoomDataAnswers::userInfo);
        routes.func(USER_MEDALS, RoomDataAnswers::userMedals);
        routes.func(USER_NEWS, RoomDataAnswers::userNews);
        routes.func(NEWS_LIKE, RoomDataAnswers::likeNews);
        routes.func(ID_TICKETS, RoomDataAnswers::idTickets);
        routes.func(LUCK_IDS, RoomDataAnswers::luckIds);
        routes.func(MY_PROPS, RoomDataAnswers::myProps);
        routes.func(VERSION_CHECK, RoomDataAnswers::versionCheck);
        routes.func(DEVICE_INFO, (call, store) -> store.user(call.userId()) == null ? Reply.error(KkCoreAnswers.NO_SUCH_USER) : Reply.ok());
        routes.func(FACE_PACKS, RoomDataAnswers::facePacks);
        routes.func(GAME_LIST, RoomDataAnswers::gameList);
        routes.func(MESSAGE_COUNT, RoomDataAnswers::messageCount);
    }

    /** UserInfoRequest (UserProfileParser): the user that targetUserId names. */
    static final int USER_INFO = 10005001;
    /** UserMedalsRequest (RoomMedalParser: the user's id as roomId, medalList): the badges targetUserId wears. */
    static final int USER_MEDALS = 10005004;
    /** DynamicListRequest (UserNewsListParser): a user's moments, count of them from pageIndex. */
    static final int USER_NEWS = 20006011;
    /** DynamicLikeReq: "newsId". */
    static final int NEWS_LIKE = 20006026;
    /** IdTicketRequest (IdTicketParser): the lucky, gold and silver id tickets of targetUserId. */
    static final int ID_TICKETS = 10005011;
    /** LuckIdRequest (LuckIdParser): the lucky ids of the user whose id is roomId. */
    static final int LUCK_IDS = 10005012;
    /** MyPropsRequest (MyPropsParser): the props, avatar borders, cars and tickets of targetUserId. */
    static final int MY_PROPS = 10005013;
    /** HttpManager.checkVersion (VersionCheckParser). */
    static final int VERSION_CHECK = 10007002;
    /** HttpManager.sendDeviceInfo (ApiResult): the device of the signed-in user is taken. */
    static final int DEVICE_INFO = 10007003;
    /** HttpManager.getMucEmoList (FacePackParser: facepacks). */
    static final int FACE_PACKS = 20000006;
    /** HttpManager.getRoomGameList (GameListParser: gameList). */
    static final int GAME_LIST = 80001001;
    /** HttpManager.getNewMessageCount (MessageCountParser: msgTotalCount). */
    static final int MESSAGE_COUNT = 50006102;

    private static JsonArray arrayOf(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key).deepCopy() : new JsonArray();
    }

    private static long numOf(JsonObject o, String key) {
        return o != null && o.has(key) ? o.get(key).getAsLong() : 0;
    }

    /**
     * The seed user's id, nickname, introduction, gender, portrait, tag, diamonds, coins and city, with
     * the user's current counts of friends, fans and followed users, levels, worn badges, VIP and
     * the user's room.
     */
    static JsonObject userInfo(ApiCall call, Store store) {
        synchronized (store) {
            JsonObject user = store.user(call.num("targetUserId", 0));
            if (user == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            JsonObject o = Reply.ok();
            for (String key : new String[]{"userId", "nickname", "introduce", "actorTag", "kbi", "actorLevel", "money", "city"}) {
                if (user.has(key)) o.add(key, user.get(key));
            }
            long userId = numOf(user, "userId");
            // each level is config.levelExp of earnings (actor) or spending (rich): the range that holds the total
            o.addProperty("richLevel", numOf(user, "richLevel"));
            long levelExp = store.config.has("levelExp") ? store.config.get("levelExp").getAsLong() : 1000;
            for (String[] level : new String[][]{{"earnTotal", "actorMin", "actorMax"}, {"consumeTotal", "richMin", "richMax"}}) {
                long total = numOf(user, level[0]);
                o.addProperty(level[0], total);
                o.addProperty(level[1], total - total % levelExp);
                o.addProperty(level[2], total - total % levelExp + levelExp);
            }
            o.add("userMedalList", ProfileAnswers.profileMedals(store, userId, "medalMedalUrl"));
            o.add("props", ProfileAnswers.vipPropsOf(store, userId));
            o.addProperty("friendsCount", store.friendsOf(userId).size());
            o.addProperty("fansCount", ProfileAnswers.follows(store, userId, true).size());
            o.addProperty("followCount", ProfileAnswers.follows(store, userId, false).size());
            o.addProperty("gender", user.has("gender") ? user.get("gender").getAsInt() : 0);
            o.addProperty("portrait_path_128", user.has("portrait") ? user.get("portrait").getAsString() : "");
            // the user's own room (a seed room of the user's id), which the profile's room entries open
            JsonObject room = store.rooms.get(userId);
            if (room != null && numOf(room, "actorId") == userId) {
                for (String key : new String[]{"roomId", "roomSource", "screenType"}) o.add(key, room.get(key));
            }
            // the asker's own profile carries what the sign-in gave (phone, region, followed ids)
            if (userId == call.userId()) SettingsAnswers.ownProfile(user, store, o);
            return o;
        }
    }

    static JsonObject userMedals(ApiCall call, Store store) {
        long userId = call.num("targetUserId", 0);
        synchronized (store) {
            if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        }
        JsonObject o = Reply.ok();
        o.addProperty("roomId", userId);
        o.add("medalList", ProfileAnswers.profileMedals(store, userId, "medalIcon"));
        return o;
    }

    /**
     * A user's moments (the seed user's "newsList"), newest first: count of them from the offset
     * pageIndex, of newsType when given, with the author and whether the asker follows the author.
     */
    static JsonObject userNews(ApiCall call, Store store) {
        synchronized (store) {
            JsonObject user = store.user(call.num("targetUserId", 0));
            if (user == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            List<JsonObject> news = new ArrayList<>();
            for (JsonElement e : arrayOf(user, "newsList")) {
                JsonObject n = e.getAsJsonObject();
                if (!call.has("newsType") || numOf(n, "newsType") == call.num("newsType", 0)) news.add(n);
            }
            news.sort((a, b) -> Long.compare(numOf(b, "publishedTime"), numOf(a, "publishedTime")));
            JsonObject o = Reply.ok();
            String portrait = user.has("portrait") ? user.get("portrait").getAsString() : "";
            o.addProperty("nickname", user.has("nickname") ? user.get("nickname").getAsString() : "");
            for (String key : new String[]{"userId", "gender", "actorLevel", "richLevel", "actorTag"}) o.addProperty(key, numOf(user, key));
            for (String key : new String[]{"portrait_path_48", "portrait_path_128", "portrait_path"}) o.addProperty(key, portrait);
            o.addProperty("isFollowed", store.follows(call.userId(), numOf(user, "userId")) ? 1 : 0);
            o.addProperty("countTotal", news.size());
            JsonArray array = new JsonArray();
            int from = (int) Math.min(news.size(), Math.max(0, call.num("pageIndex", 0)));
            for (JsonObject n : news.subList(from, (int) Math.min(news.size(), from + Math.max(0, call.num("count", 10))))) {
                n.add("userId", user.get("userId"));
                array.add(n);
            }
            o.add("newsList", array);
            return o;
        }
    }

    /** The asker likes the news "newsId": "isPraise" 1 on the item, "newsPraiseCount" one up (once). */
    static JsonObject likeNews(ApiCall call, Store store) {
        long newsId = call.num("newsId", 0);
        synchronized (store) {
            for (JsonObject user : store.users.values()) {
                for (JsonElement e : user.has("newsList") && user.get("newsList").isJsonArray() ? user.getAsJsonArray("newsList") : new JsonArray()) {
                    JsonObject news = e.getAsJsonObject();
                    if (numOf(news, "newsId") != newsId) continue;
                    if (numOf(news, "isPraise") != 1) {
                        news.addProperty("newsPraiseCount", numOf(news, "newsPraiseCount") + 1);
                        news.addProperty("isPraise", 1);
                    }
                    return Reply.ok();
                }
            }
        }
        return Reply.error(NO_SUCH_NEWS);
    }

    /** The user's id tickets: the seed user's luckyTicketCount, goldTicketCount and silverTicketCount. */
    static JsonObject idTickets(ApiCall call, Store store) {
        synchronized (store) {
            JsonObject user = store.user(call.num("targetUserId", 0));
            if (user == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            JsonObject o = Reply.ok();
            for (String key : new String[]{"luckyTicketCount", "goldTicketCount", "silverTicketCount"}) {
                o.addProperty(key, numOf(user, key));
            }
            return o;
        }
    }

    /**
     * The user's lucky ids, the seed user's "luckIds" (id, idType, isEnable 1 for the one in use,
     * endTime, ...): all of them as idList, the one in use as validId.
     */
    static JsonObject luckIds(ApiCall call, Store store) {
        synchronized (store) {
            JsonObject user = store.user(call.num("roomId", 0));
            if (user == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            JsonArray ids = arrayOf(user, "luckIds");
            JsonObject o = Reply.ok();
            for (JsonElement e : ids) {
                if (numOf(e.getAsJsonObject(), "isEnable") == 1) o.add("validId", e);
            }
            o.add("idList", ids);
            return o;
        }
    }

    /**
     * What the user owns, from the seed user: "userPropList" (propId, propName, leftTime),
     * "avatarBorderList" (id, title, leftTime), "carList" (carId, name, leftTime; the car in use
     * named by "carInUse") and "ticketList" (ticketId, price, endTime), each group as the parser
     * reads it.
     */
    static JsonObject myProps(ApiCall call, Store store) {
        synchronized (store) {
            JsonObject user = store.user(call.num("targetUserId", 0));
            if (user == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            JsonObject props = Reply.ok();
            props.add("userPropList", arrayOf(user, "userPropList"));
            JsonObject cars = Reply.ok();
            cars.add("CarList", arrayOf(user, "carList"));
            if (user.has("carInUse")) cars.add("ucId", user.get("carInUse"));
            JsonObject tickets = new JsonObject();
            tickets.add("ticketList", arrayOf(user, "ticketList"));
            JsonObject o = Reply.ok();
            o.add("props", props);
            o.add("avatarBorderList", arrayOf(user, "avatarBorderList"));
            o.add("cars", cars);
            o.add("tickets", tickets);
            return o;
        }
    }

    /**
     * The latest version of the app: the config's latestVersion (latestVersionCode, -Name, -Desc,
     * -URL), or the asker's own version when the config names none.
     */
    static JsonObject versionCheck(ApiCall call, Store store) {
        JsonObject o = Reply.ok();
        o.addProperty("latestVersionCode", call.num("versionCode", 0));
        o.addProperty("checkResult", 0);
        if (store.config.has("latestVersion")) {
            for (Map.Entry<String, JsonElement> e : store.config.getAsJsonObject("latestVersion").entrySet()) o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    /** The emoticon packs of the chat: the config's facePacks. */
    static JsonObject facePacks(ApiCall call, Store store) {
        JsonObject o = Reply.ok();
        o.addProperty("picFile", "");
        o.addProperty("zipFile", "");
        o.add("facepacks", arrayOf(store.config, "facePacks"));
        return o;
    }

    /**
     * The new messages of the user's message boxes: the seed feed's "messages" to the user (or to
     * everyone) newer than the last read time of their box, which FeedAnswers keeps.
     */
    static JsonObject messageCount(ApiCall call, Store store) {
        long userId = call.userId();
        long count = 0;
        synchronized (store) {
            if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            JsonObject feed = store.seed.has("feed") ? store.seed.getAsJsonObject("feed") : null;
            for (JsonElement e : arrayOf(feed, "messages")) {
                JsonObject m = e.getAsJsonObject();
                if (numOf(m, "to") != 0 && numOf(m, "to") != userId) continue;
                if (numOf(m, "msgtime") > FeedAnswers.readTime(store, userId, numOf(m, "msgType"))) count++;
            }
        }
        JsonObject o = Reply.ok();
        o.addProperty("msgTotalCount", count);
        return o;
    }

    /** The games of the room menu: the config's games. */
    static JsonObject gameList(ApiCall call, Store store) {
        JsonObject o = Reply.ok();
        o.add("gameList", arrayOf(store.config, "games"));
        return o;
    }

    /** RoomActListRequest (RoomActListParser: systemTime, roomActList of the actors' rooms). */
    static final int ROOM_ACTIVITIES = 10003033;

    /**
     * The actors of the rooms, each with its state (1 live, -2 off) and the service's time: what
     * the room's activity list shows.
     */
    static JsonObject roomActivities(ApiCall call, Store store) {
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject room : store.rooms.values()) {
                long actorId = room.get("actorId").getAsLong();
                JsonObject actor = store.user(actorId);
                JsonObject o = new JsonObject();
                o.addProperty("actorId", actorId);
                o.addProperty("userId", actorId);
                if (actor != null && actor.has("nickname")) o.add("nickname", actor.get("nickname"));
                if (actor != null && actor.has("portrait")) o.add("portrait_path_128", actor.get("portrait"));
                if (actor != null && actor.has("actorLevel")) o.add("actorLevel", actor.get("actorLevel"));
                boolean live = room.has("live") && room.get("live").getAsBoolean();
                o.addProperty("status", live ? 1 : -2);
                if (room.has("roomSource")) o.add("roomSource", room.get("roomSource"));
                if (room.has("screenType")) o.add("screenType", room.get("screenType"));
                list.add(o);
            }
        }
        JsonObject o = Reply.ok();
        o.addProperty("systemTime", System.currentTimeMillis());
        o.add("roomActList", list);
        return o;
    }

    /** BannerListTask (ActivityListParser: "activities", each picUrl, pageUrl, linkTo, display, action). */
    static final int ROOM_BANNERS = 10003035;

    /** The banners of the room "actorId": its seed "banners", their paths answered as addresses on this server. */
    static JsonObject roomBanners(ApiCall call, Store store) {
        JsonArray list = new JsonArray();
        synchronized (store) {
            JsonObject room = store.rooms.get(call.num("actorId", 0));
            if (room != null && room.has("banners")) {
                for (JsonElement e : room.getAsJsonArray("banners")) {
                    JsonObject banner = e.getAsJsonObject().deepCopy();
                    for (String key : new String[]{"picUrl", "pageUrl", "linkTo"}) {
                        if (banner.has(key)) banner.addProperty(key, store.baseUrl + banner.get(key).getAsString());
                    }
                    list.add(banner);
                }
            }
        }
        JsonObject o = Reply.ok();
        o.add("activities", list);
        return o;
    }

    /** ActorAuthRequest (ActorAuthParser: hasAuth, limitLevel). */
    static final int ACTOR_AUTH = 10003034;
    /** GetHornConfigReq (HornConfigParser: todayGet, todaySend, hornPrice, hornInterval). */
    static final int HORN_CONFIG = 10003030;
    /** GetDanmuCostReq (DanmuCostParser: propList of propId and count). */
    static final int PROP_COUNT = 10003031;
    /** SendBarrageReq (DataValueParser of SendBarrage: value.money). */
    static final int SEND_BARRAGE = 10003032;
    /** The barrage card: a barrage sent while the user holds one uses it up instead of money. */
    static final long BARRAGE_CARD = 100001L;
    /** ErrTag of SendBarrageReq for a user with neither a barrage card nor the price. */
    static final long NOT_ENOUGH_MONEY = 10003099L;

    /** Barrages sent per user, per store. */
    private static final Map<Store, Map<Long, Long>> BARRAGES_SENT = new WeakHashMap<>();

    private static long configNum(Store store, String key, long def) {
        return store.config.has(key) ? store.config.get(key).getAsLong() : def;
    }

    /**
     * Whether the user may go live: signed talents may; others are told the actor level needed
     * (the config's liveActorLevel, 1 when unset).
     */
    static JsonObject actorAuth(ApiCall call, Store store) {
        long userId = call.userId();
        if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        boolean signed;
        synchronized (store) {
            signed = store.signedTalents.contains(userId);
        }
        JsonObject o = Reply.ok();
        o.addProperty("hasAuth", signed ? 1 : 0);
        if (!signed) o.addProperty("limitLevel", String.valueOf(configNum(store, "liveActorLevel", 1)));
        return o;
    }

    /**
     * The horn settings of the user: the free horns of a day (config hornsPerDay, 4 when unset),
     * the barrages sent so far, the price of one (config barragePrice, 10000 when unset) and the
     * seconds between two (config hornInterval, 0 when unset).
     */
    static JsonObject hornConfig(ApiCall call, Store store) {
        long userId = call.userId();
        if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        JsonObject o = Reply.ok();
        o.addProperty("todayGet", configNum(store, "hornsPerDay", 4));
        synchronized (store) {
            o.addProperty("todaySend", BARRAGES_SENT.computeIfAbsent(store, s -> new HashMap<>()).getOrDefault(userId, 0L));
        }
        o.addProperty("hornPrice", configNum(store, "barragePrice", 10000));
        o.addProperty("hornInterval", configNum(store, "hornInterval", 0));
        return o;
    }

    /** How many of the asked prop (propId) the user holds, from the user's stock. */
    static JsonObject propCount(ApiCall call, Store store) {
        long userId = call.userId();
        if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        long propId = call.num("propId", 0);
        JsonObject prop = new JsonObject();
        prop.addProperty("propId", propId);
        prop.addProperty("count", store.count(store.stock, userId, propId));
        JsonObject o = Reply.ok();
        JsonArray list = new JsonArray();
        list.add(prop);
        o.add("propList", list);
        return o;
    }

    /**
     * A barrage in a room: it uses up a barrage card when the user holds one, else costs the
     * price (config barragePrice, 10000 when unset) from the user's money. The text goes to the
     * room's messages; the answer holds the money left.
     */
    static JsonObject sendBarrage(ApiCall call, Store store) {
        long userId = call.userId();
        long roomId = call.num("roomId", 0);
        String content = call.str("content", "").trim();
        synchronized (store) {
            JsonObject user = store.user(userId);
            if (user == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            if (content.isEmpty() || !store.rooms.containsKey(roomId)) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            long money = user.has("money") ? user.get("money").getAsLong() : 0;
            if (store.count(store.stock, userId, BARRAGE_CARD) > 0) {
                store.addCount(store.stock, userId, BARRAGE_CARD, -1);
            } else {
                long price = configNum(store, "barragePrice", 10000);
                if (money < price) return Reply.error(NOT_ENOUGH_MONEY);
                money -= price;
                user.addProperty("money", money);
            }
            BARRAGES_SENT.computeIfAbsent(store, s -> new HashMap<>()).merge(userId, 1L, Long::sum);
            JsonObject message = new JsonObject();
            message.addProperty("type", "barrage");
            message.addProperty("userId", userId);
            message.addProperty("content", content);
            store.addRoomMessage(roomId, message);
            JsonObject value = new JsonObject();
            value.addProperty("money", money);
            JsonObject o = Reply.ok();
            o.add("value", value);
            return o;
        }
    }

    /** GetNewsDetailRequest (NewsDetailParser: the news as a RoomInfo, its comments as its tags). */
    static final int NEWS_DETAIL = 10006012;
    /** AddNewsCommentReq (AddNewsCommentParser: commentId). */
    static final int ADD_NEWS_COMMENT = 20006004;
    /** GetCommentListReq, CommentListRequest, GetCommentListRequest (CommentListParser: commentList, pathPrefix). */
    static final int NEWS_COMMENTS = 20006007;
    /** DeleteCommentRequest (ApiResult): by the comment's author or the news item's author. */
    static final int DELETE_NEWS_COMMENT = 20006006;
    /** ErrTag for a news id that no user has. */
    static final long NO_SUCH_NEWS = 10006099L;
    /** ErrTag of AddNewsCommentReq for a comment the user already made on that news (AddCommentView). */
    static final long COMMENT_EXISTS = 6050007L;

    /** Each news item's comments, per store, oldest first. */
    private static final Map<Store, Map<Long, List<JsonObject>>> COMMENTS = new WeakHashMap<>();

    /**
     * The news with this id among the users' "newsList" (objects with newsId, content,
     * publishedTime), with its author's userId and nickname; null when none. Call with the store
     * locked.
     */
    private static JsonObject newsOf(Store store, long newsId) {
        for (JsonObject user : store.users.values()) {
            if (!user.has("newsList") || !user.get("newsList").isJsonArray()) continue;
            for (JsonElement e : user.getAsJsonArray("newsList")) {
                JsonObject news = e.getAsJsonObject();
                if (news.has("newsId") && news.get("newsId").getAsLong() == newsId) {
                    JsonObject o = news.deepCopy();
                    o.add("userId", user.get("userId"));
                    if (user.has("nickname")) o.add("nickname", user.get("nickname"));
                    return o;
                }
            }
        }
        return null;
    }

    /** A news item's comments: first those of its "comments" in the seed (userId, content, commentTime). */
    private static List<JsonObject> commentsOf(Store store, long newsId) {
        return COMMENTS.computeIfAbsent(store, s -> new HashMap<>()).computeIfAbsent(newsId, id -> {
            List<JsonObject> comments = new ArrayList<>();
            for (JsonElement e : arrayOf(newsOf(store, id), "comments")) {
                JsonObject c = e.getAsJsonObject();
                c.addProperty("commentId", store.nextId());
                c.addProperty("newsId", id);
                comments.add(c);
            }
            return comments;
        });
    }

    /** One news item, with its comment count and comments. */
    static JsonObject newsDetail(ApiCall call, Store store) {
        long newsId = call.num("newsId", 0);
        synchronized (store) {
            JsonObject news = newsOf(store, newsId);
            if (news == null) return Reply.error(NO_SUCH_NEWS);
            JsonObject o = Reply.ok();
            for (Map.Entry<String, JsonElement> e : news.entrySet()) o.add(e.getKey(), e.getValue());
            if (!o.has("publishedTime")) o.addProperty("publishedTime", 0);
            List<JsonObject> comments = commentsOf(store, newsId);
            o.addProperty("commentCount", comments.size());
            o.add("commentList", Reply.array(comments));
            return o;
        }
    }

    /**
     * count of a news item's comments from start, oldest first, each with its author's name and
     * portrait (a path under pathPrefix).
     */
    static JsonObject commentPage(ApiCall call, Store store) {
        long newsId = call.num("newsId", 0);
        synchronized (store) {
            if (newsOf(store, newsId) == null) return Reply.error(NO_SUCH_NEWS);
            List<JsonObject> comments = commentsOf(store, newsId);
            int from = (int) Math.min(comments.size(), Math.max(0, call.num("start", 0)));
            JsonArray list = new JsonArray();
            for (JsonObject c : comments.subList(from, (int) Math.min(comments.size(), from + Math.max(0, call.num("count", 10))))) {
                JsonObject o = c.deepCopy();
                JsonObject user = store.user(numOf(c, "userId"));
                o.addProperty("nickName", user != null && user.has("nickname") ? user.get("nickname").getAsString() : "");
                o.addProperty("portrait_path", user != null && user.has("portrait") ? user.get("portrait").getAsString() : "");
                list.add(o);
            }
            JsonObject o = Reply.ok();
            o.addProperty("pathPrefix", store.baseUrl);
            o.add("commentList", list);
            return o;
        }
    }

    /** A comment on a news item; the same text from the same user again is refused with the first one's id. */
    static JsonObject addNewsComment(ApiCall call, Store store) {
        long userId = call.userId();
        long newsId = call.num("newsId", 0);
        String content = call.str("content", "").trim();
        synchronized (store) {
            if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            if (newsOf(store, newsId) == null) return Reply.error(NO_SUCH_NEWS);
            if (content.isEmpty()) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            List<JsonObject> comments = commentsOf(store, newsId);
            for (JsonObject c : comments) {
                if (c.get("userId").getAsLong() == userId && c.get("content").getAsString().equals(content)) {
                    JsonObject o = Reply.error(COMMENT_EXISTS);
                    o.add("commentId", c.get("commentId"));
                    return o;
                }
            }
            JsonObject c = new JsonObject();
            c.addProperty("commentId", store.nextId());
            c.addProperty("userId", userId);
            c.addProperty("newsId", newsId);
            c.addProperty("content", content);
            c.addProperty("praiseNum", 0);
            c.addProperty("isPraise", 0);
            c.addProperty("commentTime", System.currentTimeMillis());
            comments.add(c);
            JsonObject o = Reply.ok();
            o.add("commentId", c.get("commentId"));
            return o;
        }
    }

    /** A comment removed, by its id, when the user wrote it or the news item it is on. */
    static JsonObject deleteNewsComment(ApiCall call, Store store) {
        long commentId = call.num("commentId", 0);
        synchronized (store) {
            for (Map.Entry<Long, List<JsonObject>> e : COMMENTS.computeIfAbsent(store, s -> new HashMap<>()).entrySet()) {
                for (JsonObject c : e.getValue()) {
                    if (numOf(c, "commentId") != commentId) continue;
                    JsonObject news = newsOf(store, e.getKey());
                    if (numOf(c, "userId") != call.userId() && (news == null || numOf(news, "userId") != call.userId())) {
                        return Reply.error(KkCoreAnswers.BAD_PARAMETER);
                    }
                    e.getValue().remove(c);
                    return Reply.ok();
                }
            }
            return Reply.error(KkCoreAnswers.BAD_PARAMETER);
        }
    }

    /** The comments made on a news item, oldest first (for tests and checks). */
    public static List<JsonObject> newsComments(Store store, long newsId) {
        synchronized (store) {
            return new ArrayList<>(commentsOf(store, newsId));
        }
    }

    /** The user's posters; null when the user is unknown. Call with the store locked. */
    private static List<JsonObject> postersOf(Store store, long userId) {
        JsonObject user = store.user(userId);
        if (user == null) return null;
        return POSTERS.computeIfAbsent(store, s -> new HashMap<>()).computeIfAbsent(userId, id -> {
            List<JsonObject> list = new ArrayList<>();
            if (user.has("posterList") && user.get("posterList").isJsonArray()) {
                for (JsonElement e : user.getAsJsonArray("posterList")) list.add(e.getAsJsonObject().deepCopy());
            }
            return list;
        });
    }

    private static JsonObject find(List<JsonObject> posters, long posterId) {
        for (JsonObject p : posters) {
            if (p.has("resId") && p.get("resId").getAsLong() == posterId) return p;
        }
        return null;
    }

    static JsonObject posters(ApiCall call, Store store) {
        synchronized (store) {
            List<JsonObject> posters = postersOf(store, call.userId());
            if (posters == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            JsonObject o = Reply.ok();
            JsonArray list = Reply.array(posters);
            o.add("posterList", list);
            return o;
        }
    }

    /** An approved poster becomes the cover; the cover before it goes back to approved. */
    static JsonObject setPoster(ApiCall call, Store store) {
        synchronized (store) {
            List<JsonObject> posters = postersOf(store, call.userId());
            if (posters == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            JsonObject poster = find(posters, call.num("posterId", 0));
            if (poster == null) return Reply.error(NO_SUCH_POSTER);
            int state = poster.has("state") ? poster.get("state").getAsInt() : 0;
            if (state != 2 && state != 4) return Reply.error(NO_SUCH_POSTER);
            for (JsonObject p : posters) {
                if (p.has("state") && p.get("state").getAsInt() == 4) p.addProperty("state", 2);
            }
            poster.addProperty("state", 4);
            return Reply.ok();
        }
    }

    static JsonObject deletePoster(ApiCall call, Store store) {
        synchronized (store) {
            List<JsonObject> posters = postersOf(store, call.userId());
            if (posters == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            JsonObject poster = find(posters, call.num("posterId", 0));
            if (poster == null) return Reply.error(NO_SUCH_POSTER);
            posters.remove(poster);
            return Reply.ok();
        }
    }
}
