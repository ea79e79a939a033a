/*
 * Reads two PairInfo objects, one for each side, from the "myPair" and "otherPair" keys through
 * BaseParser.readObject; both fields stay null until parse has run.
 */
package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.PairInfo;

import org.json.JSONObject;

/**
 * The pairing of both sides.
 */
public class PairInfoParser extends BaseParser {

    public PairInfo myPair;
    public PairInfo otherPair;

    public PairInfoParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        myPair = readObject("myPair", PairInfo.class);
        otherPair = readObject("otherPair", PairInfo.class);
    }
}
