/*
 * Gathers four profile fields and passes them in a fixed order (nickName, gender, city, introduce)
 * to ApiUrlBuilder.buildUserProfileUpdateUrl; the request id is 10005002 and the reply goes into a
 * plain ApiResult.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Saves the own profile: nickname, gender, city and introduction. Not the news list parser of
 * com.galmeto.meshow.room.sns.httpparser, which only shares the name.
 */
public class NewsListParser extends HttpTask<ApiResult> {

    /**
     * All four are strings, gender included, and are forwarded as given with no check here for
     * null or empty values.
     */
    private String nickName;
    private String gender;
    private String city;
    private String introduce;

    /**
     * The arguments after the callback follow the builder's parameter order, so two strings
     * swapped at a call site would still compile and be sent in each other's place.
     */
    public NewsListParser(Context context, Callback2<ApiResult> callback, String nickName, String gender,
                          String city, String introduce) {
        super(context, callback);
        this.nickName = nickName;
        this.gender = gender;
        this.city = city;
        this.introduce = introduce;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserProfileUpdateUrl(nickName, gender, city, introduce);
    }

    @Override
    public int getRequestId() {
        return 10005002;
    }

    @Override
    public ApiResult createResult() {
        return new ApiResult();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
