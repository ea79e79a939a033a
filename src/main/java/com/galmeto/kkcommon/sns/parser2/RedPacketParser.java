/*
 * Maps the wrapped JSON onto a CashBagDetailBean that getCashBag() returns; parse() logs the input
 * and delegates to parseCashBag(). Each key is copied only when present, so absent keys keep the
 * bean's defaults. clear() drops only the JSON reference; the parsed bean stays available.
 */
package com.galmeto.kkcommon.sns.parser2;

import com.galmeto.kkcommon.struct.CashBagDetailBean;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析红包数据
 */
@NBSInstrumented
public class RedPacketParser extends BaseParser {
    private static final String TAG = "l0";

    private CashBagDetailBean cashBag;

    public RedPacketParser(JSONObject jo) {
        super(jo);
    }

    private void parseCashBag() {
        try {
            // The bean is created before any key is read, so it exists after parse() even when a
            // value fails to convert. A failing key stops the remaining ones, which keep their
            // defaults.
            cashBag = new CashBagDetailBean();
            if (json.has("sendId")) {
                cashBag.sendId = json.getString("sendId");
            }
            if (json.has("count")) {
                cashBag.count = json.getInt("count");
            }
            if (json.has("userId")) {
                cashBag.userId = json.getLong("userId");
            }
            if (json.has("nickname")) {
                cashBag.nickName = json.getString("nickname");
            }
            if (json.has("amount")) {
                cashBag.amount = json.getLong("amount");
            }
            if (json.has("dtime")) {
                cashBag.dtime = json.getLong("dtime");
            }
            if (json.has("portrait_path")) {
                // Both portrait fields receive the same raw path.
                cashBag.portrait_path_original = json.getString("portrait_path");
                cashBag.portrait_path_128 = json.getString("portrait_path");
            }
            if (json.has("isRoomAdmin")) {
                cashBag.isRoomAdmin = json.getInt("isRoomAdmin");
            }
            if (json.has("bLevel")) { //富豪等级
                // "bLevel" must be a nested object, and only its "level" is kept; a missing level
                // throws and ends parsing here.
                JSONObject levelObject = json.getJSONObject("bLevel");
                cashBag.level = levelObject.getInt("level");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CashBagDetailBean getCashBag() {
        return cashBag;
    }

    public void parse() {
        Logger.logDebug(TAG, "RedPacket Parser = " + (json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString()));
        try {
            parseCashBag();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        json = null;
    }

}
