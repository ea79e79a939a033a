package standin.server.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.server.ApiCall;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers for the requests of part
 * home. The home tabs (SquareTitleRequest) come from the seed's "homeChannels" and their banners
 * (BannerRequest) from "homeBanners", whose picture and page paths are answered as addresses on
 * this server; every channel, the official recommendations, a city and the followed talents list
 * the seed rooms, live ones first, one page at a time. Search
 * (SearchInterestReq, RoomSearch) finds users by a part of their nickname or by their id. The rank
 * lists (RoomListRequest2) rank talents by what they earned, users by their rich level; the weekly
 * gift stars (GiftRankRequest) count the gifts each talent received, the seed's "weeklyGifts" plus
 * those sent since; the lucky shovel ranks read the seed's "luckyShovel"; the PK zone
 * (getAdvanceNotice) the seed's "pkZone". Follows (FollowTask, FollowRoomsReq) are kept, and the
 * recommended follows list the talents (the request names no user).
 */
public class HomeAnswers implements Routes.Answers {

    /** The FuncTags chosen for the home requests, where the code names none. */
    static final int CHANNELS = 10008001;
    static final int CHANNEL_ROOMS = 10008002;
    static final int OFFICIAL_ROOMS = 10008003;
    static final int BANNERS = 10008004;
    static final int CITY_ROOMS = 10008005;
    static final int DEFAULT_ROOMS = 10008006;
    static final int SEARCH = 10008007;
    static final int GIFT_RANK = 10008008;
    static final int FOLLOWED_LIVE = 10008009;
    /** Named by the code: the room search (UrlConfig), follows, recommended follows, ranks, PK zone. */
    static final int SEARCH_ROOM = 10002008;
    static final int FOLLOW = 10003001;
    static final int RECOMMEND_FOLLOWS = 51011004;
    static final int RANKS = 51051702;
    static final int LUCKY_RANK_BY_TYPE = 51051701;
    static final int PK_ZONE = 51060607;

    @Override
    public void register(Routes routes) {
        routes.func(CHANNELS, HomeAnswers::channels);
        routes.func(CHANNEL_ROOMS, HomeAnswers::roomPage);
        routes.func(OFFICIAL_ROOMS, HomeAnswers::roomPage);
        routes.func(CITY_ROOMS, HomeAnswers::roomPage);
        routes.func(BANNERS, HomeAnswers::banners);
        routes.func(DEFAULT_ROOMS, HomeAnswers::defaultRooms);
        routes.func(SEARCH, HomeAnswers::search);
        routes.func(SEARCH_ROOM, HomeAnswers::searchRoom);
        routes.func(GIFT_RANK, HomeAnswers::giftRank);
        routes.func(FOLLOWED_LIVE, HomeAnswers::followedLive);
        routes.func(FOLLOW, HomeAnswers::follow);
        routes.func(RECOMMEND_FOLLOWS, HomeAnswers::recommendFollows);
        routes.func(RANKS, HomeAnswers::ranks);
        routes.func(LUCKY_RANK_BY_TYPE, (call, store) -> luckyRank(call, store, "users"));
        routes.func(PK_ZONE, HomeAnswers::pkZone);
    }

    private static JsonArray seedArray(Store store, String key) {
        return store.seed.has(key) ? store.seed.getAsJsonArray(key) : new JsonArray();
    }

    private static boolean live(JsonObject room) {
        return room.has("live") && room.get("live").getAsBoolean();
    }

    private static JsonObject roomOf(Store store, long actorId) {
        for (JsonObject room : store.rooms.values()) {
            if (room.get("actorId").getAsLong() == actorId) {
                return room;
            }
        }
        return null;
    }

    private static int num(JsonObject o, String key) {
        return o != null && o.has(key) ? o.get(key).getAsInt() : 0;
    }

    /** A user as the room lists show one: the user's room, and whether it is live (liveType 1). */
    static JsonObject roomNode(Store store, JsonObject user) {
        long userId = user.get("userId").getAsLong();
        JsonObject room = roomOf(store, userId);
        JsonObject o = new JsonObject();
        o.addProperty("roomId", room != null ? room.get("roomId").getAsLong() : userId);
        o.addProperty("userId", userId);
        o.add("nickname", user.get("nickname"));
        if (user.has("portrait")) {
            o.add("portrait_path_128", user.get("portrait"));
            o.add("portrait_path_256", user.get("portrait"));
        }
        o.addProperty("gender", num(user, "gender"));
        o.addProperty("actorLevel", num(user, "actorLevel"));
        o.addProperty("richLevel", num(user, "richLevel"));
        o.addProperty("liveType", room != null && live(room) ? 1 : 0);
        o.addProperty("actorTag", num(user, "actorTag"));
        if (room != null) {
            o.add("roomSource", room.get("roomSource"));
            o.add("screenType", room.get("screenType"));
            o.addProperty("onlineCount", num(room, "onlineCount"));
            o.add("roomTheme", room.get("title"));
        }
        return o;
    }

    /** The rooms' actors, live rooms first, in the seed's order otherwise. */
    static List<JsonObject> roomNodes(Store store) {
        List<JsonObject> live = new ArrayList<>();
        List<JsonObject> off = new ArrayList<>();
        synchronized (store) {
            for (JsonObject room : store.rooms.values()) {
                JsonObject actor = store.user(room.get("actorId").getAsLong());
                if (actor != null) {
                    (live(room) ? live : off).add(roomNode(store, actor));
                }
            }
        }
        live.addAll(off);
        return live;
    }

    private static <T> List<T> page(List<T> all, long from, long count) {
        int start = (int) Math.max(0, Math.min(from, all.size()));
        int end = (int) Math.min(all.size(), start + Math.max(0, count));
        return all.subList(start, end);
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** SquareTitleRequest: the home tabs. */
    static JsonObject channels(ApiCall call, Store store) {
        JsonObject o = Reply.ok();
        o.add("plateList", seedArray(store, "homeChannels"));
        return o;
    }

    /**
     * RoomListRequest, OfficialRecRoomsReq, CityRoomListRequest (RoomListParser): count rooms from
     * pageIndex, the number of rooms there are and the list's title.
     */
    static JsonObject roomPage(ApiCall call, Store store) {
        List<JsonObject> all = roomNodes(store);
        JsonObject o = Reply.ok();
        o.add("roomList", array(page(all, call.num("pageIndex", 0), call.num("count", 40))));
        o.addProperty("roomTotal", all.size());
        o.addProperty("titleName", "Live now");
        o.addProperty("pathPrefix", "");
        return o;
    }

    /** DefaultRoomListRequest (the common RoomListParser): the rooms under "actorNearby". */
    static JsonObject defaultRooms(ApiCall call, Store store) {
        List<JsonObject> all = roomNodes(store);
        JsonObject o = Reply.ok();
        o.add("actorNearby", array(page(all, call.num("pageIndex", 0), call.num("count", 40))));
        o.addProperty("total", all.size());
        return o;
    }

    /**
     * BannerRequest (BannerListParser): the seed's banners, shown in template 0, their picture and
     * page (paths in the seed) at addresses on this server, as the app opens only http(s) links.
     */
    static JsonObject banners(ApiCall call, Store store) {
        JsonArray banners = new JsonArray();
        for (JsonElement e : seedArray(store, "homeBanners")) {
            JsonObject banner = e.getAsJsonObject().deepCopy();
            for (String key : new String[] {"androidBannerPath", "linkPath"}) {
                if (banner.has(key)) banner.addProperty(key, store.baseUrl + banner.get(key).getAsString());
            }
            banners.add(banner);
        }
        JsonObject o = Reply.ok();
        o.add("bannerList", banners);
        o.addProperty("templateType", 0);
        return o;
    }

    private static List<JsonObject> matches(Store store, String key) {
        List<JsonObject> found = new ArrayList<>();
        String lower = key.trim().toLowerCase(Locale.ROOT);
        if (lower.isEmpty()) {
            return found;
        }
        synchronized (store) {
            for (JsonObject user : store.users.values()) {
                String name = user.get("nickname").getAsString().toLowerCase(Locale.ROOT);
                if (name.contains(lower) || user.get("userId").getAsString().equals(lower)) {
                    found.add(roomNode(store, user));
                }
            }
        }
        return found;
    }

    /** SearchInterestReq (RoomPageParser): one page (from 1) of the users found, and how many were. */
    static JsonObject search(ApiCall call, Store store) {
        List<JsonObject> found = matches(store, call.str("fuzzyString", ""));
        long perPage = call.num("countPerPage", 20);
        JsonObject o = Reply.ok();
        o.add("roomList", array(page(found, (call.num("pageIndex", 1) - 1) * perPage, perPage)));
        o.addProperty("recordCount", found.size());
        return o;
    }

    /** The room search (RoomPageParser): the users found for "key". */
    static JsonObject searchRoom(ApiCall call, Store store) {
        List<JsonObject> found = matches(store, call.str("key", ""));
        JsonObject o = Reply.ok();
        o.add("roomList", array(found));
        o.addProperty("recordCount", found.size());
        o.addProperty("pageTotal", 1);
        return o;
    }

    /** The followed talents who are live (RoomPageParser), count of them from start. */
    static JsonObject followedLive(ApiCall call, Store store) {
        long userId = call.userId();
        List<JsonObject> live = new ArrayList<>();
        for (JsonObject node : roomNodes(store)) {
            if (node.get("liveType").getAsInt() == 1 && store.follows(userId, node.get("userId").getAsLong())) {
                live.add(node);
            }
        }
        JsonObject o = Reply.ok();
        o.add("roomList", array(page(live, call.num("start", 0), call.num("count", 10))));
        o.addProperty("roomTotal", live.size());
        return o;
    }

    /**
     * FollowTask, FollowRoomsReq: the user follows each of followedIds (comma-separated); the
     * answer lists them as followFansList, which FollowReq's parser records.
     */
    static JsonObject follow(ApiCall call, Store store) {
        long userId = call.userId();
        if (store.user(userId) == null) {
            return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        }
        JsonObject o = Reply.ok();
        JsonArray list = new JsonArray();
        for (String id : call.str("followedIds", "").split(",")) {
            if (!id.trim().isEmpty()) {
                store.setFollow(userId, Long.parseLong(id.trim()), true);
                JsonObject item = new JsonObject();
                item.addProperty("followId", Long.parseLong(id.trim()));
                list.add(item);
            }
        }
        o.add("followFansList", list);
        return o;
    }

    /** GetRecommendFollowsReq: one group of the talents the user (when named) does not follow. */
    static JsonObject recommendFollows(ApiCall call, Store store) {
        long userId = call.userId();
        JsonArray rooms = new JsonArray();
        synchronized (store) {
            for (JsonObject user : store.users.values()) {
                long id = user.get("userId").getAsLong();
                if (num(user, "actorTag") == 1 && id != userId && !store.follows(userId, id)) {
                    JsonObject r = new JsonObject();
                    r.addProperty("roomId", id);
                    r.add("nickname", user.get("nickname"));
                    r.addProperty("gender", num(user, "gender"));
                    r.addProperty("actorLevel", num(user, "actorLevel"));
                    if (user.has("portrait")) r.add("poster_path_272", user.get("portrait"));
                    rooms.add(r);
                }
            }
        }
        JsonArray groups = new JsonArray();
        if (rooms.size() > 0) {
            JsonObject group = new JsonObject();
            group.addProperty("title", "Talents to follow");
            group.add("roomList", rooms);
            groups.add(group);
        }
        JsonObject o = Reply.ok();
        o.add("recommendFollowList", groups);
        return o;
    }

    /** What each talent received (gift id to count): the seed's "weeklyGifts" plus the gifts sent since. */
    private static Map<Long, Map<Long, Long>> received(Store store) {
        Map<Long, Map<Long, Long>> counts = new LinkedHashMap<>();
        if (store.seed.has("weeklyGifts")) {
            for (Map.Entry<String, JsonElement> e : store.seed.getAsJsonObject("weeklyGifts").entrySet()) {
                for (Map.Entry<String, JsonElement> g : e.getValue().getAsJsonObject().entrySet()) {
                    counts.computeIfAbsent(Long.parseLong(e.getKey()), k -> new LinkedHashMap<>())
                            .merge(Long.parseLong(g.getKey()), g.getValue().getAsLong(), Long::sum);
                }
            }
        }
        synchronized (store) {
            store.receivedGifts.forEach((user, gifts) -> gifts.forEach((gift, n) ->
                    counts.computeIfAbsent(user, k -> new LinkedHashMap<>()).merge(gift, n, Long::sum)));
        }
        return counts;
    }

    /**
     * GiftRankRequest (WeekGiftRankingParser): for each gift some talent received, its talents by
     * the count received, from rank start to end (both from 1).
     */
    static JsonObject giftRank(ApiCall call, Store store) {
        Map<Long, Map<Long, Long>> counts = received(store);
        List<JsonObject> gifts = new ArrayList<>();
        synchronized (store) {
            for (JsonObject gift : store.gifts.values()) {
                long giftId = gift.get("giftId").getAsLong();
                List<Map.Entry<Long, Long>> talents = new ArrayList<>();
                counts.forEach((user, got) -> {
                    if (got.getOrDefault(giftId, 0L) > 0) talents.add(Map.entry(user, got.get(giftId)));
                });
                if (talents.isEmpty()) continue;
                talents.sort(Map.Entry.<Long, Long>comparingByValue().reversed());
                JsonArray actors = new JsonArray();
                for (Map.Entry<Long, Long> t : talents) {
                    JsonObject user = store.user(t.getKey());
                    if (user == null) continue;
                    JsonObject a = roomNode(store, user);
                    a.addProperty("giftCount", t.getValue());
                    actors.add(a);
                }
                JsonObject item = new JsonObject();
                item.addProperty("giftId", giftId);
                item.add("giftName", gift.get("giftName"));
                item.addProperty("giftPic", "/gift/" + giftId + ".png");
                item.add("actorRankList", actors);
                item.add("userRankList", new JsonArray());
                gifts.add(item);
            }
        }
        JsonObject o = Reply.ok();
        o.add("rankList", array(page(gifts, call.num("start", 1) - 1, call.num("end", 10) - call.num("start", 1) + 1)));
        o.addProperty("totalCount", gifts.size());
        return o;
    }

    /**
     * The rank lists (RoomListRequest2, which sends a count: rankType 1 users by rich level, others
     * talents by what they received) under "actorNearby"; getLuckyRank (no count): the lucky shovel
     * talents.
     */
    static JsonObject ranks(ApiCall call, Store store) {
        if (!call.has("count")) {
            return luckyRank(call, store, "talents");
        }
        boolean rich = call.num("rankType", 0) == 1;
        Map<Long, Map<Long, Long>> counts = received(store);
        List<JsonObject> users = new ArrayList<>();
        synchronized (store) {
            for (JsonObject user : store.users.values()) {
                if (rich || num(user, "actorTag") == 1) users.add(user);
            }
            Comparator<JsonObject> order = rich
                    ? Comparator.comparingInt((JsonObject u) -> num(u, "richLevel")).reversed()
                    : Comparator.comparingLong((JsonObject u) -> earned(store, counts, u)).reversed()
                            .thenComparing(Comparator.comparingInt((JsonObject u) -> num(u, "actorLevel")).reversed());
            users.sort(order);
        }
        List<JsonObject> nodes = new ArrayList<>();
        for (JsonObject user : page(users, 0, call.num("count", 20))) {
            nodes.add(roomNode(store, user));
        }
        JsonObject o = Reply.ok();
        o.add("actorNearby", array(nodes));
        o.addProperty("total", nodes.size());
        return o;
    }

    private static long earned(Store store, Map<Long, Map<Long, Long>> counts, JsonObject user) {
        long total = 0;
        for (Map.Entry<Long, Long> g : counts.getOrDefault(user.get("userId").getAsLong(), new LinkedHashMap<>()).entrySet()) {
            JsonObject gift = store.gifts.get(g.getKey());
            total += g.getValue() * (gift != null && gift.has("price") ? gift.get("price").getAsLong() : 0);
        }
        return total;
    }

    /**
     * The lucky shovel ranks (LuckyRankList) of the talents (getLuckyRank) or the users
     * (getLuckyRankByType): the seed's "luckyShovel" by score, and the asking user's own place.
     */
    static JsonObject luckyRank(ApiCall call, Store store, String side) {
        JsonObject lucky = store.seed.has("luckyShovel") ? store.seed.getAsJsonObject("luckyShovel") : new JsonObject();
        List<Map.Entry<String, JsonElement>> scores = new ArrayList<>(
                lucky.has(side) ? lucky.getAsJsonObject(side).entrySet() : new JsonObject().entrySet());
        scores.sort((a, b) -> Long.compare(b.getValue().getAsLong(), a.getValue().getAsLong()));
        JsonArray rank = new JsonArray();
        JsonObject self = new JsonObject();
        long userId = call.userId();
        for (int i = 0; i < scores.size(); i++) {
            JsonObject user = store.user(Long.parseLong(scores.get(i).getKey()));
            if (user == null) continue;
            JsonObject node = roomNode(store, user);
            JsonObject r = new JsonObject();
            r.add("userId", node.get("userId"));
            r.add("nickname", node.get("nickname"));
            if (user.has("portrait")) r.add("portrait", user.get("portrait"));
            r.add("gender", node.get("gender"));
            r.addProperty("level", side.equals("users") ? num(user, "richLevel") : num(user, "actorLevel"));
            r.addProperty("rank", i + 1);
            r.addProperty("score", scores.get(i).getValue().getAsLong());
            r.add("liveType", node.get("liveType"));
            if (node.has("roomSource")) r.add("roomSource", node.get("roomSource"));
            if (node.has("screenType")) r.add("screenType", node.get("screenType"));
            rank.add(r);
            if (user.get("userId").getAsLong() == userId) {
                self.addProperty("rank", i + 1);
                self.addProperty("score", scores.get(i).getValue().getAsLong());
            }
        }
        JsonObject o = Reply.ok();
        o.add("rankInfo", rank);
        if (self.size() > 0) o.add("selfInfo", self);
        o.addProperty("portraitPrefix", "");
        return o;
    }

    /** The PK zone (AdvanceNoticeBean): the seed's PKs, each with its two talents. */
    static JsonObject pkZone(ApiCall call, Store store) {
        JsonArray notices = new JsonArray();
        for (JsonElement e : seedArray(store, "pkZone")) {
            JsonObject pk = e.getAsJsonObject();
            JsonObject n = new JsonObject();
            n.add("pkState", pk.get("pkState"));
            n.add("startTime", pk.get("startTime"));
            n.add("leftActorInfo", actorInfo(store, pk.get("left").getAsLong()));
            n.add("rightActorInfo", actorInfo(store, pk.get("right").getAsLong()));
            notices.add(n);
        }
        JsonObject o = Reply.ok();
        o.addProperty("pathPrefix", "");
        o.add("advanceNotices", call.num("pageIndex", 1) <= 1 ? notices : new JsonArray());
        o.addProperty("count", notices.size());
        return o;
    }

    private static JsonObject actorInfo(Store store, long actorId) {
        JsonObject user = store.user(actorId);
        JsonObject a = new JsonObject();
        a.addProperty("actorId", actorId);
        if (user == null) return a;
        JsonObject node = roomNode(store, user);
        a.add("nickname", user.get("nickname"));
        if (user.has("portrait")) a.add("portrait", user.get("portrait"));
        a.add("gender", node.get("gender"));
        a.add("actorLevel", node.get("actorLevel"));
        a.add("liveType", node.get("liveType"));
        if (node.has("roomSource")) a.add("roomSource", node.get("roomSource"));
        if (node.has("screenType")) a.add("screenType", node.get("screenType"));
        return a;
    }
}
