/*
 * Parses a check-in response. The TagCode becomes the return value, and the task list and two
 * check-in info blocks, each delivered as a JSON string, are parsed and handed to helpers
 * inherited from TaskCheckInBaseParser. Every section is read only when the TagCode key is
 * present, whatever its value. Without it, the method returns -1 and sets nothing.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class CheckInParser extends TaskCheckInBaseParser {

    @Override
    public long parse(String jsonStr) {

        long result = -1L;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);

            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");

                if (tagCode != null) {
                    // result is set before the later sections are read, so an exception in any of
                    // them still returns the TagCode while skipping the sections after it.
                    result = Long.parseLong(tagCode);
                }

                String userTaskList = readString("userTaskList");
                if (!TextUtils.isEmpty(userTaskList)) {
                    JSONArray array = NBSJSONArrayInstrumentation.init(userTaskList);
                    parseTaskList(array);
                }

                // The task id passed to parseCheckIn matches the number embedded in the key name,
                // here and for the second block below.
                String checkIn27Info = readString("checkIn_10000027_info");
                if (!TextUtils.isEmpty(checkIn27Info)) {
                    JSONObject taskJson = NBSJSONObjectInstrumentation.init(checkIn27Info);
                    this.checkIn27Info = parseCheckIn(taskJson, 10000027L);

                }

                String checkIn28Info = readString("checkIn_10000028_info");
                if (!TextUtils.isEmpty(checkIn28Info)) {
                    JSONObject taskJson = NBSJSONObjectInstrumentation.init(checkIn28Info);
                    this.checkIn28Info = parseCheckIn(taskJson, 10000028L);
                }
                readLong("goldCoin");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
