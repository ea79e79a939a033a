/*
 * Reads a topic list. pathPrefix is read before the code check. Then, for TagCode 0, each
 * topicList object goes through parseTopic with that prefix and is appended to topics, which
 * getTopics exposes. mediaPathPrefix and videoPathPrefix are read and discarded. Any exception
 * gives 103.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.struct.MessageInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class TopicListParser extends ResponseParser {

    /**
     * getTopics returns this same list rather than a copy. It is never cleared, so entries
     * accumulate across parse calls.
     */
    private ArrayList<MessageInfo> topics = new ArrayList<MessageInfo>();

    @Override
    public long parse(String jsonString) {
        long tag = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonString);

            if(json.has("mediaPathPrefix")) {
                json.getString("mediaPathPrefix");
            }
            // Defaults to "" when the key is missing, and that empty prefix is what parseTopic
            // passes to prefixIfMissing.
            String pathPrefix = "";
            if(json.has("pathPrefix")) {
                pathPrefix = json.getString("pathPrefix");
            }
            if(json.has("videoPathPrefix")) {
                json.getString("videoPathPrefix");
            }
            if (json.has("TagCode")) {
                String val = json.getString("TagCode");
                if (val != null) {
                    tag = Long.parseLong(val);
                }
                if (tag == 0) {
                    JSONArray array = json.optJSONArray("topicList");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            MessageInfo info = parseTopic(object, pathPrefix);
                            if (info != null) {
                                topics.add(info);
                            }
                        }
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            tag = 103;
        }
        return tag;
    }

    public ArrayList<MessageInfo> getTopics() {
        return topics;
    }

    /**
     * Always returns a new MessageInfo. If an exception is thrown inside the try, it is printed,
     * and the object is returned with only the fields set before the exception.
     */
    public MessageInfo parseTopic(JSONObject object, String pathPrefix) {
        MessageInfo info = new MessageInfo();
        try {
            info.id = object.optLong("topicId");
            // content is read with getString, so a missing key throws at this point, leaving
            // title, content, type and url at their defaults.
            info.title = object.getString("content");
            info.content = object.optString("introduction");
            // The key comes from getCountTotalKey, so a subclass overriding that method changes
            // which field fills type.
            info.type = object.optInt(getCountTotalKey());
            if (object.has("imageUrl")) {
                // url is set only when imageUrl is present; otherwise it keeps MessageInfo's
                // default.
                info.url = AppUtil.prefixIfMissing(pathPrefix,
                        object.getString("imageUrl"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public String getCountTotalKey() {
        return "countTotal";
    }
}
