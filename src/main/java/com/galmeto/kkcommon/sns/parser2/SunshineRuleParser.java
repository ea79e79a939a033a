/*
 * Reads two level bonuses and a "stages" field holding JSON text for an array of stage objects,
 * each mapped to a SunshineStage. parse() logs the input and delegates to parseStages(). clear()
 * empties and drops the list, then drops the JSON reference.
 */
package com.galmeto.kkcommon.sns.parser2;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.SunshineStage;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class SunshineRuleParser extends BaseParser {
    private static final String TAG = "i1";

    private List<SunshineStage> stages;
    private int addStarLevel;
    private int addRichLevel;

    public SunshineRuleParser(JSONObject jo) {
        super(jo);
    }

    private void parseStages() {
        try {
            addStarLevel = json.optInt("addStarLevel");
            addRichLevel = json.optInt("addRichLevel");
            // A new list is made on every parse, before any call that can throw, so getStages() is
            // non-null after parse() even when "stages" is absent or empty.
            stages = new ArrayList<>();
            if (json.has("stages")) {
                String stageStr = json.getString("stages");
                if (!TextUtils.isEmpty(stageStr)) {
                    JSONArray stageArray = NBSJSONArrayInstrumentation.init(stageStr);
                    // An element that isn't an object throws JSONException, ending the loop while
                    // keeping the stages already added.
                    for (int i = 0; i < stageArray.length(); i++) {
                        JSONObject stageObj = stageArray.getJSONObject(i);
                        if (stageObj != null) {
                            SunshineStage stage = new SunshineStage();
                            stage.stageId = stageObj.optLong("stageId");
                            stage.duration = stageObj.optLong("duration");
                            // The "getNum" key fills count; missing numbers read as 0.
                            stage.count = stageObj.optInt("getNum");
                            stages.add(stage);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getAddRichLevel() {
        return addRichLevel;
    }

    public int getAddStarLevel() {
        return addStarLevel;
    }

    public List<SunshineStage> getStages() {
        return stages;
    }

    public void parse() {
        Logger.logDebug(TAG, "SunshineRuleParser Parser = " + (json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString()));
        try {
            parseStages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        // The list is emptied before it is dropped, so a caller still holding the list from
        // getStages() sees it empty too.
        if (stages != null) {
            stages.clear();
            stages = null;
        }
        json = null;
    }

}
