package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's servers (not the real service): one HTTP request as the answers read it.
 * The app sends its command as URL-encoded JSON in the query ("parameter=" or "params=", with the
 * function number in "FuncTag", a number or a string); other requests carry plain query fields,
 * which are read into the same object.
 */
public class ApiCall {

    public final String method;
    public final String path;
    public final Map<String, String> query;
    /** The command: the JSON of "parameter" or "params", else the plain query fields. */
    public final JsonObject params;
    public final String body;
    /** The address the request was sent to (http://127.0.0.1:PORT), for answers that name addresses on it. */
    public final String base;

    public ApiCall(String method, String base, String path, String rawQuery, String body) {
        this.method = method;
        this.base = base;
        this.path = path == null || path.isEmpty() ? "/" : path;
        this.query = parseQuery(rawQuery);
        this.body = body == null ? "" : body;
        this.params = command(query);
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> map = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return map;
        for (String part : rawQuery.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static JsonObject command(Map<String, String> query) {
        for (String key : new String[]{"parameter", "params"}) {
            String text = query.get(key);
            if (text != null && text.trim().startsWith("{")) {
                try {
                    return JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException ignored) {
                    // not JSON: read as plain fields below
                }
            }
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : query.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    /** The function number, or 0 when the request carries none. */
    public int funcTag() {
        return (int) num("FuncTag", 0);
    }

    public boolean has(String key) {
        JsonElement e = params.get(key);
        return e != null && !e.isJsonNull();
    }

    public long num(String key, long def) {
        JsonElement e = params.get(key);
        if (e == null || e.isJsonNull()) return def;
        try {
            return e.getAsLong();
        } catch (RuntimeException ex) {
            try {
                return Long.parseLong(e.getAsString().trim());
            } catch (RuntimeException ex2) {
                return def;
            }
        }
    }

    public String str(String key, String def) {
        JsonElement e = params.get(key);
        if (e == null || e.isJsonNull()) return def;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The user the request speaks for: "userId" of the command. */
    public long userId() {
        return num("userId", 0);
    }

    @Override
    public String toString() {
        return method + " " + path + " " + params;
    }
}
