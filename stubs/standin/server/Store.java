package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's servers (not the real service): the data the stand-in keeps in memory.
 * It is seeded at start from seed.json (users, friends, follows, rooms, gifts, stock) and changed by the
 * requests; what one request changes, the next one reads. Callers lock on the store while they
 * read or change it.
 */
public class Store {

    public final Map<Long, JsonObject> users = new LinkedHashMap<>();
    public final Map<Long, JsonObject> rooms = new LinkedHashMap<>();
    public final Map<Long, JsonObject> gifts = new LinkedHashMap<>();
    /** Friend pairs, kept as "small:large". */
    private final Set<String> friends = new HashSet<>();
    /** Follows, kept as "fan:star". */
    private final Set<String> follows = new HashSet<>();
    /** Settings of the service (e.g. minKbiCount), from the seed's "config". */
    public final JsonObject config = new JsonObject();
    /** The whole seed, for the parts' answers that read keys of their own. */
    public JsonObject seed = new JsonObject();
    /** Users who signed the talent agreement, who applied to sign, who agreed to the live agreement. */
    public final Set<Long> signedTalents = new HashSet<>();
    public final Set<Long> talentApplied = new HashSet<>();
    public final Set<Long> liveAgreed = new HashSet<>();
    /** Per room: the chat messages and gifts sent in it, oldest first. */
    public final Map<Long, List<JsonObject>> roomMessages = new LinkedHashMap<>();
    /** Shares of a room: each entry holds the sharer, the room and, when shared to friends, them ("to"). */
    public final List<JsonObject> shares = new ArrayList<>();
    /** The upload places handed out, by path, each with the user it was handed to. */
    public final Map<String, JsonObject> uploads = new LinkedHashMap<>();
    /** Uploaded resources by id, and the pictures confirmed. */
    public final Map<Long, JsonObject> resources = new LinkedHashMap<>();
    public final List<JsonObject> pictures = new ArrayList<>();
    /** Per user: the gifts received, and the gifts held in stock (the seed's "stock"), gift id to count. */
    public final Map<Long, Map<Long, Long>> receivedGifts = new LinkedHashMap<>();
    public final Map<Long, Map<Long, Long>> stock = new LinkedHashMap<>();
    /** Per room: its seats, made on first use. */
    public final Map<Long, List<JsonObject>> seats = new LinkedHashMap<>();
    private long lastId = 50000000L;
    /** The HTTP address (http://127.0.0.1:PORT) and the room socket's (ws://127.0.0.1:PORT/), set at start. */
    public volatile String baseUrl = "";
    public volatile String socketAddress = "";
    /** The room socket, set at start, for the HTTP answers that tell a room something. */
    public volatile RoomSocket socket;

    /**
     * Reads the seed: the file that the system property meshow.server.seed names, else
     * standin/server/seed.json on the class path, else stubs/standin/server/seed.json under the
     * working folder.
     */
    public static Store seeded() {
        try {
            String path = System.getProperty("meshow.server.seed");
            if (path != null && !path.isEmpty()) {
                return fromJson(read(Files.newInputStream(new File(path).toPath())));
            }
            InputStream in = Store.class.getResourceAsStream("seed.json");
            if (in == null) {
                in = Files.newInputStream(new File("stubs/standin/server/seed.json").toPath());
            }
            return fromJson(read(in));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in seed not readable: " + e, e);
        }
    }

    private static JsonObject read(InputStream in) throws Exception {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public static Store fromJson(JsonObject seed) {
        Store store = new Store();
        store.seed = seed;
        for (JsonElement e : array(seed, "users")) {
            JsonObject user = e.getAsJsonObject();
            store.users.put(user.get("userId").getAsLong(), user);
        }
        for (JsonElement e : array(seed, "rooms")) {
            JsonObject room = e.getAsJsonObject();
            store.rooms.put(room.get("roomId").getAsLong(), room);
        }
        for (JsonElement e : array(seed, "gifts")) {
            JsonObject gift = e.getAsJsonObject();
            store.gifts.put(gift.get("giftId").getAsLong(), gift);
        }
        for (JsonElement e : array(seed, "friends")) {
            JsonArray pair = e.getAsJsonArray();
            store.setFriends(pair.get(0).getAsLong(), pair.get(1).getAsLong(), true);
        }
        for (JsonElement e : array(seed, "follows")) {
            JsonArray pair = e.getAsJsonArray();
            store.setFollow(pair.get(0).getAsLong(), pair.get(1).getAsLong(), true);
        }
        if (seed.has("config")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("config").entrySet()) {
                store.config.add(e.getKey(), e.getValue());
            }
        }
        for (JsonElement e : array(seed, "signedTalents")) {
            store.signedTalents.add(e.getAsLong());
        }
        if (seed.has("stock")) {
            for (Map.Entry<String, JsonElement> user : seed.getAsJsonObject("stock").entrySet()) {
                for (Map.Entry<String, JsonElement> gift : user.getValue().getAsJsonObject().entrySet()) {
                    store.addCount(store.stock, Long.parseLong(user.getKey()), Long.parseLong(gift.getKey()),
                            gift.getValue().getAsLong());
                }
            }
        }
        return store;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** A new id for something the requests make (an upload, a resource, a picture). */
    public synchronized long nextId() {
        return ++lastId;
    }

    public synchronized JsonObject user(long userId) {
        return users.get(userId);
    }

    private static String pair(long a, long b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    public synchronized void setFriends(long a, long b, boolean on) {
        if (on) friends.add(pair(a, b));
        else friends.remove(pair(a, b));
    }

    public synchronized boolean areFriends(long a, long b) {
        return friends.contains(pair(a, b));
    }

    /** The user's friends, in the order of the users in the seed. */
    public synchronized List<JsonObject> friendsOf(long userId) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Long, JsonObject> e : users.entrySet()) {
            if (e.getKey() != userId && areFriends(userId, e.getKey())) list.add(e.getValue());
        }
        return list;
    }

    public synchronized void setFollow(long fan, long star, boolean on) {
        if (on) follows.add(fan + ":" + star);
        else follows.remove(fan + ":" + star);
    }

    public synchronized boolean follows(long fan, long star) {
        return follows.contains(fan + ":" + star);
    }

    public synchronized void addRoomMessage(long roomId, JsonObject message) {
        roomMessages.computeIfAbsent(roomId, k -> new ArrayList<>()).add(message);
    }

    public synchronized List<JsonObject> roomMessages(long roomId) {
        return new ArrayList<>(roomMessages.getOrDefault(roomId, new ArrayList<>()));
    }

    /** Adds to the count of the gift in the user's entry of the map (stock or receivedGifts); returns the new count. */
    public synchronized long addCount(Map<Long, Map<Long, Long>> counts, long userId, long giftId, long add) {
        Map<Long, Long> gifts = counts.computeIfAbsent(userId, k -> new LinkedHashMap<>());
        long count = gifts.getOrDefault(giftId, 0L) + add;
        gifts.put(giftId, count);
        return count;
    }

    public synchronized long count(Map<Long, Map<Long, Long>> counts, long userId, long giftId) {
        return counts.getOrDefault(userId, new LinkedHashMap<>()).getOrDefault(giftId, 0L);
    }
}
