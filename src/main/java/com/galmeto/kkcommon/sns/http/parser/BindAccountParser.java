package com.galmeto.kkcommon.sns.http.parser;

import android.util.SparseArray;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The accounts bound to the user (HttpManager.getBindAccount): "TagCode", then "accountList",
 * each its "accountType" (48 Facebook, 49 Twitter, 50 Google, 45 and -4 the others) and its
 * "account".
 */
public class BindAccountParser extends ResponseParser {

    private static final String TAG = "BindAccountParser";

    /** The bound account of each type; a type that is not bound is absent. */
    public SparseArray<String> bindings = new SparseArray<>();

    @Override
    public long parse(String jsonStr) {
        long ret = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);
            ret = Long.parseLong(json.optString("TagCode", "-1"));
            JSONArray list = json.optJSONArray("accountList");
            if (ret == 0 && list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.optJSONObject(i);
                    if (o != null) {
                        bindings.put(o.optInt("accountType"), o.optString("account", null));
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, "parse", e);
            ret = -1;
        }
        return ret;
    }

    /** Drops the answer once its accounts are stored; bindings stays readable. */
    public void release() {
        json = null;
    }
}
