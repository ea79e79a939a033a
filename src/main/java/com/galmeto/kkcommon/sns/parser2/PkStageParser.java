/*
 * The "actor" value goes into amount, which getActor() returns. When an "amount" key exists, a
 * StatItem is filled from inStage, overStage, overTime and state.
 */
package com.galmeto.kkcommon.sns.parser2;

import com.galmeto.kkcommon.struct.StatItem;

import org.json.JSONObject;

public class PkStageParser extends BaseParser {
    private int amount = 0;
    private StatItem stageInfo;

    public PkStageParser(JSONObject jo) {
        super(jo);
    }

    public int getActor() {
        return amount;
    }

    public StatItem getStageInfo() {
        return stageInfo;
    }

    public void parse() {
        amount = json.optInt("actor");
        if(json.has("amount")){
            stageInfo = new StatItem();
            json.optInt("amount");
            stageInfo.type = json.optInt("inStage");
            stageInfo.count = json.optInt("overStage");
            stageInfo.amount = json.optLong("overTime");
            stageInfo.level = json.optInt("state");
        }
    }

    /**
     * Only stageInfo is dropped; amount keeps its last value, so getActor() still returns it.
     */
    public void clear() {
        stageInfo = null;
    }
}
