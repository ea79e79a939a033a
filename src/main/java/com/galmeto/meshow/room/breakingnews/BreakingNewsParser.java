/*
 * Copies the fields of a breaking-news JSON object into a BreakingNewsInfo. Every read uses an opt
 * accessor, so a missing or mistyped key yields an empty string or 0 instead of throwing.
 */
package com.galmeto.meshow.room.breakingnews;

import org.json.JSONObject;

public class BreakingNewsParser {
    JSONObject json;
    public BreakingNewsParser(JSONObject json) {
        this.json = json;
    }

    public BreakingNews.BreakingNewsInfo parse() {
        BreakingNews.BreakingNewsInfo info = new BreakingNews.BreakingNewsInfo();
        info.title = json.optString("title");
        info.roomSource = json.optInt("roomSource");
        info.background = json.optInt("background");
        info.content = json.optString("content");
        info.studioId = json.optLong("studioId");
        info.screenType = json.optInt("screenType");
        info.url = json.optString("url");
        info.showTime = json.optInt("showTime");
        JSONObject icon = json.optJSONObject("backgroundPic");
        if(icon != null) {
            icon.optString("a");
        }
        return info;
    }
}
