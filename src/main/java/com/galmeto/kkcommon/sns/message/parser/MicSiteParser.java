/*
 * Reads which mic seat changed from the "micSerial" key into an int; micSerial stays 0 until parse
 * is called.
 */
package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * The mic seat that changed.
 */
public class MicSiteParser extends BaseParser {

    public int micSerial;

    public MicSiteParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        micSerial = readInt("micSerial");
    }
}
