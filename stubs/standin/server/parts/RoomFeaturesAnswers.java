package standin.server.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import standin.server.ApiCall;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers for the requests of part
 * room-features: the level-up cards a user has not seen yet (UpgradeLevelManager).
 */
public class RoomFeaturesAnswers implements Routes.Answers {

    /** The rich level up to which each user of a store has been given a card. */
    private static final Map<Store, Map<Long, Integer>> CARDS_GIVEN = new WeakHashMap<>();

    @Override
    public void register(Routes routes) {
        // ApiRequests.fetchUserAuth (KkApiClient.getUnViewedUpgradeCard, UnViewedUpgradeCard).
        routes.func(51010905, RoomFeaturesAnswers::unviewedUpgradeCards);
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
