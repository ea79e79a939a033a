package standin.server.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.server.ApiCall;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers for the requests of part
 * room-pop and of the PK rank screen (GetPkRankReq, FuncTag 51011801, chosen here: the code names
 * none). The seed's "pkRank" holds the hosts' PK points ("anchors": userId, integral, gameDan,
 * time) and the supporters' PK spending ("rich": userId, consumeShowMoneyNum); a page lists them
 * ranked from the highest, with the seed users' names and portraits, and the asking user's own row
 * (ranking 0 when not listed). The guard list of a room (GuardInfoRequest, FuncTag 10003038) comes
 * from the seed's "roomGuards" (room id to its guards: userId and the guard's kind, level and
 * expiry), with the seed users' names, genders and portraits; a room has 32 guard seats.
 */
public class RoomPopAnswers implements Routes.Answers {

    static final int PK_RANK = 51011801;
    static final int TYPE_ANCHOR = 1;
    static final int GUARD_LIST = 10003038;
    static final int GUARD_SEATS = 32;

    @Override
    public void register(Routes routes) {
        routes.func(PK_RANK, RoomPopAnswers::pkRank);
        routes.func(GUARD_LIST, RoomPopAnswers::guardList);
    }

    static JsonObject guardList(ApiCall call, Store store) {
        synchronized (store) {
            JsonArray guards = new JsonArray();
            JsonObject seed = store.seed.has("roomGuards") ? store.seed.getAsJsonObject("roomGuards") : new JsonObject();
            String roomId = String.valueOf(call.num("roomId", 0));
            if (seed.has(roomId)) {
                for (JsonElement e : seed.getAsJsonArray(roomId)) {
                    JsonObject guard = e.getAsJsonObject();
                    long userId = guard.get("userId").getAsLong();
                    JsonObject user = store.user(userId);
                    JsonObject row = new JsonObject();
                    row.addProperty("userId", userId);
                    if (user != null) {
                        row.addProperty("nickName", user.get("nickname").getAsString());
                        row.addProperty("gender", user.has("gender") ? user.get("gender").getAsInt() : 0);
                        if (user.has("portrait")) row.add("portrait_path_128", user.get("portrait"));
                    }
                    JsonObject info = guard.deepCopy();
                    info.remove("userId");
                    row.add("guardInfo", info);
                    guards.add(row);
                }
            }
            JsonObject o = Reply.ok();
            o.addProperty("maxCount", GUARD_SEATS);
            o.add("userGuardList", guards);
            return o;
        }
    }

    static JsonObject pkRank(ApiCall call, Store store) {
        synchronized (store) {
            boolean anchors = call.num("rankType", TYPE_ANCHOR) == TYPE_ANCHOR;
            String scoreKey = anchors ? "integral" : "consumeShowMoneyNum";
            List<JsonObject> rows = new ArrayList<>();
            JsonObject seed = store.seed.has("pkRank") ? store.seed.getAsJsonObject("pkRank") : new JsonObject();
            if (seed.has(anchors ? "anchors" : "rich")) {
                for (JsonElement e : seed.getAsJsonArray(anchors ? "anchors" : "rich")) {
                    rows.add(e.getAsJsonObject().deepCopy());
                }
            }
            rows.sort(Comparator.comparingLong((JsonObject o) -> o.get(scoreKey).getAsLong()).reversed());
            JsonObject mine = null;
            for (int i = 0; i < rows.size(); i++) {
                JsonObject row = rows.get(i);
                row.addProperty("ranking", i + 1);
                withUser(row, store.user(row.get("userId").getAsLong()));
                if (row.get("userId").getAsLong() == call.userId()) mine = row;
            }
            JsonObject user = store.user(call.userId());
            if (mine == null && user != null) {
                mine = new JsonObject();
                mine.addProperty("userId", call.userId());
                mine.addProperty("ranking", 0);
                mine.addProperty(scoreKey, 0);
                withUser(mine, user);
            }
            int count = (int) Math.max(1, call.num("countPerPage", 10));
            int from = (int) Math.max(0, (call.num("pageIndex", 1) - 1) * count);
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(rows.size(), from + count); i++) page.add(rows.get(i));
            JsonObject o = Reply.ok();
            o.addProperty("pathPrefix", "");
            o.add("rankList", page);
            if (mine != null) o.add("myRank", mine);
            return o;
        }
    }

    private static void withUser(JsonObject row, JsonObject user) {
        if (user == null) return;
        row.addProperty("nickname", user.get("nickname").getAsString());
        if (user.has("portrait")) row.add("portrait", user.get("portrait"));
    }
}
