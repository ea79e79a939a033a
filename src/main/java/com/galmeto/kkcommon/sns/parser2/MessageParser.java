/*
 * Reads the "content" string from the wrapped JSON; after parse() a missing key yields an empty
 * string, not null.
 */
package com.galmeto.kkcommon.sns.parser2;

import org.json.JSONObject;

public class MessageParser extends BaseParser {

    private String content;

    public MessageParser(JSONObject jo) {
        super(jo);
    }

    public String getContent() {
        return content;
    }

    public void parse() {
        content = json.optString("content");
    }

}
