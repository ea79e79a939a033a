/*
 * Parses a news-detail response. Header fields are read here: an image URL made absolute with
 * pathPrefix, the total count, the introduction and the discussion flag. The newsList array is
 * handed to a NewsListParser, which parses the whole response string again. parse returns the
 * TagCode, or 103 on any exception.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

@NBSInstrumented
public class NewsDetailParser2 extends ResponseParser {
    public int countTotal = 0;
    public String imageUrl;

    public boolean canDiscuss;

    public String introduction;

    public ArrayList<RoomInfo> newsList;

    @Override
    public long parse(String str) {
        long lTag = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(str);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                lTag = tagCode != null ? Long.parseLong(tagCode) : -1;

                if (lTag != 0)
                    return lTag;

                // put detail to newsList
                String pathPrefix = json.optString("pathPrefix");
                // Each header field is set only when its key is present, so absent keys keep the
                // values from an earlier parse or the defaults.
                if (json.has("imageUrl"))
                    imageUrl = AppUtil.prefixIfMissing(pathPrefix, json.optString("imageUrl"));

                if (json.has("countTotal"))
                    countTotal = json.optInt("countTotal");

                if (json.has("introduction"))
                    introduction = json.optString("introduction");

                // newsList stays null when the key is absent, so getNewsList can return null.
                if (json.has("newsList")) {
                    NewsListParser parser = new NewsListParser();
                    parser.parse(str);
                    newsList = parser.getNewsList();
                }

                // An absent canDiscuss defaults to true.
                canDiscuss = json.optBoolean("canDiscuss", true);

            }
        } catch (Exception e) {
            e.printStackTrace();
            return 103;
        }
        return lTag;
    }

    public ArrayList<RoomInfo> getNewsList() {
        return newsList;
    }

}
