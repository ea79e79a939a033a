/*
 * Fetches the emoticon list. The request takes no input, so only the callback reaches HttpTask. An
 * EmoticonListParser reads the answer.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser2.EmoticonListParser;

/**
 * Asks for the list of emoticons.
 */
public class EmoticonListTask extends HttpTask<EmoticonListParser> {

    public EmoticonListTask(Callback2<EmoticonListParser> callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        // buildDefaultUrl takes no arguments, so every instance asks for the same address.
        return ApiUrlBuilder.buildDefaultUrl();
    }

    @Override
    public int getRequestId() {
        return 50001016;
    }

    @Override
    public EmoticonListParser createResult() {
        return new EmoticonListParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
