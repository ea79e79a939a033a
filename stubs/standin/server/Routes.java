package standin.server;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's servers (not the real service): which answer serves which request.
 * Each part of the app registers the answers its own jobs need in a class of its own,
 * standin.server.parts.&lt;Part&gt;Answers (the part's name in camel case: kk-sns gives KkSnsAnswers,
 * room-data gives RoomDataAnswers), which implements {@link Answers}; {@link #load} finds it by
 * that name, so a part adds its file and touches no other. A number or path registered twice is
 * an error, so two parts never answer the same request differently.
 */
public final class Routes {

    /** The parts of the app (shared/parts.tsv), in the order their answers are loaded. */
    static final String[] PARTS = {"kk-core", "kk-data", "kk-sns", "kk-room", "push", "pay", "start",
            "home", "profile", "settings", "im", "feed", "room-overlay", "room-pop", "room-core",
            "room-data", "room-features", "push-room"};

    /** Answers one HTTP request: the JSON object the app's parser reads, or null for "not served". */
    public interface Api {
        JsonObject answer(ApiCall call, Store store);
    }

    /** Answers one message sent on the room socket (see {@link RoomSocket}). */
    public interface Socket {
        void answer(RoomSocket.Client from, JsonObject message, RoomSocket socket, Store store);
    }

    /** What a part's answer class implements. */
    public interface Answers {
        void register(Routes routes);
    }

    final Map<Integer, Api> funcs = new LinkedHashMap<>();
    final Map<String, Api> paths = new LinkedHashMap<>();
    final Map<Integer, Socket> sockets = new LinkedHashMap<>();
    final Map<Object, String> owners = new LinkedHashMap<>();
    private String loading = "?";

    /** Answers the requests whose command carries this FuncTag. */
    public Routes func(int funcTag, Api answer) {
        claim("FuncTag " + funcTag);
        funcs.put(funcTag, answer);
        return this;
    }

    /** Answers the requests to this path that carry no FuncTag (e.g. "/" with roomId). */
    public Routes path(String path, Api answer) {
        claim("path " + path);
        paths.put(path, answer);
        return this;
    }

    /** Answers the room socket messages with this MsgTag. */
    public Routes socket(int msgTag, Socket answer) {
        claim("MsgTag " + msgTag);
        sockets.put(msgTag, answer);
        return this;
    }

    private void claim(String key) {
        String before = owners.put(key, loading);
        if (before != null) {
            throw new IllegalStateException(key + " is answered by both " + before + " and " + loading);
        }
    }

    static String className(String part) {
        StringBuilder name = new StringBuilder("standin.server.parts.");
        for (String word : part.split("-")) {
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.append("Answers").toString();
    }

    /** Loads the answers of every part that has written its class. */
    public static Routes load() {
        Routes routes = new Routes();
        for (String part : PARTS) {
            Class<?> type;
            try {
                type = Class.forName(className(part));
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                routes.loading = part;
                ((Answers) type.getDeclaredConstructor().newInstance()).register(routes);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("answers of part " + part + ": " + e, e);
            }
        }
        routes.loading = "?";
        return routes;
    }
}
