/*
 * Maps each named endpoint to a set of addresses, one per runtime mode, and resolves the one to
 * use on request. Every constant stores a development and a production address, and constants
 * built with four arguments also store a staging and a development-staging address. getUrl calls
 * envUrl, which reads EnvConfig.isTestMode, AppSettings.isPreview and AppSettings.isDebugMode at
 * call time to choose one. The chosen address then goes through pointAtServer in the baseurl
 * package. The two static helpers are shortcuts for the main HTTP constant and the room constant.
 */
package com.galmeto.kkcommon.sns;

import android.text.TextUtils;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.cfg.EnvConfig;

/**
 * 服务器地址
 * devUrl 测试版本地址
 * prodUrl 正式版本地址
 */
public enum ServerUrl {
    /**
     * 消息服务基地址
     */
    HTTP_SERVER("http://203.0.113.10:9890/meShow/entrance?parameter=",
            "https://api.service.example/meShow/entrance?parameter=",
            "http://apigray.service.example/meShow/entrance?parameter=",
            "http://203.0.113.20:9090/meShow/entrance?parameter="),
    /**
     * 域名服务器
     */
    DOMAIN_SERVER("http://203.0.113.10:9890/",
            "https://api.service.example/",
            "https://api.service.example/",
            "http://203.0.113.20:9090/"),
    /**
     * h5页面基地址
     */
    HTTP_SERVER_WEB("http://203.0.113.10:9892",
            "https://www.web.example",
            null,
            "http://beta.platform.example:88"),
    /**
     * 充值（服务端）地址
     */
    HTTP_CHARGE_API("http://203.0.113.30:91/api8m/s0?params=",
            "https://api8.service.example/api8/s0?params=",
            "https://api8.service.example/api8/s0?params=",
            "http://203.0.113.20:9191/api8/s0?params="),
    /**
     * 订单确认（服务端）地址
     */
    HTTP_CONFIRM_ORDER_API("http://203.0.113.30:91/api8m/s1?params=",
            "https://api8.service.example/api8/s1?params=",
            "https://api8.service.example/api8/s1?params=",
            "http://203.0.113.20:9191/api8/s1?params="),
    /**
     * 充值（服务端）地址(老接口)
     */
    HTTP_CHARGE_API_OLD("http://203.0.113.30:91/api8m/entrance?parameter=",
            "https://api8.service.example/api8/entrance?parameter=",
            "https://api8.service.example/api8/entrance?parameter=",
            "http://203.0.113.20:9191/api8/entrance?parameter="),
    /**
     * 充值（paytm服务端）地址
     */
    HTTP_PAY_TM_URL("http://203.0.113.30:92/api/v1/paytm/init?",
            "http://www.portal.example:80/api/v1/paytm/init?"),

    /**
     * 下单（upi服务端）地址
     */
    HTTP_PAY_UPI_URL("http://203.0.113.30:92/api/v1/paytmupi/init?",
            "http://www.portal.example:80/api/v1/paytmupi/init?"),

    /**
     * upi 订单状态(服务端)地址
     */
    HTTP_UPI_ORDER_STATUS_URL("http://203.0.113.30:92/api/v1/paytm/inquire?",
            "http://www.portal.example:80/api/v1/paytm/inquire?"),
    /**
     * paytm 回调地址
     */
    HTTP_PAY_TM_CALLBACK_URL("http://203.0.113.30:92/api/v1/paytm/callback?",
            "http://www.portal.example:80/api/v1/paytm/callback?"),

    /**
     * facebook相关 服务端地址
     */
    HTTP_FACEBOOK_API("http://203.0.113.40:8080/meShow-abroad/entrance?parameter=", "http://203.0.113.40:8080/meShow-abroad/entrance?parameter="),
    /**
     * 客户端连接服务地址
     */
    ROOM_HTTP_SERVER("http://203.0.113.10:11005/?roomId=",
            "http://into.service.example/?roomId=",
            "http://into.service.example/?roomId=",
            "http://203.0.113.20:81/?roomId="),
    /**
     * 长连接 socket 广播服务端
     */
    DOMAIN_SOCKET_SERVER("http://203.0.113.10:11005/",
            "http://into.service.example/",
            "http://into.service.example/",
            "http://203.0.113.20:81/"),
    /**
     * 购票URL
     */
    BUY_TICKET_URL("http://10.0.0.2:100/Extra/ticket", "http://www.legacy.example/extra/ticket"),

    /**
     * 订单状态查询
     */
    HTTP_PAY_ORDER_QUERY("https://203.0.113.10:9191/api8/s3?params=", "https://api8.service.example/api8/s3?params="),
    /**
     * 充值接口
     */
    HTTP_3GCHARGE_API("http://api8.legacy.example:8080/api8/s3?params=", "http://api8.legacy.example:8080/api8/s3?params="),

    /**
     * 文件、图片上传地址
     */
    HTTP_FILE_UPLOAD_URL("http://api.web.example:9090/meShow/entrance", "https://api.service.example:9090/meShow/entrance",
            "https://api.service.example:9090/meShow/entrance", "http://203.0.113.20:9090/meShow/entrance"),

    /**
     * web分享配置地址
     */
    HTTP_SERVER_WEB_SHARE("https://rescdn.service.example/share/mobile/test_config/config_a_zh_CN.json",
            "https://rescdn.service.example/share/mobile/config/config_a_zh_CN.json"),
    /**
     * 主播连麦推荐模板
     */
    HTTP_SERVER_MIC_TEMPLATE("https://rescdn.service.example/share/download/templates_onmic.json",
            "https://rescdn.service.example/share/download/templates_onmic.json"),
    /**
     * 手机端授权地址
     */
    AUTHORIZE_URL("http://10.0.0.2:9595/OpenServer/oauth2/authorize",
            "http://open.platform.example/OpenServer/oauth2/authorize"),

    /**
     * Built with the two-argument constructor, so in test preview mode or production debug mode it
     * still resolves to its development or production address.
     */
    HTTP_SERVER_EXTERNAL("http://10.0.0.2:9595/OpenServer/getClientList?type=",
            "http://open.platform.example:9595/OpenServer/getClientList?type="),

    /**
     * xmpp服务器
     */
    XMPP_SERVER("10.0.0.81", "t.platform.example"),


    /**
     * 动态分享url
     */
    SHARE_DYNAMIC_URL("http://203.0.113.10:9892/news?newsId=","https://h5.service.example/news?newsId="),

    /**---------------------------------查看外部网址---------------------------------**/

    KK_SHOP_VIP_URL("http://203.0.113.10:9892", "https://h5.service.example/APP/shop?type=vip"),
    /**guard shop url**/
    KK_SHOP_GUARD_URL("http://203.0.113.10:9892/appshop/guardReferral", "https://h5.service.example/appshop/guardReferral"),
    /**
     * The development and production addresses here differ in path and query string as well as
     * host, so the page reached depends on the mode.
     */
    KK_SHOP_CAR_URL("http://203.0.113.10:9892/appshop/?type=car", "https://h5.service.example/APP/shop?type=car"),
    KK_SHOP_PRETTY_URL("http://203.0.113.10:9892/appshop/ticket", "https://h5.service.example/appshop/ticket"),
    /**
     * buy car ID url
     */
    KK_SHOP_BUY_CAR("http://203.0.113.10:9892/car/buy?propId=", "https://h5.service.example/car/buy?propId="),
    /**
     * The production address ends in an open propId parameter for the caller to fill, while the
     * next constant's carries a fixed value. Both development addresses are the same and take no
     * parameter.
     */
    KK_SHOP_BUY_VIP("http://203.0.113.10:9892/appshop/vip", "https://h5.service.example/appshop/openVip?propId="),
    KK_SHOP_BUY_VIP_GO("http://203.0.113.10:9892/appshop/vip", "https://h5.service.example/appshop/openVip?propId=100001"),

    /**
     * 米积分支付
     **/
    KK_BUY_MI_LOGIN_URL("http://api8.staging.example:9191/payment/entrance?parameter=",
            "http://api8.legacy.example:8080/api8/entrance?parameter="),
    KK_BUY_MI_PAY_URK("http://api8.staging.example:9191/payment/s0?params=",
            "http://api8.legacy.example:8080/api8/s0?params="),
    /**
     * 应用程序打点服务器
     **/
    KK_STATISTICS_IS_UPLOAD_URL("http://10.4.15.133:81/md/LS",
            "http://md.service.example/md/LS"),
    KK_STATISTICS_UPLOAD_DATA_URL("http://10.4.15.133:81/md/ANDROID/",
            "http://md.service.example/md/ANDROID"),

    KK_DYNAMIC_SHARE_URL("http://10.0.0.2:100/extra/share_state?newsId=", "http://www.legacy.example/extra/share_state?newsId="),

    KK_H5_SHARE_URL("http://203.0.113.10:9892/", "https://www.share.example/"),
    /**
     * APM 数据上报地址
     */
    KK_ANALYTICS_URL("http://10.4.15.133:81/apm-store-web/messagePosted", "http://md.service.example/apm-store-web/messagePosted"),

    /**
     * One of the constants with four addresses: test mode with preview resolves to the fourth, and
     * production with debug mode resolves to the third.
     */
    PK_RANK_INTEGRAL_RULE("http://10.4.15.78:1222/novice/tt", "http://m.legacy.example/novice/tt", "http://10.4.15.78:1223/novice/tt", "http://10.0.13.22:1222/novice/tt"),
    PAYPAL_RETURN_URL("http://h5.service.example/PayPal/notify?userId=", "http://h5.service.example/PayPal/notify?userId="),
    PAYPAL_CANCEL_URL("http://h5.service.example/PayPal/cancel", "http://h5.service.example/PayPal/cancel"),
    /**
     * These payment entries end in '?' or '=' and so act as prefixes. getUrl appends nothing, so
     * any query string has to be added by the caller.
     */
    EASYPAISA_URL("http://203.0.113.30:92/api/v2/easypaisa/init?", "https://localpayment.web.example/api/v2/easypaisa/init?"),
    JAZZCASH_URL("http://www.portal.example/api/v1/jazz/init?", "https://www.portal.example/api/v1/jazz/init?"),
    MPESA_URL("http://www.portal.example/api/v1/mpesa/init?parameter=", "https://www.portal.example/api/v1/mpesa/init?parameter="),
    BKASH_URL("http://203.0.113.30:92/api/v1/sslcommerz/init?", "https://www.portal.example/api/v1/sslcommerz/init?"),
    AAMARPAY_URL("http://www.portal.example:8000/api/v1/aamarpay/init?", "https://www.portal.example/api/v1/aamarpay/init?"),
    NINE_APPS_URL("http://203.0.113.30:92/api/v1/nineapps/init?", "https://www.portal.example/api/v1/nineapps/init?"),
    NINE_APPS_NOTIFY_URL("http://203.0.113.30:92/api/v1/nineapps/notify", "https://www.portal.example/api/v1/nineapps/notify"),

    ENG_GOOGLE_PLAY_SHARE_URL("http://203.0.113.10:9892/download", "https://www.share.example/download"),

    /**
     * Constants that pass the same address twice resolve to the same text in every mode before
     * pointAtServer is applied.
     */
    FEEDBACK_FACKBOOK_LINK("https://www.facebook.com/example.page/", "https://www.facebook.com/example.page/"),
    FEEDBACK_FACKBOOK_VN_LINK("https://www.facebook.com/example.page.vn/", "https://www.facebook.com/example.page.vn/"),
    FEEDBACK_EMAIL_LINK("mailto:support@mail.example", "mailto:support@mail.example"),
    FEEDBACK_FAQ("https://h5.service.example/my/faq", "https://h5.service.example/my/faq"),
    ROOM_SHARE_URL("https://www.share.example/", "https://www.share.example/"),
    PK_RANK_QUESTION_URL("http://m.legacy.example/question?noticeId=33", "http://m.legacy.example/question?noticeId=33"),
    GOLD_TASK_SHOP("http://203.0.113.10:9892/gold/mall", "https://h5.service.example/gold/mall"),
    GOLD_TASK_LOTTER("http://203.0.113.10:9892/gold/draw", "https://h5.service.example/gold/draw"),
    USER_WEALTH_LEVEL_URL("http://h5.service.example/my/levelwealth", "http://h5.service.example/my/levelwealth"),
    USER_LOGIN_AGREEMENT("https://h5.service.example/my/agreement", "https://h5.service.example/my/agreement"),
    ME_PROFILE_MY_LEVEL_URL("http://203.0.113.10:9892/my/level/?userId=", "https://h5.service.example/my/level/?userId="),

    /**
     * The package name is read when the enum class is first initialized, so
     * KKCommonApplication.g() must already return a usable application at that moment. If this
     * expression throws, initialization fails for every constant in the enum, not just this one.
     */
    APP_STORE("market://details?id=" + KKCommonApplication.g().getPackageName(), "market://details?id=" +
            KKCommonApplication.g().getPackageName()),
    FACKBOOK_PAGE_ID("fb://page/000000000000000", "fb://page/000000000000000"),
    LUCK_PAISA_URL("http://h5.service.example/app/luckyguide/index.html", "http://h5.service.example/app/luckyguide/index.html"),
    Official_Account_URL("http://www.portal-tv.example/app/officialbadges/index.html", "http://www.portal-tv.example/app/officialbadges/index.html"),
    Talent_level_Exp_URL("https://h5.service.example/my/talentlevel", "https://h5.service.example/my/talentlevel"),
    PUSH_TRACK_DATA_URL("http://203.0.113.20/share/mobile/config/track_data.dat", "http://rescdn.service.example/app/agora_track_data.dat"),

    SIGN_TALENT_AGREE_URL("http://203.0.113.10:9892/novice/talent", "https://h5.service.example/novice/talent"),
    LIVE_AGREE_URL("https://h5.service.example/my/talentagreement", "https://h5.service.example/my/talentagreement"),
    PK_SEASON_RULES_URL("http://203.0.113.10:9892/novice/pkRule", "https://h5.service.example/novice/pkRule"),
    GROUP_TOP_RANK_RULE_URL("http://203.0.113.10:9892/novice/groupRule", "https://h5.service.example/novice/groupRule"),
    HOUR_RANK_RULES_URL("http://203.0.113.10:9892/novice/likeRule", "https://www.portal.example/novice/likeRule"),
    EARNINGS_H5_URL("http://203.0.113.10:9892/earnings", "https://h5.service.example/earnings"),
    LUKCY_SHOVEL_RULES_URL("http://203.0.113.10:9892/game/alibabaCaveRule", "https://www.portal.example/game/alibabaCaveRule"),
    VIP_SVIP_DETAIL_URL("http://203.0.113.10:9892/novice/privilegeRule", "http://h5.service.example/novice/privilegeRule"),
    VIP_SVIP_PRIVILEGE_DETAIL_URL("http://203.0.113.10:9892/novice/privilegeRule?vipIndex=", "http://h5.service.example/novice/privilegeRule?vipIndex=");


    /**
     * Same mode rules as HTTP_SERVER.getUrl(), because the helper simply delegates to it; the next
     * helper does the same for ROOM_HTTP_SERVER.
     */
    public static String getHttpServerUrl() {
        return HTTP_SERVER.getUrl();
    }

    public static String getRoomHttpServerUrl() {
        return ROOM_HTTP_SERVER.getUrl();
    }

    /**
     * With the setting meshow.server given, the address goes to the stand-in server (see
     * baseurl.ServerUrl.pointAtServer).
     */
    public String getUrl() {
        // Nothing is cached. The mode flags are read again on each call, so changing them alters
        // the next result without any reset step.
        return com.galmeto.kkcommon.baseurl.ServerUrl.pointAtServer(envUrl());
    }

    /**
     * 测试环境下预览时优先 devStagingUrl，正式环境下调试时优先 stagingUrl
     */
    private String envUrl() {
        // Worked example for HTTP_SERVER: with test mode and preview both on, devStagingUrl is set
        // and non-empty, so the fourth constructor argument is returned. For a two-argument
        // constant the field is null, TextUtils.isEmpty reports true, and devUrl is used instead.
        if (EnvConfig.isTestMode) {
            if (AppSettings.isPreview && !TextUtils.isEmpty(devStagingUrl)) {
                return devStagingUrl;
            }
            // In test mode stagingUrl and isDebugMode are never consulted.
            return devUrl;
        }

        // In production isPreview is ignored. For example, HTTP_SERVER_WEB passes null as its
        // staging address, so in debug mode this check fails and prodUrl is returned.
        if (AppSettings.isDebugMode && !TextUtils.isEmpty(stagingUrl)) {
            return stagingUrl;
        }

        // Reached in production without debug mode, or in debug mode when stagingUrl is null or
        // empty. Every constant here passes a non-null production address.
        return prodUrl;
    }

    /**
     * These fields are public and not final, and each enum constant exists once per class loader.
     * Any assignment to them therefore changes what every later getUrl call returns across the
     * whole process.
     */
    public String devUrl;
    public String prodUrl;
    public String stagingUrl;
    public String devStagingUrl;

    /**
     * Leaves stagingUrl and devStagingUrl null, which envUrl treats the same as empty, so only
     * devUrl and prodUrl are ever chosen for these constants.
     */
    ServerUrl(String devUrl, String prodUrl) {
        this.devUrl = devUrl;
        this.prodUrl = prodUrl;
    }

    /**
     * Argument order is development, production, staging, then development-staging; passing null
     * or an empty string for either of the last two makes envUrl fall back as if it were absent.
     */
    ServerUrl(String devUrl, String prodUrl, String stagingUrl, String devStagingUrl) {
        this.devUrl = devUrl;
        this.prodUrl = prodUrl;
        this.stagingUrl = stagingUrl;
        this.devStagingUrl = devStagingUrl;
    }


}
