package standin.server.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import standin.server.ApiCall;
import standin.server.Reply;
import standin.server.RoomSocket;
import standin.server.Store;
import standin.server.Routes;

/**
 * Stand-in for the app's servers (not the real service): the answers for the requests of part
 * push-room (the broadcaster's room screens): the figures of an actor's last live for the two
 * finish screens, from what the stand-in kept of the actor's room. The live runs from the room's
 * "liveStartTime" to its "liveEndTime" (ms; the room's messages since the stand-in started, and no
 * duration, while they are not known); its viewers are the users who spoke or sent gifts in it,
 * its income the value of the gifts the actor received in it. On the room socket, a host's PK
 * invitation to another host (MessageFactory) and its answer: each goes to the other host's room.
 * The room's pasters (seed "config.pasters": "textPasterList", "picturePasterList") and the beauty
 * panel's stickers (seed "config.beautyStickers", paths under this server); the voice party's
 * title, label and notice, kept on the host's room ("title", "labelId", "notice").
 */
public class PushRoomAnswers implements Routes.Answers {

    /** KkApiClient.getLiveStat (ApiRequests.getLiveStat; LiveStatBean), for the signed-in actor. */
    static final int LIVE_STAT = 51020221;
    /** FinishDataRequest (LiveFinishResponse), for "actorId"; the code names no tag, chosen here. */
    static final int LIVE_FIGURES = 10003039;
    /** The gifts a user received (KkSnsAnswers) and the room's chat lines. */
    static final int GIFT_RECEIVED = 10010354;
    static final int CHAT = 10010209;
    /** A PK invitation ("userId" the host invited), its acceptance, refusal and withdrawal ("inviteId"). */
    static final int PK_INVITE = 10010530;
    static final int PK_INVITE_ACCEPT = 10010534;
    static final int PK_REPLY = 10010411;
    static final int PK_INVITE_CANCEL = 10010532;

    /** KkApiClient.getRoomPasters (ApiRequests.getRoomPasters; RoomPastersInfo). */
    static final int PASTERS = 51020401;
    /** EmoticonListTask, the beauty panel's stickers (EmoticonListParser: "emoticonList"). */
    static final int STICKERS = 50001016;

    /** ApiRequests.updateRoomInfo: the voice party's title, label and notice, for the signed-in host. */
    static final int ROOM_TITLE = 51060801;

    /** Per store: the open invitations, id to {inviter, invited}. */
    private static final Map<Store, Map<Long, long[]>> INVITES = new WeakHashMap<>();

    @Override
    public void register(Routes routes) {
        routes.func(LIVE_STAT, (call, store) -> liveStat(call.userId(), store));
        routes.func(LIVE_FIGURES, (call, store) -> liveFigures(call.num("actorId", 0), store));
        routes.func(PASTERS, (call, store) -> pasters(store));
        routes.func(STICKERS, (call, store) -> stickers(store));
        routes.func(ROOM_TITLE, PushRoomAnswers::roomTitle);
        routes.socket(PK_INVITE, PushRoomAnswers::invite);
        routes.socket(PK_INVITE_ACCEPT, (from, m, socket, store) -> answerInvite(from, m, socket, store, PK_INVITE_ACCEPT));
        routes.socket(PK_REPLY, (from, m, socket, store) -> answerInvite(from, m, socket, store, PK_REPLY));
        routes.socket(PK_INVITE_CANCEL, PushRoomAnswers::cancelInvite);
    }

    private static Map<Long, long[]> invites(Store store) {
        synchronized (INVITES) {
            return INVITES.computeIfAbsent(store, k -> new LinkedHashMap<>());
        }
    }

    /** The pasters a host may put on the picture: the text ones and the picture ones. */
    static JsonObject pasters(Store store) {
        JsonObject o = Reply.ok();
        synchronized (store) {
            JsonObject pasters = store.config.has("pasters") ? store.config.getAsJsonObject("pasters") : new JsonObject();
            for (String key : new String[]{"textPasterList", "picturePasterList"}) {
                o.add(key, pasters.has(key) ? pasters.get(key).deepCopy() : new JsonArray());
            }
        }
        return o;
    }

    /** The host's room takes the title and label given, and the notice when one is given. */
    static JsonObject roomTitle(ApiCall call, Store store) {
        JsonObject room = KkSnsAnswers.roomOrOwn(store, call.userId());
        if (room == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        synchronized (store) {
            if (call.has("roomTitle")) room.addProperty("title", call.str("roomTitle", ""));
            room.addProperty("labelId", call.num("labelId", 0));
            if (call.has("notice")) room.addProperty("notice", call.str("notice", ""));
        }
        return Reply.ok();
    }

    /** The beauty panel's stickers, their files and previews under this server. */
    static JsonObject stickers(Store store) {
        JsonArray list = new JsonArray();
        synchronized (store) {
            if (store.config.has("beautyStickers")) {
                for (JsonElement e : store.config.getAsJsonArray("beautyStickers")) {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    for (String key : new String[]{"stEmoticonUrl", "previewUrl"}) {
                        if (item.has(key)) item.addProperty(key, store.baseUrl + item.get(key).getAsString());
                    }
                    list.add(item);
                }
            }
        }
        JsonObject o = Reply.ok();
        o.add("emoticonList", list);
        return o;
    }

    /** The invitation, with its id and the inviting host's card, goes to the invited host's room. */
    static void invite(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        long invited = num(message, "userId", 0);
        JsonObject inviter = store.user(from.userId);
        if (inviter == null || store.user(invited) == null || invited == from.userId) return;
        long inviteId = store.nextId();
        synchronized (store) {
            invites(store).put(inviteId, new long[]{from.userId, invited});
        }
        socket.broadcast(invited, card(PK_INVITE, inviteId, inviter));
    }

    /** The invited host accepts (PK_INVITE_ACCEPT) or refuses (PK_REPLY, "accept" 0): the inviter's room hears it. */
    static void answerInvite(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store, int tag) {
        long inviteId = num(message, "inviteId", 0);
        long[] invite;
        synchronized (store) {
            invite = invites(store).remove(inviteId);
        }
        if (invite == null || invite[1] != from.userId) return;
        JsonObject o = card(tag, inviteId, store.user(from.userId));
        if (tag == PK_REPLY) o.addProperty("accept", num(message, "accept", 0));
        socket.broadcast(invite[0], o);
    }

    /** The inviter takes the invitation back: the invited host's room hears it. */
    static void cancelInvite(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store) {
        long inviteId = num(message, "inviteId", 0);
        long[] invite;
        synchronized (store) {
            invite = invites(store).remove(inviteId);
        }
        if (invite == null || invite[0] != from.userId) return;
        JsonObject o = new JsonObject();
        o.addProperty("MsgTag", PK_INVITE_CANCEL);
        o.addProperty("inviteId", inviteId);
        socket.broadcast(invite[1], o);
    }

    /** A PK message about a host (PkInviteParser): the host's id, room, name and portrait. */
    private static JsonObject card(int tag, long inviteId, JsonObject host) {
        JsonObject o = new JsonObject();
        o.addProperty("MsgTag", tag);
        o.addProperty("inviteId", inviteId);
        o.add("userId", host.get("userId"));
        o.add("roomId", host.get("userId"));
        o.add("nickname", host.get("nickname"));
        if (host.has("portrait")) o.add("portrait", host.get("portrait"));
        return o;
    }

    /** What happened in the actor's room during the live. */
    static final class Live {
        long start;
        long duration;
        long income;
        long giftCount;
        final Set<Long> viewers = new LinkedHashSet<>();
        /** Per sender: the value of the gifts sent, in the order of the first gift. */
        final Map<Long, Long> senders = new LinkedHashMap<>();
        /** Senders who gave the actor a gift before this live. */
        final Set<Long> earlierSenders = new LinkedHashSet<>();
        long shares;
    }

    static Live live(Store store, long actorId, JsonObject room) {
        Live live = new Live();
        live.start = num(room, "liveStartTime", 0);
        long end = num(room, "liveEndTime", 0);
        live.duration = live.start > 0 ? Math.max(0, (end >= live.start ? end : System.currentTimeMillis()) - live.start) : 0;
        for (JsonObject m : store.roomMessages(actorId)) {
            long tag = num(m, "MsgTag", 0);
            long time = num(m, "time", 0);
            long sender = m.has("sender") ? num(m.getAsJsonObject("sender"), "userId", 0) : 0;
            boolean toActor = tag == GIFT_RECEIVED && m.has("receiver")
                    && num(m.getAsJsonObject("receiver"), "userId", 0) == actorId;
            if (time < live.start || (live.start > 0 && end >= live.start && time > end)) {
                if (toActor) live.earlierSenders.add(sender);
                continue;
            }
            if ((tag == CHAT || tag == GIFT_RECEIVED) && sender != actorId) live.viewers.add(sender);
            if (toActor) {
                JsonObject gift;
                synchronized (store) {
                    gift = store.gifts.get(num(m, "giftId", 0));
                }
                long value = gift == null ? 0 : num(gift, "price", 0) * num(m, "count", 0);
                live.income += value;
                live.giftCount += num(m, "count", 0);
                live.senders.merge(sender, value, Long::sum);
            }
        }
        synchronized (store) {
            for (JsonObject share : store.shares) {
                if (num(share, "roomId", 0) == actorId) live.shares++;
            }
        }
        return live;
    }

    /**
     * The finish screen of the push room: the actor's level and experience ("config.levelExp" a
     * level, 1000 when not given, earned with the income; the live's income is its gain), the
     * live's duration (ms), viewers, income, fans added (viewers who follow the actor now) and
     * shares, and its gift ranking (score the value sent; isFirstSend 1 for a sender who gave the
     * actor nothing before).
     */
    static JsonObject liveStat(long actorId, Store store) {
        JsonObject actor = store.user(actorId);
        if (actor == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        JsonObject room = KkSnsAnswers.roomOrOwn(store, actorId);
        Live live = live(store, actorId, room);
        long levelExp = store.config.has("levelExp") ? store.config.get("levelExp").getAsLong() : 1000;
        JsonObject o = Reply.ok();
        o.addProperty("level", num(actor, "actorLevel", 0));
        o.addProperty("upgradeNeedExp", levelExp);
        o.addProperty("currExp", num(actor, "earnTotal", 0) % levelExp);
        o.addProperty("expIncrement", String.valueOf(live.income));
        o.addProperty("liveDuration", live.duration);
        o.addProperty("totalPopularity", live.viewers.size());
        o.addProperty("income", live.income);
        long fans = 0;
        for (long viewer : live.viewers) {
            if (store.follows(viewer, actorId)) fans++;
        }
        o.addProperty("fansIncrement", fans);
        o.addProperty("shareCount", live.shares);
        List<Map.Entry<Long, Long>> ranked = new ArrayList<>(live.senders.entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray rank = new JsonArray();
        for (Map.Entry<Long, Long> e : ranked) {
            JsonObject sender = store.user(e.getKey());
            if (sender == null) continue;
            JsonObject row = new JsonObject();
            row.addProperty("userId", e.getKey());
            row.addProperty("score", e.getValue());
            row.addProperty("isFirstSend", live.earlierSenders.contains(e.getKey()) ? 0 : 1);
            row.addProperty("nickname", sender.get("nickname").getAsString());
            row.addProperty("rank", rank.size() + 1);
            row.addProperty("level", num(sender, "richLevel", 0));
            row.addProperty("portrait", sender.has("portrait") ? sender.get("portrait").getAsString() : "");
            rank.add(row);
        }
        o.add("giftRank", rank);
        o.addProperty("portraitPrefix", store.baseUrl);
        o.addProperty("liveId", actorId + "-" + live.start);
        return o;
    }

    /**
     * The older finish screen: the live's and the day's live time in seconds (the stand-in knows
     * one live), its viewers, the coins it earned, its shares and the gifts received.
     */
    static JsonObject liveFigures(long actorId, Store store) {
        if (store.user(actorId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
        Live live = live(store, actorId, KkSnsAnswers.roomOrOwn(store, actorId));
        JsonObject o = Reply.ok();
        o.addProperty("liveTime", live.duration / 1000);
        o.addProperty("dayLiveTime", live.duration / 1000);
        o.addProperty("audienceCount", live.viewers.size());
        o.addProperty("xiubiCount", live.income);
        o.addProperty("shareCount", live.shares);
        o.addProperty("giftCount", live.giftCount);
        return o;
    }

    private static long num(JsonObject o, String key, long def) {
        try {
            return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }
}
