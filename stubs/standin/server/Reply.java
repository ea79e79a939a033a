package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collection;

/**
 * Stand-in for the app's servers (not the real service): the common shape of its answers. The
 * result code goes in "TagCode" as eight digits ("00000000" is success), the form the app's
 * parsers read as a string, a number or through Gson's BaseResponse.
 */
public final class Reply {

    /** Returned by the stand-in for a request that reaches no registered answer. */
    public static final long NOT_SERVED = 404L;

    private Reply() {
    }

    public static String code(long code) {
        return String.format("%08d", code);
    }

    public static JsonObject ok() {
        return error(0);
    }

    public static JsonObject error(long code) {
        JsonObject o = new JsonObject();
        o.addProperty("TagCode", code(code));
        return o;
    }

    public static JsonArray array(Collection<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o.deepCopy());
        return a;
    }
}
