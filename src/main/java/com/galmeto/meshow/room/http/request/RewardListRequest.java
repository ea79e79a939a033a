/*
 * Sends page and pageSize with this class's request id and reads the reply into a BeanParser typed
 * for RewardListBean.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.meshow.room.struct.RewardListBean;

/**
 * A page of the treasure rewards (RewardListBean): pageSize of them, page numbered from 0.
 */
public class RewardListRequest extends HttpTask<BeanParser<RewardListBean>> {
    private int page;
    private int pageSize;

    public RewardListRequest(Context context, Callback2<BeanParser<RewardListBean>> callback, int page, int pageSize) {
        super(context, callback);
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public String getUrl() {
        // If pages count from 0 as the class comment says, page 2 with pageSize 20 covers the 41st
        // to 60th rewards.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "page", page, "pageSize", pageSize);
    }

    @Override
    public int getRequestId() {
        return 51050701;
    }

    @Override
    public BeanParser<RewardListBean> createResult() {
        // The anonymous subclass keeps RewardListBean in its generic superclass, where reflection
        // can read it; without the braces erasure would drop it.
        return new BeanParser<RewardListBean>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
