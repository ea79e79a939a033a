package com.galmeto.meshow.room.http.parser;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.meshow.struct.UserListInfo;

/**
 * The accounts bound to the user, as the account binding screen lists them ("users": each its
 * platform in "id" and its account in "name"): the same request as HttpManager.getBindAccount.
 * Not the kkcommon request of this name, which asks for a web page's share text.
 */
public class NewsItemParser extends HttpTask<BeanParser<UserListInfo>> {

    public NewsItemParser(Context context, Callback2<BeanParser<UserListInfo>> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId());
    }

    @Override
    public int getRequestId() {
        return 10001043;
    }

    @Override
    public BeanParser<UserListInfo> createResult() {
        return new BeanParser<UserListInfo>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
