package com.galmeto.kkcommon.sns.parser2;

import org.json.JSONObject;

/**
 * Reads userId and pkTotal from the wrapped JSON into public fields when parse() runs.
 */
public class PkResultParser extends BaseParser {
    public PkResultParser(JSONObject jo) {
        super(jo);
    }
    public long userId;
    public long pkTotal;

    public void parse() {
         readLong("pkId");
         userId = readLong("userId");
         pkTotal = readLong("pkTotal");
    }

    public void onRelease() {

    }
}
