/*
 * Requests the latest treasure wins under request id 51050702. The constructor fixes how many to
 * ask for, getUrl sends it as the count parameter, and createResult gives a BeanParser typed with
 * WinRewardInfoBean.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.meshow.room.struct.WinRewardInfoBean;

/**
 * The latest treasure wins (WinRewardInfoBean), at most count of them.
 */
public class WinRewardListRequest extends HttpTask<BeanParser<WinRewardInfoBean>> {
    /**
     * Sent as count without a range check; 0 or a negative value goes out unchanged.
     */
    private int count;

    public WinRewardListRequest(Context context, Callback2<BeanParser<WinRewardInfoBean>> callback, int count) {
        super(context, callback);
        this.count = count;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "count", count);
    }

    @Override
    public int getRequestId() {
        return 51050702;
    }

    @Override
    public BeanParser<WinRewardInfoBean> createResult() {
        // The empty anonymous subclass records WinRewardInfoBean as its superclass's type
        // argument, so it survives erasure for reflection.
        return new BeanParser<WinRewardInfoBean>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
