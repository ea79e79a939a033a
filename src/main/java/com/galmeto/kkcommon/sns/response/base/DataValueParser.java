package com.galmeto.kkcommon.sns.response.base;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * An answer whose payload is the object under "value", read into a V field by field. V is read
 * from the generic superclass, so create it as an anonymous subclass
 * (new DataValueParser&lt;Bean&gt;() {}); otherwise value stays null.
 */
@NBSInstrumented
public class DataValueParser<V> extends ResponseParser {

    private V value;

    public V getValue() {
        return value;
    }

    /**
     * Returns the TagCode, -1 when the text is not JSON or has no TagCode.
     */
    @Override
    public long parse(String jsonStr) {
        long rc = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);
            if (json.has("TagCode")) {
                rc = Long.parseLong(json.getString("TagCode"));
            }
            JSONObject valueJson = json.optJSONObject("value");
            Type superType = getClass().getGenericSuperclass();
            if (valueJson != null && superType instanceof ParameterizedType) {
                Type type = ((ParameterizedType) superType).getActualTypeArguments()[0];
                value = new Gson().fromJson(valueJson.toString(), type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }
}
