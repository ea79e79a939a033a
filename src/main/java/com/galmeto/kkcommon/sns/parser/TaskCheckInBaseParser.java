/*
 * Parses a combined task and check-in response. The task list goes to parseTaskList from
 * TaskListParser, and two check-in blocks keyed by ids 10000027 and 10000028 become CheckInInfo
 * objects. Every section is read whatever the TagCode is, and the code is returned as the result.
 * An exception skips the remaining sections but keeps the code already parsed.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.CheckInInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  签到+任务 合并数据
 */
@NBSInstrumented
public class TaskCheckInBaseParser extends TaskListParser {

    /**
     * Built from checkIn_10000027_info, and left as it was when that block is absent.
     */
    public CheckInInfo checkIn27Info;

    /**
     * Built from checkIn_10000028_info in the same way.
     */
    public CheckInInfo checkIn28Info;

    /*
        TagCode   （-1 Json解析失败  ， 0  访问成功）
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

                String userTaskListResult = readString("userTaskList");
                if(!TextUtils.isEmpty(userTaskListResult)){
                    // The task list is parsed first, so an exception there stops both check-in
                    // blocks from being read.
                    parseTaskList(NBSJSONArrayInstrumentation.init(userTaskListResult));
                }

                String checkInu10000027Result = readString("checkIn_10000027_info");
                if(!TextUtils.isEmpty(checkInu10000027Result)){
                    // The id passed in becomes the taskId of the returned CheckInInfo.
                    checkIn27Info = parseCheckIn(NBSJSONObjectInstrumentation.init(checkInu10000027Result), 10000027);
                }

                String checkInu10000028Result = readString("checkIn_10000028_info");
                if(!TextUtils.isEmpty(checkInu10000028Result)){
                    checkIn28Info = parseCheckIn(NBSJSONObjectInstrumentation.init(checkInu10000028Result), 10000028);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * 签到信息
     */
    protected CheckInInfo parseCheckIn(JSONObject isplitInfo, long checkInId){
        // Returns null only for a null object. Exceptions are printed and the partly filled
        // CheckInInfo is returned. taskId is assigned last, so it stays unset after any earlier
        // failure.
        if (isplitInfo != null){
            CheckInInfo checkInInfo = new CheckInInfo();
            try {
                String checkinReward = isplitInfo.optString("checkinReward");
                if(!TextUtils.isEmpty(checkinReward)) {
                    // checkinReward is an array of objects whose keys are 1-based day numbers and
                    // whose values are rewards.
                    JSONArray checkinRewardArr = NBSJSONArrayInstrumentation.init(checkinReward);
                    if (checkinRewardArr != null && checkinRewardArr.length() > 0) {
                        ArrayList<Integer> checkRewardArray = new ArrayList<Integer>();
                        for (int w = 0; w < checkinRewardArr.length(); w++) {
                            JSONObject rewardObj = checkinRewardArr.getJSONObject(w);
                            if (rewardObj != null) {
                                Iterator<String> iterator = rewardObj.keys();
                                if (iterator != null) {
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        // Key "1" maps to index 0, and keys 0 or below are
                                        // skipped. A key that is not a number throws to the catch,
                                        // which leaves dayRewards and every later field unset.
                                        int dayofMonth = Integer.valueOf(key) - 1;
                                        if (dayofMonth > -1){
                                            // An index inside the list inserts there and shifts
                                            // later entries, and any other index appends. For keys
                                            // read as "3" then "1", "3" appends to give [r3] and
                                            // "1" inserts at 0 to give [r1, r3]. Positions
                                            // therefore match days only when no day is missing.
                                            if(dayofMonth < checkRewardArray.size()) {
                                                checkRewardArray.add(dayofMonth, (rewardObj.optInt(key)));
                                            }else{
                                                checkRewardArray.add(rewardObj.optInt(key));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        checkInInfo.dayRewards = (checkRewardArray);
                    }
                }
                String signInDays = isplitInfo.optString("signInDays");
                if(!TextUtils.isEmpty(signInDays)){
                    JSONArray checkinTotalArr = NBSJSONArrayInstrumentation.init(signInDays);
                    if (checkinTotalArr != null && checkinTotalArr.length() > 0) {
                        ArrayList<Integer> checkinTotalArray = new ArrayList<Integer>();
                        for (int t = 0; t < checkinTotalArr.length(); t++) {
                            // optInt gives 0 for an entry that is not a number.
                            checkinTotalArray.add(checkinTotalArr.optInt(t));
                        }
                        checkInInfo.signedDays = (checkinTotalArray);
                    }
                }
                // Both values default to 0 when their keys are missing.
                checkInInfo.continuousDays = (isplitInfo.optInt("checkedDays"));
                checkInInfo.currentDay = (isplitInfo.optInt("indexDay"));

                checkInInfo.taskId = checkInId;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return checkInInfo;
        }
        return null;
    }
}
