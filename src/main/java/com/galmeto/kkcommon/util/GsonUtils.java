/*
 * JSON conversion through one shared Gson created when the class loads. Because gson is set in the
 * static block, the instanceof test holds, and each call goes through NBSGsonInstrumentation's
 * wrappers. parseJson turns a runtime parse failure into a logged warning and a null result.
 */
package com.galmeto.kkcommon.util;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;

@NBSInstrumented
public class GsonUtils {
    /**
     * Built once in the static initializer and reused by every call.
     */
    private static Gson gson = null;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    public static String toJson(Object object) {
        Gson gson = GsonUtils.gson;
        return !(gson instanceof Gson) ? gson.toJson(object) : NBSGsonInstrumentation.toJson(gson, object);
    }

    public static <T> T fromJson(String gsonString, Class<T> cls) {
        Gson gson = GsonUtils.gson;
        return !(gson instanceof Gson) ? gson.fromJson(gsonString, cls) : NBSGsonInstrumentation.fromJson(gson, gsonString, cls);
    }

    /** Like fromJson, but a string that does not parse gives null. */
    public static <T> T parseJson(String gsonString, Class<T> cls) {
        try {
            return fromJson(gsonString, cls);
        } catch (RuntimeException e) {
            Logger.logWarning("GsonUtils", "unparsable " + cls.getSimpleName() + ": " + e);
            return null;
        }
    }

    /**
     * 按指定 Type 解析 JSON 数据
     *
     * @param gsonString 需要解析的json数据
     */
    public static <T> T fromJsonWithType(String gsonString, Type type) {
        // Takes a reflected Type, e.g. the type from a TypeToken for a list of beans, where a
        // Class cannot carry the generic element type.
        Gson gson = GsonUtils.gson;
        return !(gson instanceof Gson) ? gson.fromJson(gsonString, type) : NBSGsonInstrumentation.fromJson(gson, gsonString, type);
    }
}
