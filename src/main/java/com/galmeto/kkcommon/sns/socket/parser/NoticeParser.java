package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * A notice shown in the chat: its kind, title, link, text and extra text.
 */
public class NoticeParser extends BaseParser {

    public long type;
    public String title;
    public String link;
    public String content;
    public String extra;

    public NoticeParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        type = readLong("type");
        title = readString("title");
        link = readString("link");
        content = readString("content");
        extra = readString("extra");
    }
}
