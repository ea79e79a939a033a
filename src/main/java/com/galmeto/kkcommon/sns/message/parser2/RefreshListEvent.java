/*
 * Wraps a refresh-list message with an empty parse, so none of its JSON is read into fields.
 */
package com.galmeto.kkcommon.sns.message.parser2;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

public class RefreshListEvent extends BaseParser {

    public RefreshListEvent(JSONObject jo) {
        super(jo);
    }

    public void parse() {
    }
}
