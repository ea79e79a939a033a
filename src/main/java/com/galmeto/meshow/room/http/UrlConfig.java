package com.galmeto.meshow.room.http;

import com.galmeto.kkcommon.sns.ReturnCodes;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.struct.BaseUser;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.struct.RegisterUser;
import com.galmeto.meshow.struct.UserInfo;

/**
 * The addresses of the requests that HttpManager and the screens send. An API request is the
 * logged-in user's (ApiUrlBuilder.buildUserFuncUrl: userId and token) with the FuncTag of the
 * operation that HttpManager reports it under, and the parameters named as its callers name them.
 * The h5 pages live under the web server.
 */
public final class UrlConfig {

    private UrlConfig() {
    }

    private static String func(int funcTag, Object... nameValues) {
        return ApiUrlBuilder.buildUserFuncUrl(funcTag, nameValues);
    }

    private static String page(String path) {
        return ServerUrl.HTTP_SERVER_WEB.getUrl() + path;
    }

    /** Fans (10003004, pageNum in subCode) or fans with a flag (10003003, flag in subCode). */
    public static String getFansUrl(int operation, long userId, int subCode) {
        return func(operation, "targetUserId", userId, operation == 10003003 ? "flag" : "pageNum", subCode);
    }

    /**
     * A room's entry (its socket address), as RoomInfoRequest asks for it, with the password of a
     * locked room (none for an open one).
     */
    public static String getRoomEntryUrl(long roomId, String password) {
        return func(ReturnCodes.roomEntryTag, "roomId", roomId, "password", password);
    }

    /** A user's profile (UserProfileParser), as UserInfoRequest asks for it. */
    public static String getUserDataUrl(long userId) {
        return func(10005001, "targetUserId", userId);
    }

    public static String getLoginUrl(String unionId, String name, String psw, int type, boolean isAutoLogin) {
        return func(40000021, "unionId", unionId, "username", name, "password", psw, "loginType", type,
                "autoLogin", isAutoLogin ? 1 : 0);
    }

    public static String getLoginViaVerifyUrl(BaseUser user) {
        return func(40000022, "phoneNum", user.phoneNum, "verifyCode", user.password, "loginType", user.getLoginType(),
                "unionId", user.unionId);
    }

    public static String getPurchaseGuardUrl(long roomId, int type, int duration) {
        return func(20031002, "roomId", roomId, "guardType", type, "duration", duration);
    }

    public static String getResetPasswordUrl(String account, String smsCode) {
        return func(10001005, "account", account, "verifyCode", smsCode);
    }

    public static String getRegisterUrl(RegisterUser user) {
        return func(10001006, "account", user.account, "loginType", user.getLoginType(), "unionId", user.unionId);
    }

    public static String getVerifyRegisterCodeUrl(String account, String smsCode) {
        return func(40001011, "account", account, "verifyCode", smsCode);
    }

    public static String getSearchRoomUrl(String key) {
        return func(10002008, "key", key);
    }

    public static String getSendClientIdUrl(String clientId) {
        return func(10005035, "clientId", clientId);
    }

    public static String getSendDeviceInfoUrl(DeviceInfo info) {
        return func(10007003, "model", info.model, "sdkVersion", info.sdkVersion, "versionName", info.versionName,
                "deviceUid", info.deviceUid, "network", info.network);
    }

    public static String getQuestLoginUrl() {
        return func(10007006);
    }

    public static String getSendSmsUrl(String phoneNum, int authType, int smsType) {
        return func(10001022, "phoneNum", phoneNum, "authType", authType, "smsType", smsType);
    }

    public static String getSetGuardCarUrl(long roomId, int open) {
        return func(20031009, "roomId", roomId, "carState", open);
    }

    public static String getSetPasswordUrl(String newPsw) {
        return func(40000012, "password", newPsw);
    }

    public static String getSetStealthUrl() {
        return func(10005057);
    }

    /** The stealth switch that the name card's menu turns over; the same request as getSetStealthUrl. */
    public static String getToggleSettingUrl() {
        return getSetStealthUrl();
    }

    public static String getBindAccountAllUrl(String account, int type) {
        return func(10001009, "account", account, "bindType", type);
    }

    public static String getUnbindAccountAllUrl(int type) {
        return func(10001010, "bindType", type);
    }

    public static String getChangePasswordUrl(String oldPwd, String newPwd) {
        return func(10001042, "oldPassword", oldPwd, "newPassword", newPwd);
    }

    public static String getUpdateProfileUrl(UserInfo user) {
        return func(10005002, "nickname", user.getNickname(), "gender", user.getGender(), "introduce", user.getIntro());
    }

    public static String getUserMessageBoxDetailedUrl(long roomId, int pageSize, int pageNum, int msgType,
                                                      long lastMsgTimes, long msgtime) {
        return func(10006104, "roomId", roomId, "pageSize", pageSize, "pageNum", pageNum, "msgType", msgType,
                "lastMsgTimes", lastMsgTimes, "msgtime", msgtime);
    }

    /** info: city code, country code, news type, max id as text. */
    public static String getUserDynamicNewsUrl(int pageNum, int pageSize, long startTime, String[] info) {
        return func(10006002, "pageNum", pageNum, "pageSize", pageSize, "startTime", startTime,
                "cityCode", info[0], "countryCode", info[1], "newsType", info[2], "maxId", info[3]);
    }

    public static String getVerifyCodeUrl(String account, String smsCode) {
        return func(40000010, "account", account, "verifyCode", smsCode);
    }

    public static String getLogoutUrl() {
        return func(10001025);
    }

    public static String getBuyVipUrl(int vipLevel, int duration, long roomId) {
        return func(10005010, "vipLevel", vipLevel, "duration", duration, "roomId", roomId);
    }

    public static String getCancelUserAdminUrl(long userId) {
        return func(10003020, "targetUserId", userId);
    }

    public static String getCheckVersionUrl(int versionCode, String type, int verType) {
        return func(10007002, "versionCode", versionCode, "type", type, "verType", verType);
    }

    /** Feedback: its text and the sender's contact, as the feedback screens pass them to HttpManager.sendFeedback. */
    public static String getFeedbackUrl(String content, String contact, int type, DeviceInfo info) {
        return func(10007001, "content", content, "contact", contact, "type", type,
                "versionName", info != null ? info.versionName : null,
                "model", info != null ? info.model : null, "sdkVersion", info != null ? info.sdkVersion : null);
    }

    public static String getBindAccountUrl() {
        return func(10001043);
    }

    public static String getGuardInfosUrl() {
        return func(20031001);
    }

    public static String getMobileGuestUserUrl() {
        return func(40000016);
    }

    public static String getMucEmoListUrl() {
        return func(20000006);
    }

    public static String getNewMessageCountUrl() {
        return func(50006102);
    }

    public static String getReportResultUrl(long reportedId, int verifyType) {
        return func(20000009, "reportedId", reportedId, "verifyType", verifyType);
    }

    public static String getRoomGameListUrl() {
        return func(80001001);
    }

    public static String getUserDynamicByIdUrl(long newsId, int srcId, String opAddress, String strRet) {
        return func(10006012, "newsId", newsId, "srcId", srcId, "opAddress", opAddress, "ret", strRet);
    }

    public static String getFirstRechargePackageUrl() {
        return func(20010013);
    }

    public static String getUserGuardListUrl(int pageNum, int pageSize) {
        return func(20031010, "pageNum", pageNum, "pageSize", pageSize);
    }

    public static String getUserManageRoomListUrl(int pageNum) {
        return func(10003012, "pageNum", pageNum);
    }

    public static String getUserPackageListUrl() {
        return func(50010014);
    }

    /** The same package list, for the room's configuration request. */
    public static String buildPackageListUrl() {
        return getUserPackageListUrl();
    }

    public static String getLotteryListUrl() {
        return func(10005036);
    }

    public static String getBindPhoneUrl(String phoneNum, String smsCode) {
        return func(40000025, "phoneNum", phoneNum, "verifyCode", smsCode);
    }

    /** The h5 page for applying to go live. */
    public static String getApplyLiveUrl() {
        return page("/apply/live");
    }

    /** The h5 page for asking an actor to go live, from a room search with no result. */
    public static String getLiveRoomRequestUrl() {
        return page("/live/request");
    }

    public static String getLiveRequestUrl() {
        return getLiveRoomRequestUrl();
    }
}
