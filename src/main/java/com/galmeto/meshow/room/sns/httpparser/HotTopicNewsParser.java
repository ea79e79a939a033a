/*
 * Parses a hot-topic response into two lists: topics from hotTopicList, built by TopicListParser
 * and tagged with their position, and news items from hotNewsList, built by
 * NewsDetailParser.parseDetail with the response's three path prefixes. parse returns the TagCode,
 * where 0 means the lists were filled, and callers then read them through getTopicList and
 * getNewsList. Both lists belong to the instance and are only ever appended to, so a second parse
 * call adds to what an earlier call left.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.NewsDetailParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.meshow.struct.MessageInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class HotTopicNewsParser extends ResponseParser {


    /**
     * Hands the field mapping to a fresh TopicListParser, then sets level from the item's
     * position, which optInt reads as 0 when the key is absent.
     */
    private MessageInfo parseTopic(JSONObject json, String pathPrefix) {
        TopicListParser parser = new TopicListParser();
        MessageInfo topic = parser.parseTopic(json, pathPrefix);
        topic.level = json.optInt("position");
        return topic;
    }

    private ArrayList<RoomInfo>     newsList        = new ArrayList<>();

    private ArrayList<MessageInfo>  topicList       = new ArrayList<>();

    @Override
    public long parse(String str) {
        // Stays -1 when the response has no TagCode at all; nothing is parsed in that case.
        long lTag = -1L;
        try {
            json = NBSJSONObjectInstrumentation.init(str);
            // 获取接口参数
            String mediaPathPrefix = json.optString("mediaPathPrefix");
            // optString yields an empty string for an absent prefix. The prefixes are read before
            // the TagCode check because both loops below need them.
            String pathPrefix = json.optString("pathPrefix");
            String videoPathPrefix = json.optString("videoPathPrefix");

            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                lTag = tagCode != null ? Long.parseLong(tagCode) : -1;

                // A non-zero TagCode returns at once and leaves both lists unchanged.
                if (lTag != 0) {
                    return lTag;
                }

                int pageTotal = json.optInt("pageTotal");
                int countTotal = json.optInt("countTotal");

                JSONArray hotTopicList = json.optJSONArray("hotTopicList");

                if (hotTopicList != null) {
                    JSONObject hotTopic = null;
                    for (int i = 0; i < hotTopicList.length(); i++) {
                        hotTopic = hotTopicList.getJSONObject(i);
                        // Topics are resolved against pathPrefix only, while news items below also
                        // get the media and video prefixes.
                        MessageInfo topic = parseTopic(hotTopic, pathPrefix);
                        if (topic != null) {
                            topicList.add(topic);
                        }
                    }
                }

                JSONArray newsListArray = json.optJSONArray("hotNewsList");

                if (newsListArray != null) {
                    JSONObject journal = null;
                    for (int i = 0; i < newsListArray.length(); i++) {
                        journal = newsListArray.getJSONObject(i);
                        RoomInfo news = NewsDetailParser.parseDetail(journal, mediaPathPrefix, pathPrefix, videoPathPrefix);
                        if (news != null) {
                            newsList.add(news);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a non-numeric TagCode or a list entry that is not an object,
            // returns 103 instead of the tag, and items appended before the failure stay in the
            // lists.
            e.printStackTrace();
            return 103;
        }
        return lTag;
    }

    public ArrayList<RoomInfo> getNewsList() {
        return newsList;
    }

    public ArrayList<MessageInfo> getTopicList() {
        return topicList;
    }

}
