package standin.server.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import standin.server.ApiCall;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers that part profile's screens
 * need, from the users, follows and rooms of the seed and its "profile" key. Its own requests are
 * the honour wall's (RankingListRequest, RecordListRequest, SpecialNewsRequest: tags chosen here,
 * 51051903-05), the moment publishing screen's post (KkApiClient.postDynamic) and the edit
 * screen's check that a field may change (KkApiClient.removeBanner, 51011305). The lists, badges, black lists, guards, VIP and game records that the profile
 * screens ask for through kk-sns's and room-data's requests are answered here too and registered
 * by those parts' answer classes. What a request changes (a follow, a user taken off the black
 * list, a guard car, a VIP bought) the next one reads.
 */
public class ProfileAnswers implements Routes.Answers {

    static final int HONOR_RANKING = 51051903;
    static final int HONOR_RECORDS = 51051904;
    static final int HONOR_SPECIAL = 51051905;
    /** KkApiClient.postDynamic (ApiRequests: the FuncTag in the query, the moment as JSON in the body). */
    static final int POST_MOMENT = 20000407;
    /** KkApiClient.removeBanner (BaseResponse): whether the user may change the field of "type" (1 name, 2 avatar); any field may. */
    static final int MAY_CHANGE = 51011305;

    /** ErrTags: no such user or VIP item, too little money for a VIP, and a guard car that needs SVIP. */
    static final long NO_SUCH_ITEM = 10005098L;
    static final long NOT_ENOUGH_MONEY = 10005097L;
    static final long NEEDS_SVIP = 8210018L;
    /** The VIP and SVIP props, whose price lists the seed's "vip" holds. */
    static final long VIP = 100001L;
    static final long SVIP = 100004L;
    static final long DAY = 24L * 3600 * 1000;

    @Override
    public void register(Routes routes) {
        routes.func(HONOR_RANKING, ProfileAnswers::honorRanking);
        routes.func(HONOR_RECORDS, ProfileAnswers::honorRecords);
        routes.func(HONOR_SPECIAL, ProfileAnswers::honorSpecial);
        routes.func(POST_MOMENT, ProfileAnswers::postMoment);
        routes.func(MAY_CHANGE, (call, store) -> store.user(call.userId()) == null ? Reply.error(KkCoreAnswers.NO_SUCH_USER) : Reply.ok());
    }

    /** What the profile requests change, per store. */
    static final class State {
        final Map<Long, Set<Long>> blacklist = new LinkedHashMap<>();
        /** The rooms each user guards, and the rooms whose guard car the user has on. */
        final Map<Long, Set<Long>> guards = new LinkedHashMap<>();
        final Map<Long, Set<Long>> guardCars = new LinkedHashMap<>();
        /** Until when each user is VIP and SVIP (milliseconds). */
        final Map<Long, Long> vipUntil = new LinkedHashMap<>();
        final Map<Long, Long> svipUntil = new LinkedHashMap<>();
        /** The badges each user has got and taken off. */
        final Map<Long, Set<Long>> medalsOff = new LinkedHashMap<>();
    }

    private static final Map<Store, State> STATES = new WeakHashMap<>();

    /** The profile data of the seed. */
    static JsonObject seed(Store store) {
        return store.seed.has("profile") ? store.seed.getAsJsonObject("profile") : new JsonObject();
    }

    static JsonArray seedArray(Store store, String key) {
        JsonObject profile = seed(store);
        return profile.has(key) ? profile.getAsJsonArray(key) : new JsonArray();
    }

    private static Map<Long, Set<Long>> idSets(JsonObject profile, String key) {
        Map<Long, Set<Long>> sets = new LinkedHashMap<>();
        if (profile.has(key)) {
            for (Map.Entry<String, JsonElement> e : profile.getAsJsonObject(key).entrySet()) {
                Set<Long> ids = new LinkedHashSet<>();
                for (JsonElement id : e.getValue().getAsJsonArray()) ids.add(id.getAsLong());
                sets.put(Long.parseLong(e.getKey()), ids);
            }
        }
        return sets;
    }

    /** The state of the store, read from the seed on first use. Call with the store locked. */
    static State state(Store store) {
        return STATES.computeIfAbsent(store, s -> {
            State state = new State();
            JsonObject profile = seed(s);
            state.blacklist.putAll(idSets(profile, "blacklist"));
            state.guards.putAll(idSets(profile, "guards"));
            state.guardCars.putAll(idSets(profile, "guardCars"));
            return state;
        });
    }

    private static long num(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /**
     * A user as the user lists show one (SnsJsonParser.parseRoomNodes): a talent with the room and
     * "liveType", anyone else without them. Call with the store locked.
     */
    static JsonObject userNode(Store store, JsonObject user) {
        JsonObject o = HomeAnswers.roomNode(store, user);
        if (num(user, "actorTag") != 1) {
            o.remove("liveType");
        }
        return o;
    }

    /** One page (pages from 1) of the nodes of the users, with the list's size and page count. */
    static JsonObject userPage(Store store, List<Long> userIds, long page, long pageSize) {
        long perPage = Math.max(1, pageSize);
        JsonArray list = new JsonArray();
        synchronized (store) {
            int from = (int) Math.max(0, (page - 1) * perPage);
            for (int i = from; i < userIds.size() && i < from + perPage; i++) {
                JsonObject user = store.user(userIds.get(i));
                if (user != null) list.add(userNode(store, user));
            }
        }
        JsonObject o = Reply.ok();
        o.add("roomList", list);
        o.addProperty("roomTotal", userIds.size());
        o.addProperty("pageTotal", (userIds.size() + perPage - 1) / perPage);
        return o;
    }

    /** The users that userId follows (fans false) or who follow userId (fans true), in the seed's order. */
    static List<Long> follows(Store store, long userId, boolean fans) {
        List<Long> ids = new ArrayList<>();
        synchronized (store) {
            for (Long other : store.users.keySet()) {
                if (other != userId && (fans ? store.follows(other, userId) : store.follows(userId, other))) ids.add(other);
            }
        }
        return ids;
    }

    /** The user a list request names: "targetUserId", else the sender. */
    private static long target(ApiCall call) {
        return call.num("targetUserId", call.userId());
    }

    /**
     * The users a user follows: FollowListReq (pageIndex, countPerPage), FollowListRequest
     * (pageNum) and HttpManager.getFansWithFlag (the page in "flag"), 20 a page when the request
     * names no size.
     */
    public static JsonObject followList(ApiCall call, Store store) {
        if (store.user(target(call)) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        long page = call.num("pageIndex", call.num("pageNum", call.num("flag", 1)));
        return userPage(store, follows(store, target(call), false), page, call.num("countPerPage", 20));
    }

    /** The users who follow a user (FansListRequest, HttpManager.getFansList: pageNum), 20 a page. */
    public static JsonObject fansList(ApiCall call, Store store) {
        if (store.user(target(call)) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        return userPage(store, follows(store, target(call), true), call.num("pageNum", 1), 20);
    }

    /** CancelFollowReq: the user stops following "canceledId", and so is no longer that user's friend. */
    public static JsonObject unfollow(ApiCall call, Store store) {
        if (store.user(call.userId()) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        store.setFollow(call.userId(), call.num("canceledId", 0), false);
        store.setFriends(call.userId(), call.num("canceledId", 0), false);
        return Reply.ok();
    }

    /**
     * How "userId" stands to "followedId" now (getUnreadCount's CountResponse: count 2 a friend
     * the user follows, 1 another user the user follows, 0 one the user does not follow).
     */
    public static JsonObject followState(ApiCall call, Store store) {
        long followedId = call.num("followedId", 0);
        JsonObject o = Reply.ok();
        o.addProperty("count", !store.follows(call.userId(), followedId) ? 0 : store.areFriends(call.userId(), followedId) ? 2 : 1);
        return o;
    }

    /** GetBlackListReq: the users on the user's black list (pageIndex, countPerPage). */
    public static JsonObject blackList(ApiCall call, Store store) {
        List<Long> ids;
        synchronized (store) {
            ids = new ArrayList<>(state(store).blacklist.getOrDefault(call.userId(), new LinkedHashSet<>()));
        }
        return userPage(store, ids, call.num("pageIndex", 1), call.num("countPerPage", 10));
    }

    /** RemoveFromBlackListReq: "revokedId" leaves the user's black list. */
    public static JsonObject removeFromBlackList(ApiCall call, Store store) {
        synchronized (store) {
            Set<Long> ids = state(store).blacklist.get(call.userId());
            if (ids == null || !ids.remove(call.num("revokedId", 0))) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
        }
        return Reply.ok();
    }

    /** The talents whose rooms the user manages: those whose seed "managers" name the user. */
    static List<Long> managed(Store store, long userId) {
        List<Long> ids = new ArrayList<>();
        synchronized (store) {
            for (JsonObject user : store.users.values()) {
                if (!user.has("managers")) continue;
                for (JsonElement id : user.getAsJsonArray("managers")) {
                    if (id.getAsLong() == userId) ids.add(num(user, "userId"));
                }
            }
        }
        return ids;
    }

    /** ManageListReq (pageIndex, countPerPage) and HttpManager.getUserManageRoomList (pageNum): the rooms the user manages. */
    public static JsonObject manageList(ApiCall call, Store store) {
        return userPage(store, managed(store, call.userId()), call.num("pageIndex", call.num("pageNum", 1)),
                call.num("countPerPage", 20));
    }

    /** HttpManager.cancelUserAdmin: the user stops managing the room "targetUserId" (a talent's room id is the talent's). */
    public static JsonObject quitManaging(ApiCall call, Store store) {
        synchronized (store) {
            JsonObject actor = store.user(call.num("targetUserId", 0));
            if (actor == null || !actor.has("managers")) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            JsonArray left = new JsonArray();
            for (JsonElement id : actor.getAsJsonArray("managers")) {
                if (id.getAsLong() != call.userId()) left.add(id);
            }
            actor.add("managers", left);
        }
        return Reply.ok();
    }

    /**
     * The rooms the user guards (GuardListReq, HttpManager.getUserGuardList: pageNum, pageSize), each
     * with "isOpenGuardCar".
     */
    public static JsonObject guardList(ApiCall call, Store store) {
        List<Long> ids;
        Set<Long> cars;
        synchronized (store) {
            ids = new ArrayList<>(state(store).guards.getOrDefault(call.userId(), new LinkedHashSet<>()));
            cars = state(store).guardCars.getOrDefault(call.userId(), new LinkedHashSet<>());
        }
        JsonObject o = userPage(store, ids, call.num("pageNum", 1), call.num("pageSize", 10));
        for (JsonElement e : o.getAsJsonArray("roomList")) {
            e.getAsJsonObject().addProperty("isOpenGuardCar", cars.contains(num(e.getAsJsonObject(), "roomId")));
        }
        return o;
    }

    /**
     * HttpManager.setGuardCar: "carState" 1 (the car is off) turns the guard car in "roomId" on,
     * which needs SVIP; 0 turns it off.
     */
    public static JsonObject setGuardCar(ApiCall call, Store store) {
        long userId = call.userId();
        long roomId = call.num("roomId", 0);
        boolean turnOn = call.num("carState", 0) == 1;
        synchronized (store) {
            State state = state(store);
            if (!state.guards.getOrDefault(userId, new LinkedHashSet<>()).contains(roomId)) {
                return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            }
            if (turnOn && state.svipUntil.getOrDefault(userId, 0L) < System.currentTimeMillis()) {
                return Reply.error(NEEDS_SVIP);
            }
            Set<Long> cars = state.guardCars.computeIfAbsent(userId, k -> new LinkedHashSet<>());
            if (turnOn) cars.add(roomId);
            else cars.remove(roomId);
        }
        return Reply.ok();
    }

    /** ViewedRoomsReq: the rooms of "roomIds" (comma-separated), as the user lists show them. */
    public static JsonObject viewedRooms(ApiCall call, Store store) {
        List<Long> ids = new ArrayList<>();
        synchronized (store) {
            for (String id : call.str("roomIds", "").split(",")) {
                if (id.trim().isEmpty()) continue;
                JsonObject room = store.rooms.get(Long.parseLong(id.trim()));
                if (room != null) ids.add(num(room, "actorId"));
            }
        }
        return userPage(store, ids, 1, Math.max(1, ids.size()));
    }

    /**
     * A badge of the seed ("medals", "eventMedals") as the badge screens show it, gotten or not by
     * the user, and worn unless the user took it off (off).
     */
    private static JsonObject medal(JsonObject m, long userId, Set<Long> off) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"medalId", "name", "desc", "totalValue"}) {
            if (m.has(key)) o.add(key, m.get(key));
        }
        // "icon" is JSON text (MedalIconBean): the icon, and the dark one shown while not gotten.
        JsonObject icon = new JsonObject();
        icon.addProperty("phone_large", str(m, "icon"));
        icon.addProperty("dark_phone_large", m.has("darkIcon") ? str(m, "darkIcon") : str(m, "icon"));
        o.addProperty("icon", icon.toString());
        boolean got = false;
        if (m.has("owners")) {
            for (JsonElement id : m.getAsJsonArray("owners")) got |= id.getAsLong() == userId;
        }
        o.addProperty("isGet", got ? 1 : 0);
        o.addProperty("isWear", got && !off.contains(num(m, "medalId")) ? 1 : 0);
        o.addProperty("currentValue", got ? num(m, "totalValue") : 0);
        return o;
    }

    /** The badges of the list that userId wears. */
    private static JsonArray worn(JsonArray medals, long userId, Set<Long> off) {
        JsonArray list = new JsonArray();
        for (JsonElement e : medals) {
            JsonObject m = medal(e.getAsJsonObject(), userId, off);
            if (num(m, "isWear") == 1) list.add(m);
        }
        return list;
    }

    /** The badges that userId has taken off. */
    private static Set<Long> off(Store store, long userId) {
        synchronized (store) {
            return new LinkedHashSet<>(state(store).medalsOff.getOrDefault(userId, new LinkedHashSet<>()));
        }
    }

    /** The badges of both lists that userId wears. */
    private static JsonArray worn(Store store, long userId) {
        Set<Long> off = off(store, userId);
        JsonArray worn = worn(seedArray(store, "medals"), userId, off);
        worn.addAll(worn(seedArray(store, "eventMedals"), userId, off));
        return worn;
    }

    /**
     * The badges that userId wears, as the profile requests carry them (SnsJsonParser's medal
     * lists): "medalId", "medalTitle", "medalDesc", and the icon as JSON text (phone_small,
     * phone_large) under iconKey: "medalMedalUrl" in UserProfileParser's "userMedalList",
     * "medalIcon" in UserMedalsRequest's "medalList".
     */
    public static JsonArray profileMedals(Store store, long userId, String iconKey) {
        JsonArray list = new JsonArray();
        for (JsonElement e : worn(store, userId)) {
            JsonObject m = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("medalId", m.get("medalId"));
            o.addProperty("medalTitle", str(m, "name"));
            o.addProperty("medalDesc", str(m, "desc"));
            JsonObject icon = JsonParser.parseString(str(m, "icon")).getAsJsonObject();
            icon.add("phone_small", icon.get("phone_large"));
            o.addProperty(iconKey, icon.toString());
            list.add(o);
        }
        return list;
    }

    /**
     * updateMedalStatus (KkApiClient.updateRoomMode): the user wears (operatorType 1) or takes off
     * (0) a badge that the user has got.
     */
    public static JsonObject wearMedal(ApiCall call, Store store) {
        long medalId = call.num("medalId", 0);
        synchronized (store) {
            JsonArray all = seedArray(store, "medals").deepCopy();
            all.addAll(seedArray(store, "eventMedals"));
            boolean got = false;
            for (JsonElement e : all) {
                JsonObject m = medal(e.getAsJsonObject(), call.userId(), new LinkedHashSet<>());
                got |= num(m, "medalId") == medalId && num(m, "isGet") == 1;
            }
            if (!got) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            Set<Long> off = state(store).medalsOff.computeIfAbsent(call.userId(), k -> new LinkedHashSet<>());
            if (call.num("operatorType", 0) == 1) off.remove(medalId);
            else off.add(medalId);
        }
        return Reply.ok();
    }

    /** getAchievementMedals: the seed's "medals" in their groups, and the ones the user wears. */
    public static JsonObject achievementMedals(ApiCall call, Store store) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        JsonArray medals = seedArray(store, "medals");
        Set<Long> off = off(store, call.userId());
        for (JsonElement e : medals) {
            JsonObject m = e.getAsJsonObject();
            groups.computeIfAbsent(str(m, "group"), g -> new JsonArray()).add(medal(m, call.userId(), off));
        }
        JsonArray groupList = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("groupName", g.getKey());
            group.add("medalList", g.getValue());
            groupList.add(group);
        }
        JsonObject o = Reply.ok();
        o.add("medalGroupList", groupList);
        o.add("wearMedalList", worn(medals, call.userId(), off));
        return o;
    }

    /** getEventMedals (pageIndex from 0, pageCount): a page of the seed's "eventMedals". */
    public static JsonObject eventMedals(ApiCall call, Store store) {
        JsonArray all = seedArray(store, "eventMedals");
        long perPage = Math.max(1, call.num("pageCount", 10));
        long from = Math.max(0, call.num("pageIndex", 0)) * perPage;
        JsonArray page = new JsonArray();
        for (long i = from; i < all.size() && i < from + perPage; i++) {
            page.add(medal(all.get((int) i).getAsJsonObject(), call.userId(), off(store, call.userId())));
        }
        JsonObject o = Reply.ok();
        o.add("medalList", page);
        o.add("wearMedalList", worn(all, call.userId(), off(store, call.userId())));
        return o;
    }

    /** getBadgeRedPoint: no badge group is new. */
    public static JsonObject badgeRedPoint(ApiCall call, Store store) {
        JsonObject o = Reply.ok();
        o.addProperty("medalGroupRedPoint", 0);
        return o;
    }

    /** getUserMedalInfo: the badges that "userId" wears, of both lists, and how many. */
    public static JsonObject userMedals(ApiCall call, Store store) {
        JsonArray worn = worn(store, call.userId());
        JsonObject o = Reply.ok();
        o.addProperty("count", worn.size());
        o.add("wearMedalList", worn);
        return o;
    }

    /** getPropList: the VIP and SVIP props with their price lists (VipItemInfo as JSON text). */
    public static JsonObject vipProps(ApiCall call, Store store) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seedArray(store, "vip")) {
            JsonObject prop = new JsonObject();
            prop.add("propId", e.getAsJsonObject().get("propId"));
            prop.addProperty("propPriceList", e.getAsJsonObject().getAsJsonArray("propPriceList").toString());
            list.add(prop);
        }
        JsonObject o = Reply.ok();
        o.add("propList", list);
        return o;
    }

    /**
     * BuyVipRequest: the VIP item "propId" of the seed's price lists, paid from the user's money,
     * for "targetUserId" when that names a user, else for the user; the time adds to what is left.
     */
    public static JsonObject buyVip(ApiCall call, Store store) {
        synchronized (store) {
            JsonObject buyer = store.user(call.userId());
            long targetId = call.num("targetUserId", 0) > 0 ? call.num("targetUserId", 0) : call.userId();
            if (buyer == null || store.user(targetId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            for (JsonElement e : seedArray(store, "vip")) {
                for (JsonElement i : e.getAsJsonObject().getAsJsonArray("propPriceList")) {
                    JsonObject item = i.getAsJsonObject();
                    if (num(item, "propId") != call.num("propId", -1)) continue;
                    long price = num(item, "propPrice");
                    if (num(buyer, "money") < price) return Reply.error(NOT_ENOUGH_MONEY);
                    buyer.addProperty("money", num(buyer, "money") - price);
                    long days = num(item, "periodOfValidity") * (num(item, "dateUnit") == 1 ? 7 : 30);
                    Map<Long, Long> until = num(e.getAsJsonObject(), "propId") == SVIP
                            ? state(store).svipUntil : state(store).vipUntil;
                    until.put(targetId, Math.max(until.getOrDefault(targetId, 0L), System.currentTimeMillis()) + days * DAY);
                    return Reply.ok();
                }
            }
        }
        return Reply.error(NO_SUCH_ITEM);
    }

    /** UserProfileParser's "props": the SVIP and VIP that userId has now (each "propId"), SVIP first. */
    public static JsonArray vipPropsOf(Store store, long userId) {
        JsonArray list = new JsonArray();
        for (long prop : new long[]{SVIP, VIP}) {
            if (vipUntil(store, userId, prop == SVIP) <= System.currentTimeMillis()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("propId", prop);
            list.add(o);
        }
        return list;
    }

    /** Until when the user is VIP (svip false) or SVIP, 0 when never (for tests and checks). */
    public static long vipUntil(Store store, long userId, boolean svip) {
        synchronized (store) {
            return (svip ? state(store).svipUntil : state(store).vipUntil).getOrDefault(userId, 0L);
        }
    }

    private static JsonObject games(Store store) {
        JsonObject profile = seed(store);
        return profile.has("games") ? profile.getAsJsonObject("games") : new JsonObject();
    }

    /** getGameCataList: the games' title and categories (title, code, desc). */
    public static JsonObject gameCategories(ApiCall call, Store store) {
        JsonObject games = games(store);
        JsonObject o = Reply.ok();
        o.add("title", games.get("title"));
        o.add("childCataList", games.has("childCataList") ? games.get("childCataList") : new JsonArray());
        return o;
    }

    /** getGameRecords: the records of the category "code", each with its player's portrait under the service's address. */
    public static JsonObject gameRecords(ApiCall call, Store store) {
        JsonObject games = games(store);
        JsonObject byCode = games.has("records") ? games.getAsJsonObject("records") : new JsonObject();
        JsonArray records = new JsonArray();
        JsonArray seeded = byCode.has(call.str("code", "")) ? byCode.getAsJsonArray(call.str("code", "")) : new JsonArray();
        synchronized (store) {
            for (JsonElement e : seeded) {
                JsonObject record = new JsonObject();
                record.addProperty("portrait", str(store.user(num(e.getAsJsonObject(), "userId")), "portrait"));
                record.add("descTemplate", e.getAsJsonObject().get("text"));
                records.add(record);
            }
        }
        JsonObject o = Reply.ok();
        o.add("records", records);
        o.addProperty("portraitPrefix", store.baseUrl);
        return o;
    }

    /** The seed's honour wall part under key (records, ranking, special). */
    private static JsonArray honorWall(Store store, String key) {
        JsonObject profile = seed(store);
        JsonObject wall = profile.has("honorWall") ? profile.getAsJsonObject("honorWall") : new JsonObject();
        return wall.has(key) ? wall.getAsJsonArray(key) : new JsonArray();
    }

    /** A seed entry (sUserId, dUserId, giftId, count, time) with the two users' names and portraits and the gift's name. */
    private static JsonObject giftEntry(Store store, JsonObject e) {
        JsonObject o = e.deepCopy();
        for (String side : new String[]{"s", "d"}) {
            JsonObject user = store.user(num(e, side + "UserId"));
            o.addProperty(side + "Nickname", str(user, "nickname"));
            o.addProperty(side + "Portrait", str(user, "portrait"));
        }
        o.addProperty("giftName", str(store.gifts.get(num(e, "giftId")), "giftName"));
        return o;
    }

    /** RecordListRequest: a page (pageIndex from 1, pageCount) of the records of the period "type". */
    static JsonObject honorRecords(ApiCall call, Store store) {
        List<JsonObject> records = new ArrayList<>();
        synchronized (store) {
            for (JsonElement e : honorWall(store, "records")) {
                if (num(e.getAsJsonObject(), "type") == call.num("type", 0)) records.add(giftEntry(store, e.getAsJsonObject()));
            }
        }
        long perPage = Math.max(1, call.num("pageCount", 10));
        int from = (int) ((Math.max(1, call.num("pageIndex", 1)) - 1) * perPage);
        JsonObject o = Reply.ok();
        o.add("honorWallList", Reply.array(records.subList(Math.min(from, records.size()),
                (int) Math.min(records.size(), from + perPage))));
        return o;
    }

    /** RankingListRequest: up to "count" ranked gifts of "giftId" in the slot "slotType", with the gift's icon. */
    static JsonObject honorRanking(ApiCall call, Store store) {
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonElement e : honorWall(store, "ranking")) {
                JsonObject entry = e.getAsJsonObject();
                if (num(entry, "giftId") == call.num("giftId", 0) && num(entry, "slotType") == call.num("slotType", 0)
                        && list.size() < call.num("count", 20)) {
                    list.add(giftEntry(store, entry));
                }
            }
        }
        JsonObject o = Reply.ok();
        o.addProperty("giftIcon", "/gift/" + call.num("giftId", 0) + ".png");
        o.add("honorWallRankingList", list);
        return o;
    }

    /** SpecialNewsRequest: a page (pageIndex from 0, pageCount) of the seed's special news. */
    static JsonObject honorSpecial(ApiCall call, Store store) {
        JsonArray all = honorWall(store, "special");
        long perPage = Math.max(1, call.num("pageCount", 10));
        long from = Math.max(0, call.num("pageIndex", 0)) * perPage;
        JsonArray page = new JsonArray();
        for (long i = from; i < all.size() && i < from + perPage; i++) page.add(all.get((int) i));
        JsonObject o = Reply.ok();
        o.add("news", page);
        return o;
    }

    /**
     * A new moment (DynamicPostBean: the body's "newsBody", sent by "userId"): each body becomes a
     * news item at the front of the user's "newsList", which the user's moments then list; images
     * (newsType 8) as its "picArray", a video (15) as its "mediaSource".
     */
    static JsonObject postMoment(ApiCall call, Store store) {
        JsonObject post;
        try {
            post = JsonParser.parseString(call.body).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.error(KkCoreAnswers.BAD_PARAMETER);
        }
        if (!post.has("newsBody") || post.getAsJsonArray("newsBody").size() == 0) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
        synchronized (store) {
            JsonObject user = store.user(num(post, "userId"));
            if (user == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            JsonObject first = post.getAsJsonArray("newsBody").get(0).getAsJsonObject();
            JsonObject news = new JsonObject();
            long newsId = store.nextId();
            news.addProperty("newsId", newsId);
            news.addProperty("content", str(first, "content"));
            news.addProperty("newsType", num(first, "newsType"));
            news.addProperty("publishedTime", System.currentTimeMillis());
            JsonArray pictures = new JsonArray();
            for (JsonElement e : post.getAsJsonArray("newsBody")) {
                JsonObject body = e.getAsJsonObject();
                if (num(body, "newsType") == 15) {
                    JsonObject media = new JsonObject();
                    media.addProperty("mediaUrl", str(body, "mediaUrl"));
                    media.addProperty("mediaDur", num(body, "mediaDur"));
                    news.addProperty("mediaSource", media.toString());
                } else if (!str(body, "imageUrl").isEmpty()) {
                    JsonObject picture = new JsonObject();
                    picture.addProperty("imageUrl_400", str(body, "imageUrl"));
                    picture.addProperty("imageUrl_original", str(body, "imageUrl"));
                    pictures.add(picture);
                }
            }
            if (pictures.size() > 0) news.addProperty("picArray", pictures.toString());
            JsonArray list = new JsonArray();
            list.add(news);
            if (user.has("newsList")) list.addAll(user.getAsJsonArray("newsList"));
            user.add("newsList", list);
            JsonObject o = Reply.ok();
            o.addProperty("newsId", String.valueOf(newsId));
            return o;
        }
    }
}
