/*
 * Handles a login response only when "TagCode" is present and 0. It hands "loginResult" to a
 * UserProfileParser, then copies token, nickname, money, phone number, username, password flag,
 * register time, area and coupon count into LocalSettings and CommonSetting. Next it decodes the
 * top-level "udpd" value through AppUtil.parseLoginToken and stores user id, password and encoded
 * credentials. Any exception makes parse return -1, yet settings written before the failure stay
 * written. getLoginResult exposes the parsed profile, and clearLoginState drops it with the
 * password and JSON.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.LocalSettings;

import org.json.JSONObject;

public class LoginParser extends ResponseParser {
    public long userId;
    public String password;
    private String nickname;
    private UserProfileParser loginData;
    public String token;
    private long money = 0;
    public boolean areaChanged;

    @Override
    public long parse(String jsonStr) {
        // Stays -1 when TagCode is absent, and nothing is stored in that case.
        long tagCode = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tmpStr = json.getString("TagCode");
                if (tmpStr != null)
                    tagCode = Long.parseLong(tmpStr);
                if (tagCode != 0)
                    return tagCode;
                // getJSONObject throws when loginResult is missing. That also skips the udpd
                // block, and the method returns -1.
                JSONObject tmpJSONObject = json.getJSONObject("loginResult");
                if (tmpJSONObject != null) {
                    loginData = new UserProfileParser(false);
                    loginData.parse(tmpJSONObject.toString());
                    long oldTime = loginData.profile.getCreateTime();
                    long newTime = LocalSettings.getInstance().getSavedTime();
                    boolean first = oldTime < newTime;
                    this.token = readString(tmpJSONObject, "token");
                    // A null or empty token leaves the stored token as it was; nickname below
                    // follows the same rule.
                    if (token != null && !token.equalsIgnoreCase(""))
                        LocalSettings.getInstance().setToken(token);

                    this.nickname = readString(tmpJSONObject, "nickname");
                    if (nickname != null && !nickname.equalsIgnoreCase("")) {
                        LocalSettings.getInstance().setNickname(nickname);
                    }
                    // Money, phone number and username are written without a presence check, so
                    // whatever the read helpers return for absent keys replaces the stored values.
                    this.money = readLong(tmpJSONObject, "money");
                    LocalSettings.getInstance().setMoney(money);
                    LocalSettings.getInstance().setPhoneNum(
                            readString(tmpJSONObject, "phoneNum"));
                    LocalSettings.getInstance().setUsername(
                            readString(tmpJSONObject, "username"));

                    boolean nopwd = readBoolean(tmpJSONObject, "noPwd");
                    // "noPwd" true means the account has no password, hence the negation.
                    LocalSettings.getInstance().setHasPassword(!nopwd);
                    // Taken from the top-level response rather than loginResult, and 0 when
                    // absent.
                    LocalSettings.getInstance().setRegisterTime(json.optLong("registerTime"));
                    if (tmpJSONObject.has("area")) {
                        int areaId = tmpJSONObject.getInt("area");
                        // The server area is adopted only when the user has not picked one and it
                        // differs. For example, with stored area 5, response area 7 sets 7 and
                        // areaChanged true, while response area 5 changes nothing.
                        if (!LocalSettings.getInstance().isAreaSelected() && areaId != LocalSettings.getInstance().getAreaId()) {
                            LocalSettings.getInstance().setAreaId(areaId);
                            // Never reset in this class, so an instance reused after a change
                            // keeps reporting true.
                            areaChanged = true;
                        }
                    }
                    CommonSetting.getInstance().saveCouponCount(readInt(tmpJSONObject, "couponCount"));
                }
                // Read from the top-level response. When the decoder returns null, userId and
                // password keep their previous values and nothing is stored.
                JSONObject udpJsonObject = AppUtil.parseLoginToken(readString("udpd"));
                if (udpJsonObject != null) {
                    userId = readLong(udpJsonObject, "userId");
                    password = readString(udpJsonObject, "password");
                    LocalSettings.getInstance().setUserId(userId);
                    LocalSettings.getInstance().setPassword(password);
                    // Credentials are encoded from the decimal user id and the password just
                    // stored.
                    String credentials = AppUtil.encodeCredentials(userId + "", password);
                    LocalSettings.getInstance().setCredentials(credentials);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Makes any failure after a 0 TagCode report -1, matching the missing-loginResult
            // case.
            tagCode = -1;
        }
        return tagCode;
    }

    /**
     * Returns the profile from the last successful loginResult, or null before one is parsed or
     * after clearLoginState.
     */
    public RoomRank getLoginResult() {
        if (loginData != null)
            return loginData.profile;
        else {
            Logger.logWarning("RetrievePasswordParser",
                    "loginResult is empty!!");
            return null;
        }
    }

    /**
     * Clears only in-memory state: LocalSettings keeps everything parse wrote, and token, nickname
     * and areaChanged are not cleared.
     */
    public void clearLoginState() {
        password = null;
        json = null;
        userId = 0;
        if (loginData != null)
            loginData.clear();
        loginData = null;
    }
}
