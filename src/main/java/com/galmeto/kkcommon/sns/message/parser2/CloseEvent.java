/*
 * Holds a close message and a protected Context; parse is empty, so no value from the JSON handed
 * to BaseParser is read into fields.
 */
package com.galmeto.kkcommon.sns.message.parser2;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import android.content.Context;

import org.json.JSONObject;

public class CloseEvent extends BaseParser {

    protected Context context;

    public CloseEvent(JSONObject jo, Context context) {
        super(jo);
        this.context = context;
    }

    public void parse() {
    }
}
