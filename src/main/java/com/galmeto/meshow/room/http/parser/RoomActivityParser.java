package com.galmeto.meshow.room.http.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * A socket message of an activity of the room: its title, text and link.
 */
public class RoomActivityParser extends BaseParser {

    private String title;
    private String content;
    private String link;

    public RoomActivityParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        title = readString("title");
        content = readString("content");
        link = readString("link");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }
}
