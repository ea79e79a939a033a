/*
 * Parses a login response. A non-zero TagCode keeps only userId and phoneNum, plus, for two
 * specific tags, a LoginBlackDesc built from the response's lock texts. A zero TagCode fills
 * token, gtClientId and fcmToken, runs a UserProfileParser over the same string, and writes the
 * phone number, username, password flags, register time, medals and coupon count into the shared
 * LocalSettings and CommonSetting singletons. The TagCode is returned, and release drops the
 * token, the profile parser and the parsed JSON.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SnsJsonParser;
import com.galmeto.kkcommon.struct.LoginBlackDesc;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.statistics.StatLogger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class LoginParser2 extends ResponseParser {
    public long userId;

    public String token;

    public UserProfileParser userInfoParser;

    public LoginBlackDesc lockDesc;

    public String phoneNum;

    public String gtClientId;

    public String fcmToken;    // fcm token

    public boolean needPassword;

    @Override
    public long parse(String str) {
        long lTag = -1;
        StatLogger.log("LoginParser", "===051818 jsonStr received");
        try {
            json = NBSJSONObjectInstrumentation.init(str);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                lTag = tagCode != null ? Long.parseLong(tagCode) : -1;

                if (lTag != 0) {
                    // Failure responses still fill userId (default 0) and phoneNum for the caller.
                    userId = readLongWithDefault("userId", 0);

                    phoneNum = readString("phoneNum");
                    // lockDesc is built only for these two tag values. For any other failure it
                    // keeps its previous value, which is null on a fresh instance.
                    if(lTag==1130108L||lTag==1130104L)
                    {
                        lockDesc =new LoginBlackDesc();
                        lockDesc.lockDesc=json.optString("lockDesc");
                        lockDesc.lockTip=json.optString("lockTip");
                        lockDesc.violationNote=json.optString("violationNote");
                        lockDesc.note=json.optString("note");
                    }
                } else {
                    // 获取令牌
                    token = readString("token");
                    int riCount = readInt("RICount");
                    int riGiftTotal = readInt("RIGiftTotal");

                    gtClientId = readString("gtClientId");
                    fcmToken = readString("fcmToken");

                    // 获取个人用户信息
                    userInfoParser = new UserProfileParser(true);
                    // The profile parser is given the whole response string, not a sub-object of
                    // it.
                    userInfoParser.parse(str);

                    LocalSettings.getInstance()
                            .setPhoneNum(readString("phoneNum"));
                    LocalSettings.getInstance()
                            .setUsername(readString("username"));
                    // The flag is inverted: noPwd true stores passwordSet false. defPwd below
                    // counts as set only when it equals exactly 1.
                    LocalSettings.getInstance()
                            .setPasswordSet(!readBoolean("noPwd"));
                    LocalSettings.getInstance()
                            .setDefaultPwd(readInt("defPwd") == 1);

                    LocalSettings.getInstance()
                            .setRegisterTime(json.optLong("registerTime"));
                    json.has("area");

                    if (json.has("userMedal")) {
                        String userMedal = json.getString("userMedal");
                        if (userMedal != null)
                            SnsJsonParser.parseUserMedals(userMedal);
                    }

                    CommonSetting.getInstance().saveCouponCount(readInt("couponCount"));
                }

            }
        } catch (Exception e) {
            // Exceptions are only printed, and lTag keeps the value it had already reached. So a
            // failure after the tag was read still returns that tag, for example 0 when a settings
            // write throws.
            e.printStackTrace();
        }
        return lTag;
    }

    /**
     * Clears the profile parser before dropping it; userId, phoneNum, lockDesc and the other
     * fields are left as they are.
     */
    public void release() {
        token = null;
        if (userInfoParser != null)
            userInfoParser.clear();
        userInfoParser = null;
        json = null;
    }

}
