/*
 * Fetches recommended users to follow. getUrl takes no parameters, and a BeanParser reads the
 * answer into the nested RecommendFollows, whose list starts out empty.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.kkcommon.struct.RecommendFollowList;

import java.util.ArrayList;

/**
 * Asks for the users recommended to follow.
 */
public class GetRecommendFollowsReq extends HttpTask<BeanParser<GetRecommendFollowsReq.RecommendFollows>> {

    public GetRecommendFollowsReq(Context context, Callback2<BeanParser<GetRecommendFollowsReq.RecommendFollows>> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        // buildConfigUrl takes no arguments, so every instance asks for the same address.
        return ApiUrlBuilder.buildConfigUrl();
    }

    @Override
    public int getRequestId() {
        return 51011004;
    }

    @Override
    public BeanParser<GetRecommendFollowsReq.RecommendFollows> createResult() {
        // Anonymous subclass, so RecommendFollows stays readable through reflection at run time.
        return new BeanParser<RecommendFollows>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }

    /**
     * The answer: the users to recommend.
     */
    public static class RecommendFollows {
        /**
         * Set to an empty list at creation, so it is not null unless the parser writes null over
         * it.
         */
        public ArrayList<RecommendFollowList> recommendFollowList = new ArrayList<RecommendFollowList>();
    }

}
