package com.galmeto.kkcommon.sns.parser2;

import org.json.JSONObject;

/**
 * The room's mode and lucky value (tag 10010238). Both are -1 when the message lacks them.
 */
public class ModeEvent extends BaseParser {

    private int mode;
    private int luckyValue;

    public ModeEvent(JSONObject jo) {
        super(jo);
    }

    public int getMode() {
        return mode;
    }

    public int getLuckyValue() {
        return luckyValue;
    }

    public void parse() {
        mode = json.optInt("mode", -1);
        luckyValue = json.optInt("luckyValue", -1);
    }
}
