package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.UserProfileParser;

/**
 * A user's profile (UserProfileParser: profile). self tells the parser that the user is the
 * logged-in one, whose level and phone number it stores. Without a callback the result goes to
 * every registered callback.
 */
public class UserInfoRequest extends HttpTask<UserProfileParser> {

    private long userId;
    private boolean self;

    public UserInfoRequest(Context context, long userId, boolean self, Callback2<UserProfileParser> callback) {
        super(context, callback);
        this.userId = userId;
        this.self = self;
    }

    public UserInfoRequest(Context context, long userId, boolean self) {
        super(context);
        this.userId = userId;
        this.self = self;
    }

    public UserInfoRequest(long userId, Callback2<UserProfileParser> callback) {
        super(callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "targetUserId", userId);
    }

    @Override
    public int getRequestId() {
        return 10005001;
    }

    @Override
    public UserProfileParser createResult() {
        return new UserProfileParser(self);
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
