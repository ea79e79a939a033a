/*
 * Fetches the wheel game's rules under request id 10003037 with no parameters. The two nested
 * classes describe the answer's shape: a WheelRules holds the list, each WheelRule one content
 * string. createResult returns a BeanParser typed with WheelRules.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;

import java.util.ArrayList;

/**
 * Asks for the rules of the wheel game: "value", each with its content (the address of the rule
 * picture).
 */
public class WheelRuleRequest extends HttpTask<BeanParser<WheelRuleRequest.WheelRules>> {

    /**
     * The bean type nests inside the request, so callers refer to it as
     * WheelRuleRequest.WheelRule.
     */
    public static class WheelRule {
        public String content;
    }

    public static class WheelRules {
        public ArrayList<WheelRule> value;
    }

    public WheelRuleRequest(Context context, Callback2<BeanParser<WheelRules>> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId());
    }

    @Override
    public int getRequestId() {
        return 10003037;
    }

    @Override
    public BeanParser<WheelRules> createResult() {
        // The anonymous subclass keeps WheelRules as a type argument that reflection can read at
        // run time.
        return new BeanParser<WheelRules>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
