/*
 * Holds a socket message for getJson; its parse reads no fields.
 */
package com.galmeto.kkcommon.sns.parser2;

import org.json.JSONObject;

public class RoomMessageEvent extends BaseParser {

    public RoomMessageEvent(JSONObject jo) {
        super(jo);
    }

    public void parse() {
    }
}
