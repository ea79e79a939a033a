/*
 * Reads the room topic's title, content and url strings into fields when parse runs. Each getter
 * returns its own field, so all three are null before parse.
 */
package com.galmeto.meshow.room.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * The room's topic (message 10010233): its title, text and link.
 */
public class RoomTopicParser extends BaseParser {
    private String title;
    private String content;
    private String url;

    public RoomTopicParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        title = readString("title");
        content = readString("content");
        url = readString("url");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
