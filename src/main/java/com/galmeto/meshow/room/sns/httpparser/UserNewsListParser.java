/*
 * Parses one user's news list. Author fields are read from the top level: nickname, gender,
 * levels, actor tag, the portrait_path_128 portrait and follow state. They are then copied onto
 * every RoomInfo that NewsDetailParser.parseDetail builds from newsList. Those RoomInfo fields are
 * reused to carry author data, so readers of getNewsList find the nickname in title, gender in
 * category and so on, as mapped in parse. parse returns the TagCode, or 103 on an exception, and
 * the list only grows across calls.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.NewsDetailParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class UserNewsListParser extends ResponseParser {

    private ArrayList<RoomInfo> newsList            = new ArrayList<>();
    public int                  countTotal          = 0;

    /**
     * These hold the values from the last successful parse. They are private and reach callers
     * only through the copies on each news item.
     */
    private String              nickname            = "";
    private int                 gender              = 0;
    private int                 actorLevel          = 0;
    private int                 richLevel           = 0;
    private int                 actorTag            = 0;
    private String              portrait128         = "";
    private int                 isFollowed          = 0;

    @Override
    public long parse(String str) {
        long lTag = -1L;
        try {
            json = NBSJSONObjectInstrumentation.init(str);
            // 获取接口参数
            String mediaPathPrefix = json.optString("mediaPathPrefix");
            String pathPrefix = json.optString("pathPrefix");
            String videoPathPrefix = json.optString("videoPathPrefix");

            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                lTag = tagCode != null ? Long.parseLong(tagCode) : -1;

                // Returns before the author fields are read, so they keep the values from any
                // earlier parse.
                if (lTag != 0) {
                    return lTag;
                }

                int page = json.optInt("pageTotal");
                countTotal = json.optInt("countTotal");
                nickname = json.optString("nickname");
                gender = json.optInt("gender");
                actorLevel = json.optInt("actorLevel");
                richLevel = json.optInt("richLevel");
                actorTag = json.optInt("actorTag");
                String roomSrcSmall = json.optString("portrait_path_48");
                portrait128 = json.optString("portrait_path_128");
                isFollowed = json.optInt("isFollowed");

                JSONArray newsListArray = json.optJSONArray("newsList");

                if (newsListArray != null) {
                    JSONObject journal = null;
                    for (int i = 0; i < newsListArray.length(); i++) {
                        journal = newsListArray.getJSONObject(i);
                        RoomInfo news = NewsDetailParser.parseDetail(journal, mediaPathPrefix, pathPrefix, videoPathPrefix);
                        if (news != null) {
                            // Mapping: title takes the nickname, category gender, sort actorLevel,
                            // minLevel richLevel, onlineState actorTag, notice the portrait, and
                            // viewerCount isFollowed. For example, a response with isFollowed 1
                            // gives every item viewerCount 1.
                            news.title = nickname;
                            news.category= gender;
                            news.sort= actorLevel;
                            news.minLevel = richLevel;
                            news.onlineState = actorTag;
                            // The portrait is combined with pathPrefix here rather than when it is
                            // read, so portrait128 itself stays as sent.
                            news.notice = AppUtil.prefixIfMissing(pathPrefix, portrait128);
                            news.viewerCount = isFollowed;

                            newsList.add(news);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Items appended before the exception stay in newsList even though 103 is returned.
            return 103;
        }
        return lTag;
    }

    public int getCountTotal() {
        return countTotal;
    }

    public ArrayList<RoomInfo> getNewsList() {
        return newsList;
    }

}
