/*
 * Logs the wrapped JSON and reads its "code" into the public code field when parse() runs.
 */
package com.galmeto.kkcommon.sns.parser2;

import com.galmeto.kkcommon.util.Logger;

import org.json.JSONObject;

public class ResultCodeParser extends BaseParser {

    private static final String TAG = "m0";

    public int code;

    public ResultCodeParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        Logger.logDebug(TAG, "jo : " + json);
        code = readInt("code");
    }

}
