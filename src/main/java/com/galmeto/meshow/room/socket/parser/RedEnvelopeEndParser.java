package com.galmeto.meshow.room.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * The end of a room's red envelope; the landscape room's listener takes it as it comes.
 */
public class RedEnvelopeEndParser extends BaseParser {

    public RedEnvelopeEndParser(JSONObject jo) {
        super(jo);
    }
}
