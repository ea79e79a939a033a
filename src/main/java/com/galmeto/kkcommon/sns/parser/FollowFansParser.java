/*
 * Parses a follow list response. For each followId not yet marked as read in CommonSetting, it
 * records the id, subscribes to topics for it through FcmTopicManager, and raises the profile
 * first level counter by one. parse returns the TagCode, or -1 if it is absent, and the list is
 * processed whatever the TagCode value. The id of the last entry read stays available from
 * getLastFollowId.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.CommonSetting;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.fcm.FcmTopicManager;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class FollowFansParser extends ResponseParser {
    /**
     * Holds the last followId read successfully; a failed getLong leaves the previous value.
     */
    private long lastFollowId;

    /** The user that the request followed (FollowReq); 0 when the parser reads a list only. */
    private long userId;

    public FollowFansParser() {
    }

    public FollowFansParser(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    /** The same as getUserId. */
    public long getResult() {
        return userId;
    }

    public long getLastFollowId() {
        return lastFollowId;
    }

    @Override
    public long parse(String jsonStr) {

        long result = -1L;
        try {
            // A local JSONObject is used, so this parser leaves the inherited json field
            // untouched.
            JSONObject json = NBSJSONObjectInstrumentation.init(jsonStr);

            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");

                if (tagCode != null) {
                    result = Long.parseLong(tagCode);
                }
            }
            if (json.has("followFansList")) {
                JSONArray jsonArray = json.getJSONArray("followFansList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject jsonObject;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A non-object element or a missing followId throws, and the exception is
                        // caught. Entries handled before it keep their side effects, and parse
                        // still returns the TagCode already set.
                        jsonObject = (JSONObject) jsonArray.get(i);
                        lastFollowId = jsonObject.getLong("followId");
                        // Example: with entries 5 and 9 where 5 is already read, only 9 is
                        // recorded and subscribed, the level goes up by one, and lastFollowId ends
                        // as 9.
                        if (!CommonSetting.getInstance().isFollowIdRead(lastFollowId)) {
                            CommonSetting.getInstance().addLastReadTime(lastFollowId);
                            FcmTopicManager.subscribeTopicsById(lastFollowId);
                            int profileLevel = CommonSetting.getInstance().getProfileFirstLevel();
                            profileLevel++;
                            CommonSetting.getInstance().setProfileFirstLevel(profileLevel);
                        }
                        if (jsonObject.has("followFansCount")) {
                            jsonObject.getLong("followFansCount");
                        }
                        if (jsonObject.has("followFriendsCount")) {
                            jsonObject.getLong("followFriendsCount");
                        }
                        if (jsonObject.has("isFriend")) {
                            jsonObject.getInt("isFriend");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
