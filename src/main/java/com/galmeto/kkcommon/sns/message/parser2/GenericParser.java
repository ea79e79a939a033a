package com.galmeto.kkcommon.sns.message.parser2;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.util.Logger;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads a whole socket message into a bean of type T with Gson. Create it as an anonymous
 * subclass (new GenericParser&lt;Bean&gt;(jo) {}) so that T can be read from the generic
 * superclass; value stays null when T is unknown or the message doesn't fit.
 */
public class GenericParser<T> extends BaseParser {

    private static final String TAG = "GenericParser";

    public T value;

    public GenericParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        Type superType = getClass().getGenericSuperclass();
        if (!(superType instanceof ParameterizedType)) {
            Logger.logWarning(TAG, "no type argument for " + getClass());
            return;
        }
        Type type = ((ParameterizedType) superType).getActualTypeArguments()[0];
        try {
            value = new Gson().fromJson(json.toString(), type);
        } catch (Exception e) {
            Logger.logWarning(TAG, "parse failed: " + e);
        }
    }

    @Override
    public void clear() {
        super.clear();
        value = null;
    }
}
