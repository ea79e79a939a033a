/*
 * Registers handlers on Routes for the im part's function codes and for the SENT path, and answers
 * them from state kept per store. The first handler to reach a store builds a State from deep
 * copies of the seed's "im" lists. That State is kept in a WeakHashMap keyed by the store, so
 * later requests on the same store see earlier changes, and every handler that reads or changes it
 * holds the store's monitor. Groups stay JsonObjects whose member, admin and label arrays are read
 * with ids and written back whole with setIds. A user's group is found by scanning all groups for
 * the first one that lists him, and new groups and join requests take their ids from one shared
 * counter in State. Labels, banners, config, group rank's "previousFirst" and the text check read
 * the seed again on each call.
 */
package standin.server.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import standin.server.ApiCall;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers for the requests of part im,
 * from the seed's "im" key. The message center: the user's notice boxes ("boxes": msgType, title,
 * message, msgtime, count; a box is shown while the user has it, and removing it hides it), the
 * assistants' messages ("assistant", by msgType), the stranger sessions ("strangers"; the IM
 * server tells SENT of each message, and a user's first to a receiver who neither follows him nor
 * has him as a friend makes a session). Groups
 * ("groups": owner, admins, members, labels by id, prestige, news), their join requests
 * ("joinRequests"), labels, tasks, banners, the price of a new group ("groupConfig") and the
 * words that the text check masks ("sensitiveWords"). What a request changes, the next one reads.
 * The code names the group FuncTags (519119xx); 51011926 (a page of a group's news), 50006105
 * (the message boxes) and 55010004 (deleting a stranger session) were chosen here.
 */
public class ImAnswers implements Routes.Answers {

    /** ErrTags: no such group or request; the user is in a group already; the user may not do it. */
    static final long NO_SUCH_GROUP = 51011901L;
    static final long IN_A_GROUP = 51011902L;
    static final long NOT_ALLOWED = 51011903L;
    static final long SENSITIVE = 51090206L;

    static final int RECOMMEND = 51011901;
    static final int JOIN = 51011902;
    static final int SAVE = 51011903;
    static final int INFO = 51011904;
    static final int CLAIM_REWARD = 51011905;
    static final int CONTRIBUTION_RANK = 51011906;
    static final int GROUP_RANK = 51011907;
    static final int APPLIES = 51011908;
    static final int DEAL_APPLY = 51011909;
    static final int MEMBERS = 51011910;
    static final int DISBAND = 51011911;
    static final int ADD_ADMINS = 51011912;
    static final int REMOVE_ADMIN = 51011913;
    static final int DELETE_MEMBERS = 51011914;
    static final int TRANSFER_OWNER = 51011915;
    static final int TASKS = 51011917;
    static final int MY_CONTRIBUTION = 51011918;
    static final int PRESTIGE = 51011919;
    static final int BANNERS = 51011920;
    static final int CHECK_IN = 51011921;
    static final int QUIT = 51011922;
    static final int CONFIG = 51011923;
    static final int NEWS_PREVIEW = 51011924;
    static final int INVITE = 51011925;
    static final int NEWS = 51011926;
    static final int LABELS = 51011916;
    static final int ASSISTANT = 50006104;
    static final int BOXES = 50006105;
    static final int BOX_SITUATION = 50006107;
    static final int REMOVE_BOX = 50006108;
    static final int STRANGERS = 55010003;
    static final int DELETE_STRANGER = 55010004;
    static final int TEXT_CHECK = 51090206;
    /** The IM server's word that a message was sent ("from", "to": user ids); the path was chosen here. */
    static final String SENT = "/im/sent";

    static final int MAX_ADMINS = 3;
    static final int MAX_MEMBERS = 50;

    private static final Map<Store, State> STATES = new WeakHashMap<>();

    /** The part's data of one store, read from the seed at first use. */
    private static class State {
        final Map<Long, JsonObject> groups = new LinkedHashMap<>();
        final List<JsonObject> requests = new ArrayList<>();
        final Map<Long, List<JsonObject>> boxes = new HashMap<>();
        final Map<Long, List<JsonObject>> assistant = new HashMap<>();
        final Map<Long, List<Long>> strangers = new HashMap<>();
        /** "userId:taskId" of the rewards taken. */
        final Set<String> claimed = new HashSet<>();
        final Map<Long, Long> contribution = new HashMap<>();
        final List<JsonObject> invites = new ArrayList<>();
        long lastId = 900;
    }

    @Override
    public void register(Routes routes) {
        routes.func(BOX_SITUATION, ImAnswers::boxSituation);
        routes.func(BOXES, ImAnswers::boxes);
        routes.func(REMOVE_BOX, ImAnswers::removeBox);
        routes.func(ASSISTANT, ImAnswers::assistant);
        routes.func(STRANGERS, ImAnswers::strangers);
        routes.func(DELETE_STRANGER, ImAnswers::deleteStranger);
        routes.path(SENT, ImAnswers::sent);
        routes.func(TEXT_CHECK, ImAnswers::textCheck);
        routes.func(INFO, ImAnswers::info);
        routes.func(CONFIG, ImAnswers::config);
        routes.func(LABELS, ImAnswers::labels);
        routes.func(RECOMMEND, ImAnswers::recommend);
        routes.func(JOIN, ImAnswers::join);
        routes.func(SAVE, ImAnswers::save);
        routes.func(APPLIES, ImAnswers::applies);
        routes.func(DEAL_APPLY, ImAnswers::dealApply);
        routes.func(MEMBERS, ImAnswers::members);
        routes.func(ADD_ADMINS, ImAnswers::addAdmins);
        routes.func(REMOVE_ADMIN, ImAnswers::removeAdmin);
        routes.func(DELETE_MEMBERS, ImAnswers::deleteMembers);
        routes.func(TRANSFER_OWNER, ImAnswers::transferOwner);
        routes.func(QUIT, ImAnswers::quit);
        routes.func(DISBAND, ImAnswers::disband);
        routes.func(INVITE, ImAnswers::invite);
        routes.func(NEWS_PREVIEW, ImAnswers::newsPreview);
        routes.func(NEWS, ImAnswers::news);
        routes.func(GROUP_RANK, ImAnswers::groupRank);
        routes.func(PRESTIGE, ImAnswers::prestige);
        routes.func(BANNERS, ImAnswers::banners);
        routes.func(TASKS, ImAnswers::tasks);
        routes.func(CHECK_IN, ImAnswers::claim);
        routes.func(CLAIM_REWARD, ImAnswers::claim);
        routes.func(CONTRIBUTION_RANK, ImAnswers::contributionRank);
        routes.func(MY_CONTRIBUTION, ImAnswers::myContribution);
    }

    // ---- data ----

    private static JsonObject seed(Store store) {
        return store.seed.has("im") ? store.seed.getAsJsonObject("im") : new JsonObject();
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsJsonObject().deepCopy());
        }
        return list;
    }

    private static long num(JsonObject o, String key, long def) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : def;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The part's state of the store; call with the store locked. */
    private static State state(Store store) {
        return STATES.computeIfAbsent(store, s -> {
            State st = new State();
            JsonObject im = seed(s);
            for (JsonObject g : list(im, "groups")) {
                JsonObject joined = new JsonObject();
                for (long member : ids(g, "members")) joined.addProperty(String.valueOf(member), num(g, "createTime", 0));
                g.add("joined", joined);
                st.groups.put(num(g, "id", 0), g);
            }
            for (JsonObject r : list(im, "joinRequests")) {
                r.addProperty("status", 0);
                st.requests.add(r);
            }
            perUser(im, "boxes", st.boxes);
            perUser(im, "assistant", st.assistant);
            if (im.has("strangers")) {
                for (Map.Entry<String, JsonElement> e : im.getAsJsonObject("strangers").entrySet()) {
                    List<Long> ids = new ArrayList<>();
                    for (JsonElement id : e.getValue().getAsJsonArray()) ids.add(id.getAsLong());
                    st.strangers.put(Long.parseLong(e.getKey()), ids);
                }
            }
            return st;
        });
    }

    private static void perUser(JsonObject im, String key, Map<Long, List<JsonObject>> to) {
        if (!im.has(key)) return;
        for (Map.Entry<String, JsonElement> e : im.getAsJsonObject(key).entrySet()) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement item : e.getValue().getAsJsonArray()) items.add(item.getAsJsonObject().deepCopy());
            to.put(Long.parseLong(e.getKey()), items);
        }
    }

    private static List<Long> ids(JsonObject o, String key) {
        List<Long> ids = new ArrayList<>();
        if (o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) ids.add(e.getAsLong());
        }
        return ids;
    }

    private static void setIds(JsonObject o, String key, List<Long> ids) {
        JsonArray a = new JsonArray();
        for (long id : ids) a.add(id);
        o.add(key, a);
    }

    /** "1,2" (or a JSON array) as ids; an empty or missing value gives none. */
    private static List<Long> idList(ApiCall call, String key) {
        List<Long> ids = new ArrayList<>();
        JsonElement e = call.params.get(key);
        if (e == null || e.isJsonNull()) return ids;
        if (e.isJsonArray()) {
            for (JsonElement id : e.getAsJsonArray()) ids.add(id.getAsLong());
            return ids;
        }
        for (String part : e.getAsString().split(",")) {
            if (!part.trim().isEmpty()) ids.add(Long.parseLong(part.trim()));
        }
        return ids;
    }

    private static JsonObject groupOf(State st, long userId) {
        for (JsonObject g : st.groups.values()) {
            if (ids(g, "members").contains(userId)) return g;
        }
        return null;
    }

    /** 2 the owner, 1 an admin, 0 a member, -1 not in the group. */
    private static int identity(JsonObject g, long userId) {
        if (num(g, "owner", 0) == userId) return 2;
        if (ids(g, "admins").contains(userId)) return 1;
        return ids(g, "members").contains(userId) ? 0 : -1;
    }

    private static JsonArray labelsOf(Store store, JsonObject g) {
        JsonArray out = new JsonArray();
        List<Long> wanted = ids(g, "labels");
        for (JsonObject label : list(seed(store), "labels")) {
            if (wanted.contains(num(label, "id", 0))) out.add(label);
        }
        return out;
    }

    /** The group's place by prestige, from 1. */
    private static int rankOf(State st, JsonObject g) {
        int rank = 1;
        for (JsonObject other : st.groups.values()) {
            if (num(other, "prestige", 0) > num(g, "prestige", 0)) rank++;
        }
        return rank;
    }

    private static List<JsonObject> byPrestige(State st) {
        List<JsonObject> all = new ArrayList<>(st.groups.values());
        all.sort(Comparator.comparingLong((JsonObject g) -> num(g, "prestige", 0)).reversed());
        return all;
    }

    private static <T> List<T> page(List<T> all, long index, long count) {
        int from = (int) Math.max(0, Math.min(index * count, all.size()));
        int to = (int) Math.max(from, Math.min(all.size(), from + Math.max(0, count)));
        return new ArrayList<>(all.subList(from, to));
    }

    private static JsonObject pending(State st, long groupId, long userId) {
        for (JsonObject r : st.requests) {
            if (num(r, "groupId", 0) == groupId && num(r, "userId", 0) == userId && num(r, "status", 0) == 0) return r;
        }
        return null;
    }

    /** The group as GroupInfo reads it, as the asking user sees it. */
    private static JsonObject info(Store store, State st, JsonObject g, long userId) {
        JsonObject o = new JsonObject();
        long id = num(g, "id", 0);
        o.addProperty("id", id);
        for (String key : new String[]{"name", "desc", "portrait", "bigMark", "smallMark"}) o.addProperty(key, str(g, key));
        o.addProperty("smallPortrait", str(g, "portrait"));
        o.add("labelList", labelsOf(store, g));
        o.addProperty("memberNum", ids(g, "members").size());
        o.addProperty("active", num(g, "active", 0));
        o.addProperty("createTime", num(g, "createTime", 0));
        o.addProperty("prestigeRank", rankOf(st, g));
        int identity = identity(g, userId);
        o.addProperty("identity", Math.max(identity, 0));
        o.addProperty("joinTime", identity >= 0 ? num(g.getAsJsonObject("joined"), String.valueOf(userId), 0) : 0);
        JsonObject own = groupOf(st, userId);
        o.addProperty("applyStatus", own != null && own != g ? -1 : pending(st, id, userId) != null ? 1 : 0);
        int newApplies = 0;
        if (identity >= 1) {
            for (JsonObject r : st.requests) {
                if (num(r, "groupId", 0) == id && num(r, "status", 0) == 0) newApplies++;
            }
        }
        o.addProperty("newApplyNum", newApplies);
        return o;
    }

    private static JsonObject member(Store store, JsonObject g, long userId) {
        JsonObject user = store.user(userId);
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("nickname", str(user, "nickname"));
        o.addProperty("portrait", str(user, "portrait"));
        o.addProperty("smallPortrait", str(user, "portrait"));
        o.addProperty("gender", num(user, "gender", 0));
        o.addProperty("identity", Math.max(identity(g, userId), 0));
        JsonObject room = store.rooms.get(userId);
        boolean live = room != null && room.has("live") && room.get("live").getAsBoolean();
        o.addProperty("liveType", live ? 1 : 0);
        o.addProperty("roomSource", room != null ? num(room, "roomSource", 0) : 0);
        o.addProperty("screenType", room != null ? num(room, "screenType", 0) : 0);
        return o;
    }

    // ---- the message center ----

    private static final String[] BOX_FLAGS = {"generalSysMsg", "actorSysMsg", "userSysMsg", "recommendedMsg", "commentNotice", "praiseNotice"};
    private static final long[] BOX_TYPES = {10, 11, 12, 6, 3, 9};

    /** Which notice boxes the message center shows: the ones the user has. */
    static JsonObject boxSituation(ApiCall call, Store store) {
        synchronized (store) {
            List<JsonObject> boxes = state(store).boxes.getOrDefault(call.userId(), new ArrayList<>());
            JsonObject o = Reply.ok();
            for (int i = 0; i < BOX_FLAGS.length; i++) {
                boolean has = false;
                for (JsonObject box : boxes) has |= num(box, "msgType", 0) == BOX_TYPES[i];
                o.addProperty(BOX_FLAGS[i], has ? 1 : 0);
            }
            return o;
        }
    }

    /** The newest line, time and unread count of each of the user's boxes. */
    static JsonObject boxes(ApiCall call, Store store) {
        synchronized (store) {
            JsonObject o = Reply.ok();
            o.add("messageList", Reply.array(state(store).boxes.getOrDefault(call.userId(), new ArrayList<>())));
            return o;
        }
    }

    /** Takes the box (type) off the user's message center. */
    static JsonObject removeBox(ApiCall call, Store store) {
        long type = call.num("type", 0);
        synchronized (store) {
            List<JsonObject> boxes = state(store).boxes.get(call.userId());
            if (boxes == null || !boxes.removeIf(box -> num(box, "msgType", 0) == type)) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            return Reply.ok();
        }
    }

    /** A page (curPage from 1, perPageCount) of the messages of one assistant (msgType 11 or 12), newest first. */
    static JsonObject assistant(ApiCall call, Store store) {
        long type = call.num("msgType", 0);
        synchronized (store) {
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject m : state(store).assistant.getOrDefault(call.userId(), new ArrayList<>())) {
                if (num(m, "msgType", 0) == type) all.add(m);
            }
            all.sort(Comparator.comparingLong((JsonObject m) -> num(m, "msgtime", 0)).reversed());
            JsonObject o = Reply.ok();
            o.addProperty("total", all.size());
            o.add("messageList", Reply.array(page(all, call.num("curPage", 1) - 1, call.num("perPageCount", 10))));
            return o;
        }
    }

    /** The users the logged-in user has stranger sessions with. */
    static JsonObject strangers(ApiCall call, Store store) {
        synchronized (store) {
            JsonArray ids = new JsonArray();
            for (long id : state(store).strangers.getOrDefault(call.userId(), new ArrayList<>())) ids.add(id);
            JsonObject o = Reply.ok();
            o.add("strangerSessionList", ids);
            return o;
        }
    }

    static JsonObject deleteStranger(ApiCall call, Store store) {
        long target = call.num("targetUserId", 0);
        synchronized (store) {
            List<Long> ids = state(store).strangers.get(call.userId());
            if (ids == null || !ids.remove(target)) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            return Reply.ok();
        }
    }

    /** A message from "from" to "to": a stranger's first makes a session of the receiver's. */
    static JsonObject sent(ApiCall call, Store store) {
        long from = call.num("from", 0);
        long to = call.num("to", 0);
        synchronized (store) {
            List<Long> ids = state(store).strangers.computeIfAbsent(to, user -> new ArrayList<>());
            if (!store.follows(to, from) && !store.areFriends(to, from) && !ids.contains(from)) ids.add(from);
            return Reply.ok();
        }
    }

    /** The text with each word of the seed's sensitiveWords masked by stars. */
    static JsonObject textCheck(ApiCall call, Store store) {
        String text = call.str("content", "");
        for (JsonElement word : seed(store).has("sensitiveWords") ? seed(store).getAsJsonArray("sensitiveWords") : new JsonArray()) {
            String w = word.getAsString();
            text = text.replaceAll("(?i)" + java.util.regex.Pattern.quote(w), new String(new char[w.length()]).replace('\0', '*'));
        }
        JsonObject o = Reply.ok();
        o.addProperty("textAfterFilter", text);
        return o;
    }

    // ---- groups ----

    /** The group (groupId), or the user's own one without it; no groupInfo when there is none. */
    static JsonObject info(ApiCall call, Store store) {
        long groupId = call.num("groupId", 0);
        synchronized (store) {
            State st = state(store);
            JsonObject g = groupId > 0 ? st.groups.get(groupId) : groupOf(st, call.userId());
            if (g == null && groupId > 0) return Reply.error(NO_SUCH_GROUP);
            JsonObject o = Reply.ok();
            if (g != null) o.add("groupInfo", info(store, st, g, call.userId()));
            return o;
        }
    }

    static JsonObject config(ApiCall call, Store store) {
        JsonObject o = Reply.ok();
        JsonObject config = seed(store).has("groupConfig") ? seed(store).getAsJsonObject("groupConfig") : new JsonObject();
        o.addProperty("createGroupCost", num(config, "createGroupCost", 0));
        o.addProperty("createGroupFreeMinLevel", num(config, "createGroupFreeMinLevel", 0));
        return o;
    }

    static JsonObject labels(ApiCall call, Store store) {
        JsonObject o = Reply.ok();
        o.add("labelList", Reply.array(list(seed(store), "labels")));
        return o;
    }

    /** A page of the groups the user is not in, by prestige; userStatus 1 where the user asked to join. */
    static JsonObject recommend(ApiCall call, Store store) {
        synchronized (store) {
            State st = state(store);
            List<JsonObject> groups = new ArrayList<>();
            for (JsonObject g : byPrestige(st)) {
                if (identity(g, call.userId()) >= 0) continue;
                JsonObject o = info(store, st, g, call.userId());
                o.addProperty("userStatus", pending(st, num(g, "id", 0), call.userId()) != null ? 1 : 0);
                groups.add(o);
            }
            JsonObject o = Reply.ok();
            o.add("groupList", Reply.array(page(groups, call.num("pageIndex", 0), call.num("pageCount", 10))));
            return o;
        }
    }

    /** Asks to join the group: refused while the user is in a group; asking twice keeps one request. */
    static JsonObject join(ApiCall call, Store store) {
        long groupId = call.num("groupId", 0);
        long userId = call.userId();
        synchronized (store) {
            State st = state(store);
            if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            if (!st.groups.containsKey(groupId)) return Reply.error(NO_SUCH_GROUP);
            if (groupOf(st, userId) != null) return Reply.error(IN_A_GROUP);
            if (pending(st, groupId, userId) == null) {
                JsonObject r = new JsonObject();
                r.addProperty("applyId", ++st.lastId);
                r.addProperty("groupId", groupId);
                r.addProperty("userId", userId);
                r.addProperty("applyDesc", "");
                r.addProperty("applyTime", System.currentTimeMillis());
                r.addProperty("status", 0);
                st.requests.add(r);
            }
            return Reply.ok();
        }
    }

    /**
     * Makes a group (groupId 0) with the user as its owner, or changes the user's own group (its
     * owner only): name, desc, portrait, label ("1,2") and the flag (mark).
     */
    static JsonObject save(ApiCall call, Store store) {
        long userId = call.userId();
        synchronized (store) {
            State st = state(store);
            if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            long groupId = call.num("groupId", 0);
            JsonObject g;
            if (groupId > 0) {
                g = st.groups.get(groupId);
                if (g == null) return Reply.error(NO_SUCH_GROUP);
                if (identity(g, userId) != 2) return Reply.error(NOT_ALLOWED);
            } else {
                if (groupOf(st, userId) != null) return Reply.error(IN_A_GROUP);
                if (call.str("name", "").trim().isEmpty()) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
                g = new JsonObject();
                g.addProperty("id", ++st.lastId);
                g.addProperty("owner", userId);
                setIds(g, "admins", new ArrayList<>());
                List<Long> members = new ArrayList<>();
                members.add(userId);
                setIds(g, "members", members);
                long now = System.currentTimeMillis();
                g.addProperty("createTime", now);
                JsonObject joined = new JsonObject();
                joined.addProperty(String.valueOf(userId), now);
                g.add("joined", joined);
                g.addProperty("prestige", 0);
                g.addProperty("active", 0);
                st.groups.put(num(g, "id", 0), g);
            }
            for (String key : new String[]{"name", "desc", "portrait"}) {
                if (call.has(key)) g.addProperty(key, call.str(key, ""));
            }
            if (call.has("mark")) {
                g.addProperty("bigMark", call.str("mark", ""));
                g.addProperty("smallMark", call.str("mark", ""));
            }
            if (call.has("label")) setIds(g, "labels", idList(call, "label"));
            return Reply.ok();
        }
    }

    /** The requests to join the group that the user leads or helps lead, newest first. */
    static JsonObject applies(ApiCall call, Store store) {
        synchronized (store) {
            State st = state(store);
            JsonObject g = groupOf(st, call.userId());
            if (g == null || identity(g, call.userId()) < 1) return Reply.error(NOT_ALLOWED);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : st.requests) {
                if (num(r, "groupId", 0) != num(g, "id", 0)) continue;
                JsonObject user = store.user(num(r, "userId", 0));
                JsonObject o = new JsonObject();
                o.add("applyId", r.get("applyId"));
                o.add("applyUserId", r.get("userId"));
                o.addProperty("applyDesc", str(r, "applyDesc"));
                o.addProperty("applyTime", num(r, "applyTime", 0));
                o.addProperty("status", num(r, "status", 0));
                o.addProperty("nickname", str(user, "nickname"));
                o.addProperty("gender", num(user, "gender", 0));
                o.addProperty("smallPortrait", str(user, "portrait"));
                if (r.has("operatorId")) {
                    JsonObject operator = store.user(num(r, "operatorId", 0));
                    o.add("operatorId", r.get("operatorId"));
                    o.addProperty("operatorPortrait", str(operator, "portrait"));
                    o.addProperty("operatorGender", num(operator, "gender", 0));
                }
                list.add(o);
            }
            list.sort(Comparator.comparingLong((JsonObject r) -> num(r, "applyTime", 0)).reversed());
            JsonObject o = Reply.ok();
            o.addProperty("portraitPrefix", "");
            o.add("applyList", Reply.array(page(list, call.num("pageIndex", 0), call.num("pageCount", 20))));
            return o;
        }
    }

    /**
     * Accepts (operate 1) or rejects (0) a request: status 1 or 2, with the one who did it. A
     * request handled already gets failReason 2, one whose user joined a group meanwhile 1.
     */
    static JsonObject dealApply(ApiCall call, Store store) {
        long userId = call.userId();
        synchronized (store) {
            State st = state(store);
            JsonObject r = null;
            for (JsonObject request : st.requests) {
                if (num(request, "applyId", 0) == call.num("applyId", 0)) r = request;
            }
            if (r == null) return Reply.error(NO_SUCH_GROUP);
            JsonObject g = st.groups.get(num(r, "groupId", 0));
            if (g == null || identity(g, userId) < 1) return Reply.error(NOT_ALLOWED);
            JsonObject o = Reply.ok();
            long applicant = num(r, "userId", 0);
            if (num(r, "status", 0) != 0) {
                o.addProperty("failReason", 2);
            } else if (call.num("operate", 0) == 1 && groupOf(st, applicant) != null) {
                o.addProperty("failReason", 1);
            } else {
                boolean accept = call.num("operate", 0) == 1;
                r.addProperty("status", accept ? 1 : 2);
                r.addProperty("operatorId", userId);
                if (accept) {
                    List<Long> members = ids(g, "members");
                    members.add(applicant);
                    setIds(g, "members", members);
                    g.getAsJsonObject("joined").addProperty(String.valueOf(applicant), System.currentTimeMillis());
                }
            }
            JsonObject operator = store.user(num(r, "operatorId", userId));
            o.addProperty("status", num(r, "status", 0));
            o.addProperty("operatorId", num(r, "operatorId", userId));
            o.addProperty("operatorPortrait", str(operator, "portrait"));
            o.addProperty("operatorGender", num(operator, "gender", 0));
            return o;
        }
    }

    /**
     * A page (pageIndex from 0, pageCount) of the group's members (groupId, or the user's own
     * group); the first page also carries the admins, who are not in the member pages.
     */
    static JsonObject members(ApiCall call, Store store) {
        synchronized (store) {
            State st = state(store);
            long groupId = call.num("groupId", 0);
            JsonObject g = groupId > 0 ? st.groups.get(groupId) : groupOf(st, call.userId());
            if (g == null) return Reply.error(NO_SUCH_GROUP);
            List<Long> admins = ids(g, "admins");
            List<JsonObject> members = new ArrayList<>();
            for (long id : ids(g, "members")) {
                if (!admins.contains(id)) members.add(member(store, g, id));
            }
            long index = call.num("pageIndex", 0);
            JsonObject o = Reply.ok();
            o.addProperty("portraitPrefix", "");
            o.addProperty("count", ids(g, "members").size());
            o.addProperty("managerMaxCount", MAX_ADMINS);
            o.addProperty("memberMaxCount", MAX_MEMBERS);
            o.add("memberList", Reply.array(page(members, index, call.num("pageCount", 10))));
            if (index == 0) {
                List<JsonObject> managers = new ArrayList<>();
                for (long id : admins) managers.add(member(store, g, id));
                o.add("managerList", Reply.array(managers));
            }
            return o;
        }
    }

    /** The owner's group, or null with the ErrTag in error[0]. */
    private static JsonObject ownGroup(State st, long userId, int leastIdentity, long[] error) {
        JsonObject g = groupOf(st, userId);
        if (g == null) {
            error[0] = NO_SUCH_GROUP;
        } else if (identity(g, userId) < leastIdentity) {
            error[0] = NOT_ALLOWED;
            return null;
        }
        return g;
    }

    /** Makes members (assignUserIds) admins, up to the group's admin places. */
    static JsonObject addAdmins(ApiCall call, Store store) {
        synchronized (store) {
            long[] error = new long[1];
            JsonObject g = ownGroup(state(store), call.userId(), 2, error);
            if (g == null) return Reply.error(error[0]);
            List<Long> admins = ids(g, "admins");
            List<Long> members = ids(g, "members");
            for (long id : idList(call, "assignUserIds")) {
                if (!members.contains(id) || identity(g, id) != 0) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
                admins.add(id);
            }
            if (admins.size() > MAX_ADMINS) return Reply.error(NOT_ALLOWED);
            setIds(g, "admins", admins);
            return Reply.ok();
        }
    }

    static JsonObject removeAdmin(ApiCall call, Store store) {
        synchronized (store) {
            long[] error = new long[1];
            JsonObject g = ownGroup(state(store), call.userId(), 2, error);
            if (g == null) return Reply.error(error[0]);
            List<Long> admins = ids(g, "admins");
            if (!admins.removeAll(idList(call, "assignUserIds"))) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            setIds(g, "admins", admins);
            return Reply.ok();
        }
    }

    /** Takes members out of the group: the owner any but himself, an admin only plain members. */
    static JsonObject deleteMembers(ApiCall call, Store store) {
        long userId = call.userId();
        synchronized (store) {
            long[] error = new long[1];
            JsonObject g = ownGroup(state(store), userId, 1, error);
            if (g == null) return Reply.error(error[0]);
            List<Long> targets = idList(call, "assignUserIds");
            for (long id : targets) {
                int identity = identity(g, id);
                if (identity < 0 || identity >= identity(g, userId)) return Reply.error(NOT_ALLOWED);
            }
            List<Long> members = ids(g, "members");
            List<Long> admins = ids(g, "admins");
            members.removeAll(targets);
            admins.removeAll(targets);
            setIds(g, "members", members);
            setIds(g, "admins", admins);
            return Reply.ok();
        }
    }

    /** Hands the group to another member (assignUserId); the owner becomes a plain member. */
    static JsonObject transferOwner(ApiCall call, Store store) {
        long target = call.num("assignUserId", 0);
        synchronized (store) {
            long[] error = new long[1];
            JsonObject g = ownGroup(state(store), call.userId(), 2, error);
            if (g == null) return Reply.error(error[0]);
            if (identity(g, target) < 0 || target == call.userId()) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            List<Long> admins = ids(g, "admins");
            admins.remove(target);
            setIds(g, "admins", admins);
            g.addProperty("owner", target);
            return Reply.ok();
        }
    }

    /** Leaves the group; its owner may not (the owner disbands it). */
    static JsonObject quit(ApiCall call, Store store) {
        long userId = call.userId();
        synchronized (store) {
            JsonObject g = groupOf(state(store), userId);
            if (g == null) return Reply.error(NO_SUCH_GROUP);
            if (identity(g, userId) == 2) return Reply.error(NOT_ALLOWED);
            List<Long> members = ids(g, "members");
            List<Long> admins = ids(g, "admins");
            members.remove(userId);
            admins.remove(userId);
            setIds(g, "members", members);
            setIds(g, "admins", admins);
            return Reply.ok();
        }
    }

    static JsonObject disband(ApiCall call, Store store) {
        synchronized (store) {
            State st = state(store);
            long[] error = new long[1];
            JsonObject g = ownGroup(st, call.userId(), 2, error);
            if (g == null) return Reply.error(error[0]);
            st.groups.remove(num(g, "id", 0));
            st.requests.removeIf(r -> num(r, "groupId", 0) == num(g, "id", 0));
            return Reply.ok();
        }
    }

    /** Invites a user (assignUserId) to a group (groupId) that the inviter is in. */
    static JsonObject invite(ApiCall call, Store store) {
        synchronized (store) {
            State st = state(store);
            JsonObject g = st.groups.get(call.num("groupId", 0));
            if (g == null) return Reply.error(NO_SUCH_GROUP);
            if (identity(g, call.userId()) < 0) return Reply.error(NOT_ALLOWED);
            long target = call.num("assignUserId", 0);
            if (store.user(target) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            JsonObject o = new JsonObject();
            o.addProperty("groupId", num(g, "id", 0));
            o.addProperty("from", call.userId());
            o.addProperty("to", target);
            st.invites.add(o);
            return Reply.ok();
        }
    }

    /** The group's news, newest first, each with its author as the news parsers read it. */
    private static List<JsonObject> newsOf(Store store, JsonObject g) {
        List<JsonObject> news = list(g, "news");
        for (JsonObject n : news) {
            JsonObject user = store.user(num(n, "userId", 0));
            n.addProperty("nickname", str(user, "nickname"));
            n.addProperty("gender", num(user, "gender", 0));
            n.addProperty("portrait_path_128", str(user, "portrait"));
        }
        news.sort(Comparator.comparingLong((JsonObject n) -> num(n, "publishedTime", 0)).reversed());
        return news;
    }

    /** The pictures of the group's newest news (pageCount of them). */
    static JsonObject newsPreview(ApiCall call, Store store) {
        synchronized (store) {
            JsonObject g = state(store).groups.get(call.num("groupId", 0));
            if (g == null) return Reply.error(NO_SUCH_GROUP);
            List<JsonObject> preview = new ArrayList<>();
            for (JsonObject n : newsOf(store, g)) {
                if (str(n, "picture").isEmpty()) continue;
                JsonObject p = new JsonObject();
                p.addProperty("url", str(n, "picture"));
                p.addProperty("type", 1);
                preview.add(p);
            }
            JsonObject o = Reply.ok();
            o.addProperty("pathPrefix", "");
            o.addProperty("videoPathPrefix", "");
            o.addProperty("count", preview.size());
            o.add("previewNewsList", Reply.array(page(preview, 0, call.num("pageCount", 10))));
            return o;
        }
    }

    /** A page (pageIndex, pageCount) of the group's news. */
    static JsonObject news(ApiCall call, Store store) {
        synchronized (store) {
            JsonObject g = state(store).groups.get(call.num("groupId", 0));
            if (g == null) return Reply.error(NO_SUCH_GROUP);
            List<JsonObject> all = newsOf(store, g);
            long index = call.num("pageIndex", 0);
            long count = call.num("pageCount", 10);
            JsonObject o = Reply.ok();
            o.add("newsList", Reply.array(page(all, index, count)));
            o.addProperty("isLastPage", (index + 1) * count >= all.size());
            return o;
        }
    }

    private static JsonObject rankItem(Store store, State st, JsonObject g) {
        JsonObject o = info(store, st, g, 0);
        o.addProperty("prestige", String.valueOf(num(g, "prestige", 0)));
        o.addProperty("rank", rankOf(st, g));
        return o;
    }

    /** A page of the groups by prestige, with the seed's previous first ("previousFirst") when it has one. */
    static JsonObject groupRank(ApiCall call, Store store) {
        synchronized (store) {
            State st = state(store);
            List<JsonObject> ranks = new ArrayList<>();
            for (JsonObject g : byPrestige(st)) ranks.add(rankItem(store, st, g));
            JsonObject o = Reply.ok();
            o.add("groupRank", Reply.array(page(ranks, call.num("pageIndex", 0), call.num("pageCount", 20))));
            if (seed(store).has("previousFirst")) o.add("previousFirst", seed(store).get("previousFirst"));
            return o;
        }
    }

    /** The prestige of the group that a user (userId) is in; no name when there is none. */
    static JsonObject prestige(ApiCall call, Store store) {
        synchronized (store) {
            State st = state(store);
            JsonObject g = groupOf(st, call.userId());
            JsonObject o = Reply.ok();
            if (g != null) {
                JsonObject info = info(store, st, g, call.userId());
                for (String key : new String[]{"id", "name", "bigMark", "smallMark", "smallPortrait", "memberNum", "labelList"}) {
                    o.add(key, info.get(key));
                }
                o.addProperty("prestige", num(g, "prestige", 0));
                o.addProperty("rank", rankOf(st, g));
            }
            return o;
        }
    }

    static JsonObject banners(ApiCall call, Store store) {
        JsonObject o = Reply.ok();
        o.add("bannerList", Reply.array(list(seed(store), "banners")));
        return o;
    }

    private static long endOfDay() {
        long day = 24L * 3600 * 1000;
        return (System.currentTimeMillis() / day + 1) * day;
    }

    /**
     * The group tasks of the day: 2 once the reward is taken, else 0 (to do). A user in no group
     * gets them too: the app asks for them for every user and greys them for one in no group.
     */
    static JsonObject tasks(ApiCall call, Store store) {
        synchronized (store) {
            State st = state(store);
            List<JsonObject> tasks = new ArrayList<>();
            for (JsonObject t : list(seed(store), "tasks")) {
                t.addProperty("status", st.claimed.contains(call.userId() + ":" + num(t, "id", 0)) ? 2 : 0);
                t.remove("reward");
                tasks.add(t);
            }
            JsonObject o = Reply.ok();
            o.addProperty("endTime", endOfDay());
            o.add("taskInfo", Reply.array(tasks));
            return o;
        }
    }

    /** Takes a task's reward (taskId) once: it adds to the user's contribution and the group's prestige. */
    static JsonObject claim(ApiCall call, Store store) {
        long userId = call.userId();
        long taskId = call.num("taskId", 0);
        synchronized (store) {
            State st = state(store);
            JsonObject g = groupOf(st, userId);
            if (g == null) return Reply.error(NO_SUCH_GROUP);
            JsonObject task = null;
            for (JsonObject t : list(seed(store), "tasks")) {
                if (num(t, "id", 0) == taskId) task = t;
            }
            if (task == null || !st.claimed.add(userId + ":" + taskId)) return Reply.error(NOT_ALLOWED);
            long reward = num(task, "reward", 0);
            st.contribution.merge(userId, reward, Long::sum);
            g.addProperty("prestige", num(g, "prestige", 0) + reward);
            JsonObject o = Reply.ok();
            o.addProperty("rewardValue", reward);
            return o;
        }
    }

    /** The members of the user's group by contribution (pageIndex, pageCount); none for a user in no group. */
    static JsonObject contributionRank(ApiCall call, Store store) {
        synchronized (store) {
            State st = state(store);
            JsonObject g = groupOf(st, call.userId());
            List<JsonObject> ranks = new ArrayList<>();
            for (long id : g == null ? new ArrayList<Long>() : ids(g, "members")) {
                JsonObject m = member(store, g, id);
                m.addProperty("contribution", st.contribution.getOrDefault(id, 0L));
                ranks.add(m);
            }
            ranks.sort(Comparator.comparingLong((JsonObject m) -> num(m, "contribution", 0)).reversed());
            JsonObject o = Reply.ok();
            o.addProperty("portraitPrefix", "");
            o.addProperty("endTime", endOfDay());
            o.add("rankInfo", Reply.array(page(ranks, call.num("pageIndex", 0), call.num("pageCount", 20))));
            return o;
        }
    }

    /** The user's place and contribution in the group. */
    static JsonObject myContribution(ApiCall call, Store store) {
        long userId = call.userId();
        synchronized (store) {
            State st = state(store);
            JsonObject g = groupOf(st, userId);
            if (g == null) return Reply.error(NO_SUCH_GROUP);
            long mine = st.contribution.getOrDefault(userId, 0L);
            int rank = 1;
            for (long id : ids(g, "members")) {
                if (st.contribution.getOrDefault(id, 0L) > mine) rank++;
            }
            JsonObject o = Reply.ok();
            o.addProperty("rank", rank);
            o.addProperty("active", mine > 0 ? 1 : 0);
            o.addProperty("contribution", String.valueOf(mine));
            return o;
        }
    }
}
