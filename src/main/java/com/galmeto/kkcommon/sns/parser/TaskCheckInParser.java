/*
 * Repeats the combined task and check-in parse of TaskCheckInBaseParser and also reads a goldCoin
 * amount. It does not call the superclass parse, so changes made there do not reach this class.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

/**
 *  签到+任务 合并数据
 */
@NBSInstrumented
public class TaskCheckInParser extends TaskCheckInBaseParser {

    public long goldCoin;

    /**
     * -1 Json解析失败
     */
    @Override
    public long parse(String jsonString) {
        long ret = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonString);
            if (json.has("TagCode")) {
                String retString = json.getString("TagCode");
                if (retString != null) {
                    ret = Long.parseLong(retString);
                }

                // As in the base parse, the sections are read even when the TagCode is non-zero.
                String userTaskListResult = readString("userTaskList");
                if(!TextUtils.isEmpty(userTaskListResult)){
                    parseTaskList(NBSJSONArrayInstrumentation.init(userTaskListResult));
                }

                String checkInu10000027Result = readString("checkIn_10000027_info");
                if(!TextUtils.isEmpty(checkInu10000027Result)){
                    checkIn27Info = parseCheckIn(NBSJSONObjectInstrumentation.init(checkInu10000027Result), 10000027);
                }

                String checkInu10000028Result = readString("checkIn_10000028_info");
                if(!TextUtils.isEmpty(checkInu10000028Result)){
                    checkIn28Info = parseCheckIn(NBSJSONObjectInstrumentation.init(checkInu10000028Result), 10000028);
                }
                // goldCoin is read last, so an exception in the task list or either check-in block
                // leaves it unread while the parsed TagCode still stands.
                goldCoin = readLong("goldCoin");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
