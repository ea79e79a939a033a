package com.galmeto.kkcommon.sns.parser2;

import org.json.JSONObject;

/**
 * Wraps a JSON object; its parse() reads the "pmc" integer.
 */
public class PmcParser extends BaseParser {

    public PmcParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        int pmc = json.optInt("pmc");
    }

}
