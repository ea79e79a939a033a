package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.meshow.room.struct.UserMessageListBean;

/**
 * The user's message boxes as the message center lists them (UserMessageListBean): a page of
 * perPageCount boxes, with the newest line of each of the last maxCount messages.
 */
public class UserMessageListRequest extends HttpTask<BeanParser<UserMessageListBean>> {

    private final int perPageCount;
    private final int curPage;
    private final int maxCount;

    public UserMessageListRequest(Context context, Callback2<BeanParser<UserMessageListBean>> callback, int perPageCount, int curPage, int maxCount) {
        super(context, callback);
        this.perPageCount = perPageCount;
        this.curPage = curPage;
        this.maxCount = maxCount;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "perPageCount", perPageCount, "curPage", curPage, "maxCount", maxCount);
    }

    @Override
    public int getRequestId() {
        return 50006105;
    }

    @Override
    public BeanParser<UserMessageListBean> createResult() {
        return new BeanParser<UserMessageListBean>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
