package standin.server.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.ApiCall;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers for the requests of part
 * room-overlay: the float-screen effects of chat keywords (FlutterConfigReq, FuncTag 50001017,
 * chosen there: the code names none), from the seed's "flutter" list (keyword, the images'
 * paths under this server, startTime and endTime in ms, 0 for no end).
 */
public class RoomOverlayAnswers implements Routes.Answers {

    static final int FLUTTER_CONFIG = 50001017;

    @Override
    public void register(Routes routes) {
        routes.func(FLUTTER_CONFIG, RoomOverlayAnswers::flutterConfig);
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
