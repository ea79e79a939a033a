package standin.server.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import standin.server.ApiCall;
import standin.server.Reply;
import standin.server.RoomSocket;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers for the requests of part
 * room-features: the level-up cards a user has not seen yet (UpgradeLevelManager); the PK
 * seasons that have ended and an actor's past seasons (PkSeasonDataLoader), from the seed's
 * "pkSeasonHistory" ("seasons", newest first, and "actors", by actor id); an actor's fans by what
 * they gave the actor (FansRankPopup), from the gifts sent on the room socket; the lucky bag's
 * state (LuckCashBagSendDialog): the user's coins ("gold") and the bag's delay, and the bag sent
 * (paid from "money", told to the room); the draw of a lucky-shovel room (LuckyMessageListener),
 * one of the seed's "luckyShovel.rewards" for each gift that a user sends in it; the room's rank
 * list (AlterRoomRankPop), from the gifts sent in the room, and the rank pop-up's lists of the
 * room's talents and users (RankPopup, 10003040 chosen), from the same gifts; the room's gift list,
 * the artists its gifts go to (10010239: the rank rooms' gift panels).
 */
public class RoomFeaturesAnswers implements Routes.Answers {

    /** The rich level up to which each user of a store has been given a card. */
    private static final Map<Store, Map<Long, Integer>> CARDS_GIVEN = new WeakHashMap<>();

    @Override
    public void register(Routes routes) {
        // ApiRequests.getUnViewedUpgradeCard (KkApiClient.getUnViewedUpgradeCard, UnViewedUpgradeCard).
        routes.func(51010905, RoomFeaturesAnswers::unviewedUpgradeCards);
        // ApiRequests.getPKSeasonHistory (KkApiClient.getPKSeasonHistory, PKSeasonHistoryInfo).
        routes.func(51060604, RoomFeaturesAnswers::seasonHistory);
        // ApiRequests.getPKSeasonActorHistory (KkApiClient.getPKSeasonActorHistory, PKSeasonActorHistoryInfo).
        routes.func(51060605, RoomFeaturesAnswers::actorSeasonHistory);
        // ApiRequests.getFansRankingList (KkApiClient.getFansRankingList, FansRankingListV2).
        routes.func(51011008, RoomFeaturesAnswers::fansRank);
        // GetRedPacketInfoReq (ApiUrlBuilder.buildActorInfoUrl).
        routes.func(50001108, RoomFeaturesAnswers::luckyBagInfo);
        // SendRedPacketReq (ApiUrlBuilder.buildRoomSendGiftUrl: FuncTag ReturnCodes.sendLuckyBagTag).
        routes.func(40000018, RoomFeaturesAnswers::sendLuckyBag);
        // MessageBuilder.starRankRequest and richRankRequest (RankListParser).
        routes.socket(RANK_LIST, RoomFeaturesAnswers::roomRank);
        // RankApi.getArtistRankUrl and CommonApi.getRoomRankUrl (RankPopup, RankMessageListener).
        routes.func(ROOM_RANKS, RoomFeaturesAnswers::roomRanks);
        // MessageBuilder.createGiftListRequest (RankMessageListener, GuestRoomMessageHandler).
        routes.socket(GIFT_LIST, RoomFeaturesAnswers::giftList);
    }

    /** The room's rank list (MessageBuilder), of "rankType" 1 (the stars) or 2 (the rich). */
    static final int RANK_LIST = 10010433;
    static final int RANK_STAR = 1;

    /**
     * The rank list of the client's room, to the asker: the stars (the room's actor and every user
     * that a gift sent in the room went to, by what each received there, with the actor level) or
     * the rich (every user who sent one, by what each gave, with the rich level), most first. Each
     * row is the user's own room as RankListParser reads it: "roomId" (the user's id), "name",
     * "avatar", "sex", "level", "contribution" and "rank".
     */
    static void roomRank(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        int type = message.has("rankType") ? message.get("rankType").getAsInt() : RANK_STAR;
        List<Map.Entry<Long, Long>> ranked = ranked(store, from.roomId, type == RANK_STAR);
        if (ranked == null) return;
        JsonArray ranks = new JsonArray();
        for (Map.Entry<Long, Long> entry : ranked) {
            JsonObject user = store.user(entry.getKey());
            if (user == null) continue;
            String level = type == RANK_STAR ? "actorLevel" : "richLevel";
            JsonObject o = new JsonObject();
            o.addProperty("roomId", entry.getKey());
            o.add("name", user.get("nickname"));
            if (user.has("portrait")) o.addProperty("avatar", store.baseUrl + user.get("portrait").getAsString());
            o.addProperty("sex", user.has("gender") ? user.get("gender").getAsInt() : 0);
            o.addProperty("level", user.has(level) ? user.get(level).getAsInt() : 0);
            o.addProperty("contribution", entry.getValue());
            o.addProperty("rank", ranks.size() + 1);
            ranks.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("MsgTag", RANK_LIST);
        o.addProperty("roomId", from.roomId);
        o.addProperty("rankType", type);
        o.add("ranks", ranks);
        socket.send(from, o);
    }

    /**
     * The users of the gifts sent in the room, most first, with their worth: the stars (the room's
     * actor and every receiver) by what each received, or the senders by what each gave; null when
     * there is no such room.
     */
    static List<Map.Entry<Long, Long>> ranked(Store store, long roomId, boolean stars) {
        Map<Long, Long> given = new LinkedHashMap<>();
        synchronized (store) {
            JsonObject room = KkSnsAnswers.roomOrOwn(store, roomId);
            if (room == null) return null;
            if (stars) given.put(room.get("actorId").getAsLong(), 0L);
            for (JsonObject m : store.roomMessages(roomId)) {
                if (m.get("MsgTag").getAsInt() != KkSnsAnswers.GIFT_RECEIVED) continue;
                JsonObject gift = store.gifts.get(m.get("giftId").getAsLong());
                long value = gift == null ? 0 : gift.get("price").getAsLong() * m.get("count").getAsLong();
                JsonObject user = m.getAsJsonObject(stars ? "receiver" : "sender");
                given.merge(user.get("userId").getAsLong(), value, Long::sum);
            }
        }
        List<Map.Entry<Long, Long>> ranked = new ArrayList<>(given.entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return ranked;
    }

    /** The rank pop-up's lists (RankApi, CommonApi: the code names no FuncTag for them). */
    static final int ROOM_RANKS = 10003040;

    /**
     * The lists of the room "roomId", in "rankList", most first: of "rankType" 1 the talents by what
     * each received in the room, as RankMessageListener reads a RankItem ("userId", "nickname",
     * "avatarUrl", "score"); else the users by what each gave there, each as the room lists show a
     * user (with "contribution", its portrait under "pathPrefix").
     */
    static JsonObject roomRanks(ApiCall call, Store store) {
        boolean talents = call.num("rankType", RANK_STAR) == RANK_STAR;
        List<Map.Entry<Long, Long>> ranked = ranked(store, call.num("roomId", 0), talents);
        if (ranked == null) return Reply.error(KkSnsAnswers.NO_SUCH_ROOM);
        JsonArray rows = new JsonArray();
        for (Map.Entry<Long, Long> entry : ranked) {
            JsonObject user = store.user(entry.getKey());
            if (user == null) continue;
            JsonObject o = talents ? new JsonObject() : HomeAnswers.roomNode(store, user);
            if (talents) {
                o.addProperty("userId", entry.getKey());
                o.add("nickname", user.get("nickname"));
                o.addProperty("avatarUrl", user.has("portrait") ? store.baseUrl + user.get("portrait").getAsString() : "");
                o.addProperty("score", entry.getValue());
            } else {
                o.addProperty("contribution", entry.getValue());
            }
            rows.add(o);
        }
        JsonObject o = Reply.ok();
        o.addProperty("rankType", talents ? RANK_STAR : 2);
        o.addProperty("pathPrefix", store.baseUrl);
        o.add("rankList", rows);
        return o;
    }

    /** The room's gift list: whom its gifts go to (RankListResult). */
    static final int GIFT_LIST = 10010239;

    /**
     * The artists of the client's room, whom its gifts go to, to the asker: its talents (its actor
     * and the users that gifts sent in it went to), as RankUser rows ("artistId", "name", "avatar")
     * under "giftList" (the rank room's gift panel) and "list" (the landscape one's).
     */
    static void giftList(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        List<Map.Entry<Long, Long>> ranked = ranked(store, from.roomId, true);
        if (ranked == null) return;
        JsonArray artists = new JsonArray();
        for (Map.Entry<Long, Long> entry : ranked) {
            JsonObject user = store.user(entry.getKey());
            if (user == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("artistId", entry.getKey());
            o.add("name", user.get("nickname"));
            if (user.has("portrait")) o.addProperty("avatar", store.baseUrl + user.get("portrait").getAsString());
            artists.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("MsgTag", GIFT_LIST);
        o.add("giftList", artists);
        o.add("list", artists);
        socket.send(from, o);
    }

    /** The room source of a lucky-shovel room (FragmentFactory) and the tag of a draw (LuckyMessageListener). */
    static final int LUCKY_SHOVEL_SOURCE = 27;
    static final int LUCKY_DRAWN = 10010386;
    private static final Random DRAWS = new Random();

    /**
     * A dig in a lucky-shovel room: each of the "count" gifts that the user sent draws one of the
     * seed's "luckyShovel.rewards" at random; the room hears who dug, what was won and its worth.
     */
    static void luckyDraw(RoomSocket.Client from, JsonObject sender, long count, RoomSocket socket, Store store) {
        JsonObject lucky = store.seed.has("luckyShovel") ? store.seed.getAsJsonObject("luckyShovel") : new JsonObject();
        if (!lucky.has("rewards") || lucky.getAsJsonArray("rewards").size() == 0) return;
        JsonArray rewards = lucky.getAsJsonArray("rewards");
        JsonObject drawn = new JsonObject();
        drawn.addProperty("MsgTag", LUCKY_DRAWN);
        for (String key : new String[]{"userId", "nickname", "portrait", "gender"}) {
            if (sender.has(key)) drawn.add(key, sender.get(key));
        }
        drawn.addProperty("level", sender.has("richLevel") ? sender.get("richLevel").getAsInt() : 0);
        drawn.addProperty("portraitPrefix", store.baseUrl);
        JsonArray won = new JsonArray();
        long worth = 0;
        for (long i = 0; i < count; i++) {
            JsonObject reward = rewards.get(DRAWS.nextInt(rewards.size())).getAsJsonObject().deepCopy();
            reward.addProperty("count", 1);
            worth += reward.get("rewardWorth").getAsLong();
            won.add(reward);
        }
        drawn.add("rewardList", won);
        drawn.addProperty("totalWorth", worth);
        socket.broadcast(from.roomId, drawn);
    }

    /** The days that each "slotType" of the fans rank looks back: today, a week, a month, all. */
    private static final long[] SLOT_DAYS = {0, 1, 7, 30, Long.MAX_VALUE / 86400000L};
    /** How long a delayed lucky bag waits before it opens (the stand-in's rule). */
    static final int LUCKY_BAG_DELAY_SECONDS = 300;

    /**
     * The gifts that actorId received on the room socket (the gift messages kept with the rooms'
     * messages), each as {sender, value (price x count), time}.
     */
    static List<long[]> giftsTo(Store store, long actorId) {
        List<long[]> gifts = new ArrayList<>();
        synchronized (store) {
            for (List<JsonObject> messages : store.roomMessages.values()) {
                for (JsonObject m : messages) {
                    if (m.get("MsgTag").getAsInt() != KkSnsAnswers.GIFT_RECEIVED
                            || m.getAsJsonObject("receiver").get("userId").getAsLong() != actorId) continue;
                    JsonObject gift = store.gifts.get(m.get("giftId").getAsLong());
                    long value = gift == null ? 0 : gift.get("price").getAsLong() * m.get("count").getAsLong();
                    gifts.add(new long[]{m.getAsJsonObject("sender").get("userId").getAsLong(), value, m.get("time").getAsLong()});
                }
            }
        }
        return gifts;
    }

    /**
     * The fans of the actor "userId" who gave within the days of "slotType", most first, with what
     * each gave ("contribution") and the sum ("totalCount").
     */
    static JsonObject fansRank(ApiCall call, Store store) {
        int slot = (int) call.num("slotType", 4);
        long since = System.currentTimeMillis() - SLOT_DAYS[slot < 1 || slot > 4 ? 4 : slot] * 86400000L;
        Map<Long, Long> given = new LinkedHashMap<>();
        long total = 0;
        for (long[] g : giftsTo(store, call.userId())) {
            if (g[2] < since) continue;
            given.merge(g[0], g[1], Long::sum);
            total += g[1];
        }
        List<Map.Entry<Long, Long>> fans = new ArrayList<>(given.entrySet());
        fans.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, Long> fan : fans) {
            JsonObject user = store.user(fan.getKey());
            if (user == null) continue;
            JsonObject o = new JsonObject();
            for (String key : new String[]{"userId", "nickname", "gender", "richLevel"}) {
                if (user.has(key)) o.add(key, user.get(key));
            }
            if (user.has("portrait")) o.addProperty("portrait_path_128", store.baseUrl + user.get("portrait").getAsString());
            o.addProperty("contribution", fan.getValue());
            list.add(o);
        }
        JsonObject o = Reply.ok();
        o.addProperty("totalCount", total);
        o.add("fansList", list);
        return o;
    }

    /** The lucky bag state of the user: the coins held (the "money" that a bag is paid from) and the delay of a delayed bag. */
    static JsonObject luckyBagInfo(ApiCall call, Store store) {
        JsonObject user = store.user(call.userId());
        if (user == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        JsonObject o = Reply.ok();
        synchronized (store) {
            o.addProperty("totalCoins", user.has("money") ? user.get("money").getAsLong() : 0);
        }
        o.addProperty("delaySeconds", LUCKY_BAG_DELAY_SECONDS);
        return o;
    }

    /** A lucky bag told to the room (RedPacketParser), and one that opens later (DelayRedEnvelopeInfo). */
    static final int LUCKY_BAG = 10010800;
    static final int DELAYED_LUCKY_BAG = 10040003;

    /**
     * The user "userId" drops a lucky bag of "amount" coins, paid from the user's "money", in
     * "count" shares into room "roomId"; coins that don't cover it are refused (the room's error
     * tag). The bag is kept with the room's messages and told to everyone in the room, with
     * "isDelay" 1 as one that opens after LUCKY_BAG_DELAY_SECONDS; the answer has the "money" left.
     */
    static JsonObject sendLuckyBag(ApiCall call, Store store) {
        long roomId = call.num("roomId", 0);
        long amount = call.num("amount", 0);
        long count = call.num("count", 0);
        boolean delayed = call.num("isDelay", 0) == 1;
        JsonObject bag = new JsonObject();
        long money;
        synchronized (store) {
            JsonObject user = store.user(call.userId());
            if (user == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            money = user.has("money") ? user.get("money").getAsLong() : 0;
            if (amount <= 0 || count <= 0 || money < amount) return Reply.error(KkSnsAnswers.NOT_ENOUGH_MONEY);
            money -= amount;
            user.addProperty("money", money);
            long now = System.currentTimeMillis();
            bag.addProperty("MsgTag", delayed ? DELAYED_LUCKY_BAG : LUCKY_BAG);
            bag.addProperty("sendId", String.valueOf(store.nextId()));
            bag.addProperty("userId", call.userId());
            bag.add(delayed ? "nickName" : "nickname", user.get("nickname"));
            bag.addProperty("amount", amount);
            bag.addProperty("count", count);
            bag.add("portrait_path", user.get("portrait"));
            bag.addProperty("systemTime", now);
            bag.addProperty("deadLine", now + (delayed ? LUCKY_BAG_DELAY_SECONDS * 1000L : 0));
            store.addRoomMessage(roomId, bag);
        }
        if (store.socket != null) store.socket.broadcast(roomId, bag);
        JsonObject o = Reply.ok();
        o.addProperty("money", money);
        return o;
    }

    /** One page (pageIndex from 1, countPerPage) of the ended seasons, each with its top rewards. */
    static JsonObject seasonHistory(ApiCall call, Store store) {
        JsonArray seasons = seasonSeed(store).has("seasons") ? seasonSeed(store).getAsJsonArray("seasons") : new JsonArray();
        JsonObject o = Reply.ok();
        o.addProperty("pathPrefix", store.baseUrl);
        o.addProperty("count", seasons.size());
        o.add("list", page(seasons, call.num("pageIndex", 1), call.num("countPerPage", 10)));
        return o;
    }

    /**
     * One page of an actor's past seasons ("userId"), with the actor's name and portrait; an actor
     * with none has an empty list.
     */
    static JsonObject actorSeasonHistory(ApiCall call, Store store) {
        long actorId = call.num("userId", 0);
        JsonObject actor = store.user(actorId);
        if (actor == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        JsonObject actors = seasonSeed(store).has("actors") ? seasonSeed(store).getAsJsonObject("actors") : new JsonObject();
        JsonArray seasons = actors.has(String.valueOf(actorId)) ? actors.getAsJsonArray(String.valueOf(actorId)) : new JsonArray();
        JsonObject o = Reply.ok();
        o.addProperty("pathPrefix", store.baseUrl);
        for (String key : new String[]{"nickname", "portrait", "gender"}) {
            if (actor.has(key)) o.add(key, actor.get(key));
        }
        o.addProperty("count", seasons.size());
        o.add("list", page(seasons, call.num("pageIndex", 1), call.num("countPerPage", 10)));
        return o;
    }

    private static JsonObject seasonSeed(Store store) {
        return store.seed.has("pkSeasonHistory") ? store.seed.getAsJsonObject("pkSeasonHistory") : new JsonObject();
    }

    private static JsonArray page(JsonArray all, long index, long count) {
        JsonArray page = new JsonArray();
        long from = Math.max(0, index - 1) * Math.max(1, count);
        for (long i = from; i < Math.min(all.size(), from + Math.max(1, count)); i++) {
            page.add(all.get((int) i).deepCopy());
        }
        return page;
    }

    /**
     * One card for the rich level the user has reached ("richLevel" in the seed) when it has not
     * been given before; a card is given once. The level's privileges are the seed's
     * "config.levelPrivileges" entry of that level, none when it has none.
     */
    static JsonObject unviewedUpgradeCards(ApiCall call, Store store) {
        long userId = call.userId();
        JsonObject user = store.user(userId);
        if (user == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        int level = user.has("richLevel") ? user.get("richLevel").getAsInt() : 0;
        JsonArray cards = new JsonArray();
        synchronized (store) {
            Map<Long, Integer> given = CARDS_GIVEN.computeIfAbsent(store, s -> new HashMap<>());
            if (level > 0 && given.getOrDefault(userId, 0) < level) {
                given.put(userId, level);
                JsonObject card = new JsonObject();
                card.addProperty("upgradeLevel", level);
                card.add("privilegeList", privileges(store, level));
                card.add("nextPrivilegeList", privileges(store, level + 1));
                card.addProperty("nextPrivilegeLevel", level + 1);
                cards.add(card);
            }
        }
        JsonObject o = Reply.ok();
        o.addProperty("urlPrefix", store.baseUrl);
        o.add("cardList", cards);
        return o;
    }

    private static JsonArray privileges(Store store, int level) {
        if (store.config.has("levelPrivileges")) {
            JsonObject byLevel = store.config.getAsJsonObject("levelPrivileges");
            if (byLevel.has(String.valueOf(level))) {
                return byLevel.getAsJsonArray(String.valueOf(level)).deepCopy();
            }
        }
        return new JsonArray();
    }
}
