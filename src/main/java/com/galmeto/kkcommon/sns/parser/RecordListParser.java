/*
 * Parses a paged record list. After a zero TagCode it reads pageTotal and turns each object in
 * recordList into a RecordInfo with start time, end time and duration. parse returns 0 on success,
 * the TagCode itself when it is non-zero, and -1 when TagCode is missing or parsing throws.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class RecordListParser extends ResponseParser {

    /**
     * Entries are appended and never cleared, so reusing one parser across pages accumulates all
     * of them.
     */
    public ArrayList<RecordInfo> recordList = new ArrayList<RecordInfo>();
    public long pageTotal;

    private static final String TAG = "j0";

    @Override
    public long parse(String jsonStr) {
        Logger.logDebug(TAG, "jsonStr->" + jsonStr);
        long result = -1L;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);
            if (json.has("TagCode")) {
                long tagCodeValue = -1L;
                String tagCode = json.getString("TagCode");
                if (tagCode != null) {
                    tagCodeValue = Long.parseLong(tagCode);
                }

                if (tagCodeValue != 0) {
                    return tagCodeValue;
                }

                // getLong throws when pageTotal is missing, which ends parse with -1 and no
                // records added.
                pageTotal = json.getLong("pageTotal");
                String list = readString("recordList");
                if (!TextUtils.isEmpty(list)) {
                    JSONArray array = NBSJSONArrayInstrumentation.init(list);
                    JSONObject o;

                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        // An element that is not an object throws ClassCastException, which is
                        // caught. Records added before it stay in the list, but parse returns -1.
                        o = (JSONObject) array.get(i);
                        RecordInfo recordInfo = new RecordInfo();
                        // optLong gives 0 for any missing time field.
                        recordInfo.startTime = o.optLong("startTime");
                        recordInfo.endTime = o.optLong("endTime");
                        recordInfo.duration = o.optLong("duration");
                        o.optInt("isValid");
                        recordList.add(recordInfo);
                    }
                }
                result = tagCodeValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
