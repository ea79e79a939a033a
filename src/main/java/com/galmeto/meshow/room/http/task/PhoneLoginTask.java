/*
 * Builds the phone login request under request id 40000023. The constructor stores the country
 * code, phone number and verification code, getUrl sends them as the countryCode, phoneNum and
 * verifyCode parameters, and createResult returns a new LoginRoomListParser to read the reply.
 */
package com.galmeto.meshow.room.http.task;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.LoginRoomListParser;

/**
 * Logs in with a phone number (with its country code) and the code sent to it; the answer is a
 * login's (LoginRoomListParser: token, profile, rooms).
 */
public class PhoneLoginTask extends HttpTask<LoginRoomListParser> {

    private String countryCode;
    private String phoneNumber;
    /**
     * All three strings are stored as given, with no trimming or check for null or empty.
     */
    private String verificationCode;

    public PhoneLoginTask(Context context, Callback2<LoginRoomListParser> callback, String countryCode, String phoneNumber, String verificationCode) {
        super(context, callback);
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.verificationCode = verificationCode;
    }

    @Override
    public String getUrl() {
        // Arguments after the id alternate key then value, so each name must sit right before its
        // value; dropping one would shift every later pair.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "countryCode", countryCode, "phoneNum", phoneNumber, "verifyCode", verificationCode);
    }

    @Override
    public int getRequestId() {
        return 40000023;
    }

    @Override
    public LoginRoomListParser createResult() {
        // A new parser on each call, so answers from separate logins are read into separate
        // objects.
        return new LoginRoomListParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
