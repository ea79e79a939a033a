/*
 * Reads a single content string from a notice's JSON when parse runs, and getContent returns it.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

/**
 * A text notice shown in the chat.
 */
public class TextNoticeParser extends BaseParser {

    private String content;

    public TextNoticeParser(JSONObject jo) {
        super(jo);
    }

    public String getContent() {
        return content;
    }

    public void parse() {
        content = readString("content");
    }
}
