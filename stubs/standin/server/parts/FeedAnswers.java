package standin.server.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import standin.server.ApiCall;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers for the requests of part
 * feed. Moments are the users' "newsList" (newsId, content, publishedTime, topic, praiseNum);
 * the rest comes from the seed's "feed": hot topics, the messages of the message boxes ("to" the
 * user, or 0 for everyone; msgType 3 comments, 9 likes, 10 system, 6 notices), the gold tasks
 * (rank the gold they give, priority 0 to do, 1 to claim, 2 claimed) with the daily check-in
 * (task 10000027; "checkIn" lists the gold of each day of a week), the props that gold buys,
 * the treasure rewards (a reward's "joined" users, its "winnerId" once drawn) and each user's
 * earnings by day (with the day's income records and lives). A user's gold is the seed user's
 * "gold". What a request changes (read times, claims, joins, exchanges) is kept here
 * per store, and the next request reads it.
 */
public class FeedAnswers implements Routes.Answers {

    /** NewsListRequest (NewsDetailParser2 for a topic, else NewsListParser): moments from start. */
    static final int NEWS_LIST = 20006010;
    /** QueryCommentsTask (NewsListParser): the moments under a topic, by name; sort 0 most liked, 1 newest. */
    static final int TOPIC_COMMENTS = 20006014;
    /** HotTopicListRequest (TopicListParser). */
    static final int HOT_TOPICS = 20006015;
    /** MessageBoxReq and HttpManager.getUserMessageBoxDetailed (MessageBoxParser, RoomMessageListParser). */
    static final int MESSAGE_BOX = 10006104;
    /** LastReadTimeReq (LastReadTimeParser). */
    static final int LAST_READ_TIME = 10006105;
    /** GetTaskListReq, GetGoldCoinReq, ClaimTaskRewardReq (TaskCheckInBaseParser, GoldCoinParser, TaskCheckInParser). */
    static final int TASK_LIST = 51010301;
    static final int GOLD_COIN = 51030106;
    static final int CLAIM_TASK = 51010303;
    /** GetPropListReq (BeanParser of PerBean) and ExchangePropReq (GoldCoinParser2): props bought with gold. */
    static final int PROP_LIST = 51030108;
    static final int PROP_EXCHANGE = 51030109;
    /** ErrTag of ExchangePropReq for a user whose gold does not cover the prop. */
    static final long NOT_ENOUGH_GOLD = 5103010901L;
    /** The daily check-in, a task of its own. */
    static final long CHECK_IN = 10000027L;
    /** ErrTag of ClaimTaskRewardReq for a task that can not be claimed (the app reloads its tasks). */
    static final long TASK_NOT_CLAIMABLE = 5101030304L;
    /** EarningsRequest, IncomeListRequest, UserInfoParser (ProfitListParser, kbiIncomeList, RecordListParser). */
    static final int EARNINGS = 51010207;
    static final int INCOMES = 51010208;
    static final int LIVES = 51010210;
    /** ExchangeRequest of CashOutActivity (ExchangeParser). */
    static final int EXCHANGE = 10005070;
    /** ErrTag of ExchangeRequest for more diamonds than the user holds. */
    static final long NOT_ENOUGH_KBI = 10005099L;
    /** The treasure requests (RewardListRequest ... RewardStatusRequest). */
    static final int REWARD_LIST = 51050701;
    static final int WIN_LIST = 51050702;
    static final int REWARD_INFO = 51050703;
    static final int REWARD_CLAIM = 51050704;
    static final int REWARD_ORDER = 51050705;
    static final int REWARD_SHARED = 51050706;
    /** ErrTags of the treasure: not enough coins, an order that paid nothing (top up first), no share yet. */
    static final long REWARD_NO_COINS = 5105070401L;
    static final long REWARD_TOP_UP = 5105070501L;
    static final long REWARD_NOT_SHARED = 5105070601L;

    /** Per store: the read time of each user's boxes, claimed tasks, gold, reward joins. */
    private static final Map<Store, State> STATES = new WeakHashMap<>();

    private static class State {
        final Map<String, Long> readTimes = new HashMap<>();
        final Map<Long, Set<Long>> claimed = new HashMap<>();
        final Map<Long, Long> gold = new HashMap<>();
        /** Users who checked in today, and the days each has checked in a row. */
        final Set<Long> checkedToday = new HashSet<>();
        final Map<Long, Long> checkedDays = new HashMap<>();
        /** Reward id to the users who joined it (2) or wait for their wallet payment (1). */
        final Map<Long, Map<Long, Integer>> joins = new HashMap<>();
    }

    @Override
    public void register(Routes routes) {
        routes.func(NEWS_LIST, FeedAnswers::newsList);
        routes.func(TOPIC_COMMENTS, FeedAnswers::topicComments);
        routes.func(HOT_TOPICS, FeedAnswers::hotTopics);
        routes.func(MESSAGE_BOX, FeedAnswers::messageBox);
        routes.func(LAST_READ_TIME, FeedAnswers::lastReadTime);
        routes.func(TASK_LIST, FeedAnswers::taskList);
        routes.func(GOLD_COIN, FeedAnswers::goldCoin);
        routes.func(CLAIM_TASK, FeedAnswers::claimTask);
        routes.func(PROP_LIST, FeedAnswers::propList);
        routes.func(PROP_EXCHANGE, FeedAnswers::exchangeProp);
        routes.func(EARNINGS, FeedAnswers::earnings);
        routes.func(INCOMES, FeedAnswers::incomes);
        routes.func(LIVES, FeedAnswers::lives);
        routes.func(EXCHANGE, FeedAnswers::exchange);
        routes.func(REWARD_LIST, FeedAnswers::rewardList);
        routes.func(WIN_LIST, FeedAnswers::winList);
        routes.func(REWARD_INFO, FeedAnswers::rewardInfo);
        routes.func(REWARD_CLAIM, FeedAnswers::claimReward);
        routes.func(REWARD_ORDER, FeedAnswers::rewardOrder);
        routes.func(REWARD_SHARED, FeedAnswers::rewardShared);
    }

    private static State state(Store store) {
        return STATES.computeIfAbsent(store, s -> new State());
    }

    private static JsonObject feed(Store store) {
        return store.seed.has("feed") ? store.seed.getAsJsonObject("feed") : new JsonObject();
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static long num(JsonObject o, String key, long def) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : def;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Adds what the parsers read of a user (name, gender, portrait) under their keys. */
    private static void addUser(JsonObject to, JsonObject user) {
        if (user == null) return;
        to.add("userId", user.get("userId"));
        to.addProperty("nickname", str(user, "nickname"));
        to.addProperty("gender", num(user, "gender", 0));
        to.addProperty("portrait_path_48", str(user, "portrait"));
        to.addProperty("portrait_path_128", str(user, "portrait"));
        to.addProperty("portrait_path", str(user, "portrait"));
    }

    /** Every moment of every user, with its author; call with the store locked. */
    private static List<JsonObject> allNews(Store store) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject user : store.users.values()) {
            for (JsonObject news : list(user, "newsList")) {
                JsonObject o = news.deepCopy();
                addUser(o, user);
                all.add(o);
            }
        }
        return all;
    }

    private static <T> List<T> page(List<T> all, long start, long count) {
        int from = (int) Math.max(0, Math.min(start, all.size()));
        int to = (int) Math.max(from, Math.min(all.size(), from + Math.max(0, count)));
        return new ArrayList<>(all.subList(from, to));
    }

    private static Comparator<JsonObject> newestFirst(String key) {
        return (a, b) -> Long.compare(num(b, key, 0), num(a, key, 0));
    }

    private static JsonObject topic(Store store, long topicId) {
        for (JsonObject t : list(feed(store), "topics")) {
            if (num(t, "topicId", 0) == topicId) return t;
        }
        return null;
    }

    private static List<JsonObject> newsOfTopic(Store store, String name) {
        List<JsonObject> news = new ArrayList<>();
        for (JsonObject n : allNews(store)) {
            if (name.equals(str(n, "topic"))) news.add(n);
        }
        return news;
    }

    /** A topic's page (its picture, introduction and moments), or when no topic is asked the newest moments. */
    static JsonObject newsList(ApiCall call, Store store) {
        synchronized (store) {
            long start = call.num("start", 0), count = call.num("count", 10);
            JsonObject o = Reply.ok();
            o.addProperty("pathPrefix", "");
            List<JsonObject> news;
            if (call.has("topicId")) {
                JsonObject topic = topic(store, call.num("topicId", 0));
                if (topic == null) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
                news = newsOfTopic(store, str(topic, "content"));
                o.addProperty("imageUrl", str(topic, "imageUrl"));
                o.addProperty("introduction", str(topic, "introduction"));
            } else {
                news = allNews(store);
            }
            news.sort(newestFirst("publishedTime"));
            o.addProperty("countTotal", news.size());
            o.add("newsList", Reply.array(page(news, start, count)));
            return o;
        }
    }

    /** The moments under a topic, by its name: the most liked first (sort 0) or the newest (1). */
    static JsonObject topicComments(ApiCall call, Store store) {
        synchronized (store) {
            List<JsonObject> news = newsOfTopic(store, call.str("topic", ""));
            news.sort(newestFirst(call.num("sort", 0) == 0 ? "praiseNum" : "publishedTime"));
            long lastTime = call.num("lastTime", 0);
            if (lastTime > 0) news.removeIf(n -> num(n, "publishedTime", 0) >= lastTime);
            JsonObject o = Reply.ok();
            o.addProperty("countTotal", news.size());
            o.add("newsList", Reply.array(page(news, 0, call.num("count", 10))));
            return o;
        }
    }

    /** The topics, the most discussed first, each with how many moments it has (countTotal). */
    static JsonObject hotTopics(ApiCall call, Store store) {
        synchronized (store) {
            List<JsonObject> topics = new ArrayList<>();
            for (JsonObject t : list(feed(store), "topics")) {
                JsonObject o = t.deepCopy();
                o.addProperty("countTotal", newsOfTopic(store, str(t, "content")).size());
                topics.add(o);
            }
            topics.sort(newestFirst("countTotal"));
            JsonObject o = Reply.ok();
            o.addProperty("pathPrefix", "");
            o.add("topicList", Reply.array(page(topics, call.num("start", 0), call.num("count", 20))));
            return o;
        }
    }

    /**
     * A page of one of the user's message boxes, newest first (pageNum from 1), with each sender's
     * name and portrait; messages newer than the box's last read time are new (isnew 1). The
     * answer carries that read time, and reading the box moves it to its newest message.
     */
    static JsonObject messageBox(ApiCall call, Store store) {
        long userId = call.userId();
        int msgType = (int) call.num("msgType", 0);
        synchronized (store) {
            if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            List<JsonObject> box = new ArrayList<>();
            for (JsonObject m : list(feed(store), "messages")) {
                long to = num(m, "to", 0);
                if (num(m, "msgType", 0) == msgType && (to == 0 || to == userId)) box.add(m);
            }
            box.sort(newestFirst("msgtime"));
            String key = userId + ":" + msgType;
            long readTime = state(store).readTimes.getOrDefault(key, 0L);
            long pageSize = Math.max(1, call.num("pageSize", 10));
            JsonArray array = new JsonArray();
            for (JsonObject m : page(box, (Math.max(1, call.num("pageNum", 1)) - 1) * pageSize, pageSize)) {
                JsonObject o = m.deepCopy();
                if (m.has("userId")) addUser(o, store.user(num(m, "userId", 0)));
                o.addProperty("newsid", num(m, "newsId", 0));
                o.addProperty("target", userId);
                o.addProperty("isnew", num(m, "msgtime", 0) > readTime ? 1 : 0);
                array.add(o);
            }
            JsonObject o = Reply.ok();
            o.addProperty("pathPrefix", "");
            o.addProperty("total", box.size());
            o.addProperty("lastReadTime", readTime);
            o.addProperty("startTime", box.isEmpty() ? 0 : num(box.get(0), "msgtime", 0));
            o.add("messageList", array);
            if (!box.isEmpty()) state(store).readTimes.put(key, Math.max(readTime, num(box.get(0), "msgtime", 0)));
            return o;
        }
    }

    static JsonObject lastReadTime(ApiCall call, Store store) {
        synchronized (store) {
            if (store.user(call.userId()) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            JsonObject o = Reply.ok();
            o.addProperty("lastReadTime", readTime(store, call.userId(), call.num("msgType", 0)));
            return o;
        }
    }

    /** When the user last read the box of that message type (0: never). */
    static long readTime(Store store, long userId, long msgType) {
        synchronized (store) {
            return state(store).readTimes.getOrDefault(userId + ":" + msgType, 0L);
        }
    }

    static long gold(Store store, long userId) {
        return state(store).gold.computeIfAbsent(userId, id -> num(store.user(id), "gold", 0));
    }

    /** The gold of the day the user checks in next (the week's days repeat). */
    private static long checkInGold(Store store, long userId) {
        JsonArray days = feed(store).has("checkIn") ? feed(store).getAsJsonArray("checkIn") : new JsonArray();
        long done = state(store).checkedDays.getOrDefault(userId, 0L);
        boolean today = state(store).checkedToday.contains(userId);
        return days.size() == 0 ? 0 : days.get((int) ((today ? done - 1 : done) % days.size())).getAsLong();
    }

    /**
     * The user's tasks, those claimed already at priority 2, with the check-in task (priority 1
     * until the user checked in today); call with the store locked.
     */
    private static JsonArray tasksOf(Store store, long userId) {
        Set<Long> claimed = state(store).claimed.getOrDefault(userId, new HashSet<>());
        JsonArray array = new JsonArray();
        for (JsonObject t : list(feed(store), "tasks")) {
            JsonObject o = t.deepCopy();
            if (claimed.contains(num(t, "sequenceId", 0))) o.addProperty("priority", 2);
            if (!o.has("count")) o.addProperty("count", 0);
            array.add(o);
        }
        JsonObject checkIn = new JsonObject();
        checkIn.addProperty("sequenceId", CHECK_IN);
        checkIn.addProperty("rank", checkInGold(store, userId));
        checkIn.addProperty("count", 0);
        checkIn.addProperty("priority", state(store).checkedToday.contains(userId) ? 2 : 1);
        array.add(checkIn);
        return array;
    }

    /** The tasks and the check-in week (checkinReward: day number to gold) as the task parsers read them. */
    private static JsonObject tasksAnswer(Store store, long userId) {
        JsonObject o = Reply.ok();
        o.addProperty("userTaskList", tasksOf(store, userId).toString());
        JsonArray rewards = new JsonArray();
        JsonArray days = feed(store).has("checkIn") ? feed(store).getAsJsonArray("checkIn") : new JsonArray();
        for (int i = 0; i < days.size(); i++) {
            JsonObject day = new JsonObject();
            day.add(String.valueOf(i + 1), days.get(i));
            rewards.add(day);
        }
        long done = state(store).checkedDays.getOrDefault(userId, 0L);
        JsonObject info = new JsonObject();
        info.addProperty("checkinReward", rewards.toString());
        info.addProperty("checkedDays", done);
        info.addProperty("indexDay", state(store).checkedToday.contains(userId) ? done : done + 1);
        o.addProperty("checkIn_10000027_info", info.toString());
        return o;
    }

    static JsonObject taskList(ApiCall call, Store store) {
        synchronized (store) {
            if (store.user(call.userId()) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            return tasksAnswer(store, call.userId());
        }
    }

    static JsonObject goldCoin(ApiCall call, Store store) {
        synchronized (store) {
            if (store.user(call.userId()) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            JsonObject o = Reply.ok();
            o.addProperty("goldCoin", gold(store, call.userId()));
            return o;
        }
    }

    /**
     * A finished task's gold (rank) goes to the user once, and checking in once a day adds a day
     * to the user's row; the answer holds the tasks and the gold after it.
     */
    static JsonObject claimTask(ApiCall call, Store store) {
        long userId = call.userId(), taskId = call.num("taskId", 0);
        synchronized (store) {
            if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            JsonObject task = null;
            for (JsonElement e : tasksOf(store, userId)) {
                if (num(e.getAsJsonObject(), "sequenceId", 0) == taskId) task = e.getAsJsonObject();
            }
            if (task == null || num(task, "priority", 0) != 1) return Reply.error(TASK_NOT_CLAIMABLE);
            if (taskId == CHECK_IN) {
                state(store).checkedToday.add(userId);
                state(store).checkedDays.merge(userId, 1L, Long::sum);
            } else {
                state(store).claimed.computeIfAbsent(userId, id -> new HashSet<>()).add(taskId);
            }
            state(store).gold.put(userId, gold(store, userId) + num(task, "rank", 0));
            JsonObject o = tasksAnswer(store, userId);
            o.addProperty("goldCoin", gold(store, userId));
            return o;
        }
    }

    /** The props that gold buys, countPerPage of them from pageIndex (from 1). */
    static JsonObject propList(ApiCall call, Store store) {
        synchronized (store) {
            JsonObject o = Reply.ok();
            o.add("propList", Reply.array(page(list(feed(store), "props"),
                    Math.max(1, call.num("pageIndex", 1)) - 1, call.num("countPerPage", 20))));
            return o;
        }
    }

    /** One prop bought with gold: its price (in gold) is taken and the prop goes to the user's stock. */
    static JsonObject exchangeProp(ApiCall call, Store store) {
        long userId = call.userId(), propId = call.num("propId", 0);
        synchronized (store) {
            if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            JsonObject prop = null;
            for (JsonObject p : list(feed(store), "props")) if (num(p, "propId", 0) == propId) prop = p;
            if (prop == null) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            long left = gold(store, userId) - num(prop, "price", 0);
            if (left < 0) return Reply.error(NOT_ENOUGH_GOLD);
            state(store).gold.put(userId, left);
            store.addCount(store.stock, userId, propId, 1);
            JsonObject o = Reply.ok();
            o.addProperty("goldCoin", String.valueOf(left));
            return o;
        }
    }

    private static List<JsonObject> days(Store store, long userId) {
        JsonObject earnings = feed(store).has("earnings") ? feed(store).getAsJsonObject("earnings") : null;
        return list(earnings, String.valueOf(userId));
    }

    /** The user's earnings by day, newest first, pageSize days of page pageIndex (from 1). */
    static JsonObject earnings(ApiCall call, Store store) {
        synchronized (store) {
            if (store.user(call.userId()) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            List<JsonObject> days = new ArrayList<>();
            for (JsonObject d : days(store, call.userId())) {
                JsonObject o = new JsonObject();
                o.addProperty("date", str(d, "date"));
                o.addProperty("income", num(d, "income", 0));
                o.addProperty("duration", num(d, "duration", 0));
                days.add(o);
            }
            days.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
            long size = Math.max(1, call.num("pageSize", 10));
            JsonObject o = Reply.ok();
            o.addProperty("count", days.size());
            o.add("profitList", Reply.array(page(days, (Math.max(1, call.num("pageIndex", 1)) - 1) * size, size)));
            return o;
        }
    }

    /** The user's records of one kind (incomes or lives) whose time key lies between startTime and endTime. */
    private static List<JsonObject> records(ApiCall call, Store store, String kind, String timeKey) {
        long start = call.num("startTime", 0), end = call.num("endTime", Long.MAX_VALUE);
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject d : days(store, call.userId())) {
            for (JsonObject r : list(d, kind)) {
                long t = num(r, timeKey, 0);
                if (t >= start && t <= end) records.add(r);
            }
        }
        records.sort(newestFirst(timeKey));
        return records;
    }

    /** Ten income records a page (pageIndex from 1). */
    static JsonObject incomes(ApiCall call, Store store) {
        synchronized (store) {
            if (store.user(call.userId()) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            JsonObject o = Reply.ok();
            o.add("kbiIncomeList", Reply.array(page(records(call, store, "incomes", "incomeTime"),
                    (Math.max(1, call.num("pageIndex", 1)) - 1) * 10, 10)));
            return o;
        }
    }

    /** Ten lives a page (pageIndex from 1), and the number of pages. */
    static JsonObject lives(ApiCall call, Store store) {
        synchronized (store) {
            if (store.user(call.userId()) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            List<JsonObject> lives = records(call, store, "lives", "startTime");
            JsonObject o = Reply.ok();
            o.addProperty("pageTotal", (lives.size() + 9) / 10);
            o.add("recordList", Reply.array(page(lives, (Math.max(1, call.num("pageIndex", 1)) - 1) * 10, 10)));
            return o;
        }
    }

    /**
     * Diamonds (kbi) exchanged for coins, exchangeCoins for each exchangeGems of the config (4 for
     * 10, as the balance page's rows offer them); the answer holds both balances after it.
     */
    static JsonObject exchange(ApiCall call, Store store) {
        long diamonds = call.num("kbi", 0);
        synchronized (store) {
            JsonObject user = store.user(call.userId());
            if (user == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            long kbi = num(user, "kbi", 0);
            if (diamonds <= 0) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            if (diamonds > kbi) return Reply.error(NOT_ENOUGH_KBI);
            long money = num(user, "money", 0) + diamonds * num(store.config, "exchangeCoins", 4) / num(store.config, "exchangeGems", 10);
            user.addProperty("kbi", kbi - diamonds);
            user.addProperty("money", money);
            JsonObject o = Reply.ok();
            o.addProperty("kbi", kbi - diamonds);
            o.addProperty("money", money);
            return o;
        }
    }

    private static JsonObject reward(Store store, long rewardId) {
        for (JsonObject r : list(feed(store), "rewards")) {
            if (num(r, "rewardId", 0) == rewardId) return r;
        }
        return null;
    }

    private static Map<Long, Integer> joinsOf(Store store, JsonObject reward) {
        return state(store).joins.computeIfAbsent(num(reward, "rewardId", 0), id -> {
            Map<Long, Integer> joins = new HashMap<>();
            for (JsonElement e : reward.has("joined") ? reward.getAsJsonArray("joined") : new JsonArray()) joins.put(e.getAsLong(), 2);
            return joins;
        });
    }

    /**
     * A reward as the user sees it: running (rewardState 0) until its endTime (seconds), then
     * drawn (1) with its winner; how many joined, and the user's own join state.
     */
    private static JsonObject rewardFor(Store store, JsonObject reward, long userId) {
        JsonObject o = reward.deepCopy();
        o.remove("joined");
        Map<Long, Integer> joins = joinsOf(store, reward);
        o.addProperty("joinCount", joins.size());
        o.addProperty("joinState", joins.getOrDefault(userId, 0));
        boolean drawn = num(reward, "endTime", 0) * 1000 <= System.currentTimeMillis();
        o.addProperty("rewardState", drawn ? 1 : 0);
        JsonObject winner = drawn ? store.user(num(reward, "winnerId", 0)) : null;
        if (winner != null) {
            o.add("winnerId", winner.get("userId"));
            o.addProperty("winnerName", str(winner, "nickname"));
            o.addProperty("gender", num(winner, "gender", 0));
            o.addProperty("userPortrait", str(winner, "portrait"));
        } else {
            o.remove("winnerId");
        }
        return o;
    }

    static JsonObject rewardList(ApiCall call, Store store) {
        synchronized (store) {
            List<JsonObject> rewards = new ArrayList<>();
            for (JsonObject r : list(feed(store), "rewards")) rewards.add(rewardFor(store, r, call.userId()));
            long size = Math.max(1, call.num("pageSize", 10));
            JsonObject o = Reply.ok();
            o.addProperty("count", rewards.size());
            o.add("rewardInfo", Reply.array(page(rewards, call.num("page", 0) * size, size)));
            return o;
        }
    }

    /** The drawn rewards' winners, at most count of them. */
    static JsonObject winList(ApiCall call, Store store) {
        synchronized (store) {
            List<JsonObject> wins = new ArrayList<>();
            for (JsonObject r : list(feed(store), "rewards")) {
                JsonObject shown = rewardFor(store, r, call.userId());
                if (!shown.has("winnerName")) continue;
                JsonObject win = new JsonObject();
                win.add("userId", shown.get("winnerId"));
                win.add("nickname", shown.get("winnerName"));
                win.add("gender", shown.get("gender"));
                win.add("userPortrait", shown.get("userPortrait"));
                win.add("rewardName", shown.get("rewardName"));
                wins.add(win);
            }
            JsonObject o = Reply.ok();
            o.add("winRewardInfo", Reply.array(page(wins, 0, call.num("count", 10))));
            return o;
        }
    }

    static JsonObject rewardInfo(ApiCall call, Store store) {
        synchronized (store) {
            JsonObject reward = reward(store, call.num("rewardId", 0));
            if (reward == null) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            JsonObject o = Reply.ok();
            o.add("rewardInfo", rewardFor(store, reward, call.userId()));
            return o;
        }
    }

    /**
     * The user joins a running reward: one paid in coins (type 1) costs its price from the user's
     * money, one paid by wallet (type 2) waits for the payment (join state 1). Others join through
     * a top-up order or a share.
     */
    static JsonObject claimReward(ApiCall call, Store store) {
        long userId = call.userId();
        synchronized (store) {
            JsonObject user = store.user(userId);
            JsonObject reward = reward(store, call.num("rewardId", 0));
            if (user == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            if (reward == null) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            JsonObject shown = rewardFor(store, reward, userId);
            if (num(shown, "rewardState", 0) != 0 || num(shown, "joinState", 0) != 0) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            long type = num(reward, "rewardType", 0);
            if (type == 1) {
                long money = num(user, "money", 0), price = num(reward, "rewardPrice", 0);
                if (money < price) return Reply.error(REWARD_NO_COINS);
                user.addProperty("money", money - price);
                joinsOf(store, reward).put(userId, 2);
            } else if (type == 2) {
                joinsOf(store, reward).put(userId, 1);
            } else {
                return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            }
            return Reply.ok();
        }
    }

    /** A top-up order that pays a join: the stand-in's payments never get paid, so it asks for a top-up. */
    static JsonObject rewardOrder(ApiCall call, Store store) {
        synchronized (store) {
            if (store.user(call.userId()) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            return Reply.error(REWARD_TOP_UP);
        }
    }

    /** A share-to-win reward (type 4) is joined once the user has shared; the room shares are the only ones recorded. */
    static JsonObject rewardShared(ApiCall call, Store store) {
        long userId = call.userId();
        synchronized (store) {
            JsonObject reward = reward(store, call.num("rewardId", 0));
            if (store.user(userId) == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            if (reward == null || num(reward, "rewardType", 0) != 4) return Reply.error(KkCoreAnswers.BAD_PARAMETER);
            boolean shared = false;
            for (JsonObject share : store.shares) shared |= num(share, "userId", -1) == userId;
            if (!shared) return Reply.error(REWARD_NOT_SHARED);
            joinsOf(store, reward).put(userId, 2);
            return Reply.ok();
        }
    }
}
