/*
 * Sends three integers as type, actorLevel and richLevel; the class is declared for
 * ResultCodeParser, while createResult supplies its subclass ImSettingParser.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.ImSettingParser;
import com.galmeto.meshow.room.sns.httpparser.ResultCodeParser;

/**
 * Sets who may send the user private messages: type, and the least actor and rich levels; the
 * answer carries only TagCode.
 */
public class ImSettingRequest extends HttpTask<ResultCodeParser> {

    private int type;
    private int actorLevel;
    private int richLevel;

    /**
     * The callback is cast to a raw Callback2 so a callback typed for a subclass, such as
     * ImSettingParser, can be passed; nothing here checks that its type argument fits the
     * ImSettingParser that createResult returns.
     */
    public ImSettingRequest(Context context, int type, int actorLevel, int richLevel, Callback2<? extends ResultCodeParser> callback) {
        super(context, (Callback2) callback);
        this.type = type;
        this.actorLevel = actorLevel;
        this.richLevel = richLevel;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "type", type, "actorLevel", actorLevel, "richLevel", richLevel);
    }

    @Override
    public int getRequestId() {
        return 10005020;
    }

    @Override
    public ResultCodeParser createResult() {
        // Declared as ResultCodeParser but returns the subclass, which is what callbacks typed for
        // ImSettingParser receive.
        return new ImSettingParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
