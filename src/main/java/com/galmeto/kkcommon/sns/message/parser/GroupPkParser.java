/*
 * Reads the three PK score values from same-named keys into int fields, which stay at their
 * default of 0 until parse is called.
 */
package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * The scores of a group PK.
 */
public class GroupPkParser extends BaseParser {

    public int score;
    public int myScore;
    public int oppoScore;

    public GroupPkParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        score = readInt("score");
        myScore = readInt("myScore");
        oppoScore = readInt("oppoScore");
    }
}
