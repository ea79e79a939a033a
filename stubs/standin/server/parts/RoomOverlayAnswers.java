package standin.server.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;

import standin.server.ApiCall;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers for the requests of part
 * room-overlay: the float-screen effects of chat keywords (FlutterConfigReq, FuncTag 50001017,
 * chosen there: the code names none), from the seed's "flutter" list (keyword, the images'
 * paths under this server, startTime and endTime in ms, 0 for no end); the talent's daily task
 * (RoomInfoRequest of room/http, FuncTag 10003090, chosen there), from the gifts the actor got
 * today on the room socket.
 */
public class RoomOverlayAnswers implements Routes.Answers {

    static final int FLUTTER_CONFIG = 50001017;

    @Override
    public void register(Routes routes) {
        routes.func(FLUTTER_CONFIG, RoomOverlayAnswers::flutterConfig);
        routes.func(DAILY_TASK, RoomOverlayAnswers::dailyTask);
    }

    static final int DAILY_TASK = 10003090;
    /**
     * The day's income at which each of the five stars is reached, then the income of each red
     * envelope after the fifth, and how many there are (the stand-in's rule).
     */
    static final long[] STAR_INCOMES = {100, 500, 2000, 5000, 10000};
    static final long ENVELOPE_INCOME = 5000;
    static final int MAX_ENVELOPES = 3;

    /**
     * The daily task of the actor of "roomId" (ActorDailyTaskInfoBean): the stars reached by what the
     * actor got today, the income toward the next star, past the fifth the income toward the next
     * red envelope; done once the envelopes are all earned.
     */
    static JsonObject dailyTask(ApiCall call, Store store) {
        JsonObject room = KkSnsAnswers.roomOrOwn(store, call.num("roomId", 0));
        if (room == null) return Reply.error(KkSnsAnswers.NO_SUCH_ROOM);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long income = 0;
        for (long[] g : RoomFeaturesAnswers.giftsTo(store, room.get("actorId").getAsLong())) {
            if (g[2] >= day.getTimeInMillis()) income += g[1];
        }
        int stars = 0;
        while (stars < STAR_INCOMES.length && income >= STAR_INCOMES[stars]) stars++;
        JsonObject o = Reply.ok();
        o.addProperty("starLevel", stars);
        o.addProperty("currentIncome", income);
        if (stars < STAR_INCOMES.length) {
            o.addProperty("upgradeNeedIncome", STAR_INCOMES[stars]);
        } else {
            long extra = income - STAR_INCOMES[STAR_INCOMES.length - 1];
            long envelopes = Math.min(MAX_ENVELOPES, extra / ENVELOPE_INCOME);
            o.addProperty("additionalIncome", envelopes == MAX_ENVELOPES ? ENVELOPE_INCOME : extra % ENVELOPE_INCOME);
            o.addProperty("awardNeedIncome", ENVELOPE_INCOME);
            o.addProperty("currentRedEnvelopeCount", envelopes);
            o.addProperty("maxRedEnvelopeCount", MAX_ENVELOPES);
            o.addProperty("isFinish", envelopes == MAX_ENVELOPES ? 1 : 0);
        }
        return o;
    }

    /** EmoticonListParser reads "emoticonList": keyword, startTime, endTime and emoticonURL. */
    static JsonObject flutterConfig(ApiCall call, Store store) {
        JsonArray list = new JsonArray();
        synchronized (store) {
            if (store.seed.has("flutter")) {
                for (JsonElement e : store.seed.getAsJsonArray("flutter")) {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    JsonArray urls = new JsonArray();
                    for (JsonElement path : item.getAsJsonArray("emoticonURL")) {
                        urls.add(store.baseUrl + path.getAsString());
                    }
                    item.add("emoticonURL", urls);
                    list.add(item);
                }
            }
        }
        JsonObject o = Reply.ok();
        o.add("emoticonList", list);
        return o;
    }
}
