/*
 * Builds the request URLs that the app sends to its backend and to payment gateways, all as static
 * methods with no state of their own. Most builders start from a fresh JSONObject from baseParams
 * or baseParamsAlt, add a FuncTag and request fields, then URL-encode the whole JSON text and
 * append it to a base URL from ServerUrl or EnvConfig. The gateway builders (JazzCash, Paytm, UPI,
 * aamarPay, bKash, Easypaisa) instead join name=value pairs with '&' and append them directly to a
 * gateway URL. Shared values such as the logged-in user id, token, nickname, channel and language
 * are read from the CommonSetting singleton at call time, so a URL built before login or after
 * logout carries whatever that singleton holds then. A JSONException while filling the object is
 * printed and the partly filled object is still encoded and returned.
 */
package com.galmeto.kkcommon.sns.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.cfg.EnvConfig;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.sns.ReturnCodes;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.struct.FeedItem;
import com.galmeto.kkcommon.util.SignUtil;
import com.galmeto.kkcommon.util.AppUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口地址构建
 */
public final class ApiUrlBuilder {

    /**
     * Common fields for the backend JSON requests, with platform 2 and the current language under
     * "l". A new object is made on each call, so builders can add or overwrite keys without
     * affecting each other.
     */
    private static JSONObject baseParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("platform", 2);
            params.put("a", AppSettings.serverType);
            params.put("c", CommonSetting.getInstance().getChannelId());
            params.put("v", AppUtil.getVersionCode());
            params.put("l", CommonSetting.getInstance().getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Returns null for null or empty input, otherwise the UTF-8 form encoding of the text, where a
     * space becomes '+' and, for example, {"a":1} becomes %7B%22a%22%3A1%7D. The whole JSON body
     * passes through here, so the server must decode it before parsing.
     */
    private static String urlEncode(String content) {
        String result = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                result = URLEncoder.encode(content, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Unlike urlEncode, an empty string stays an empty string and null stays null instead of both
     * becoming null. Appended to a buffer, "" gives a bare "email=" while null is written as the
     * four letters "null".
     */
    private static String encodeQueryValue(String value) {
        return TextUtils.isEmpty(value) ? value : urlEncode(value);
    }

    /**
     * jazzCash
     */
    public static String buildJazzCashUrl(long userId, String orderId, int amount, String phoneNum) {
        // Pairs go out in the fixed order amount, orderId, type, userId, and no value is
        // URL-encoded, so orderId and phoneNum must already be safe for a query string. phoneNum
        // is sent under the key "type".
        StringBuffer buffer = new StringBuffer();
        buffer.append("amount")
                .append("=")
                .append(amount);
        buffer.append("&")
                .append("orderId")
                .append("=")
                .append(orderId);
        buffer.append("&")
                .append("type")
                .append("=")
                .append(phoneNum);
        buffer.append("&")
                .append("userId")
                .append("=")
                .append(userId);

        // No '?' or '&' is added between the gateway URL and the pairs. With amount 100, orderId
        // "A1", phoneNum "03" and userId 7 the tail is amount=100&orderId=A1&type=03&userId=7.
        return ServerUrl.JAZZCASH_URL.getUrl() + buffer.toString();
    }

    /**
     * mpesa
     */
    public static String buildMpesaUrl(long userId, String orderId, String msisdn, int amount) {
        // Uses the platform-129 base fields, like the other charge and order builders, and the
        // whole JSON is encoded as one value.
        JSONObject params = baseParamsAlt();
        try {
            params.put("orderId", orderId);
            params.put("userId", userId);
            params.put("amount", amount);
            params.put("msisdn", msisdn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // params.toString() is at least "{}", so urlEncode never returns null here and the URL
        // always ends with an encoded JSON object.
        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.MPESA_URL.getUrl()).append(encodedBody);

        return builder.toString();
    }

    /**
     * paypal商品下单
     */
    public static String buildPaypalChargeUrl(String productId, int payMoney, long userId,
                                              int paymentMode, String ipAddress, String imei,
                                              String macAddress, String appId, String charge,
                                              long fromUserId, long toUserId, String channel) {
        // The paying account is fromUserId, and its token is attached only when it is the
        // logged-in user; a payment made for someone else is sent without the payer's token.
        JSONObject params = baseParamsAlt();
        try {
            // FuncTag goes out as the JSON string "10005901" here, whereas most other builders put
            // it as a JSON number.
            params.put("FuncTag", Integer.toString(10005901));
            params.put("userId", fromUserId);
            if (fromUserId == CommonSetting.getInstance().getUserId()) {
                params.put("token", CommonSetting.getInstance().getToken());
            }
            // Optional strings such as productId, ipAddress, imei, macAddress, appId, charge and
            // channel are added only when non-empty, so the server sees the key absent rather than
            // blank.
            if (!TextUtils.isEmpty(productId)) {
                params.put("productId", productId);
            }
            params.put("paymentMode", paymentMode);
            params.put("payMoney", payMoney);
            // The logged-in user id is appended directly to the return URL; for user 12345 the
            // value is the PayPal return URL followed by "12345".
            params.put("returnUrl", ServerUrl.PAYPAL_RETURN_URL.getUrl() + CommonSetting.getInstance().getUserId());
            params.put("cancelUrl", ServerUrl.PAYPAL_CANCEL_URL.getUrl());

            // toUserId is written under the key "fromUserId", together with the logged-in token,
            // and only when it is positive and equal to the logged-in user id; 0 or a different id
            // adds neither key.
            if (toUserId > 0 && toUserId == CommonSetting.getInstance().getUserId()) {
                params.put("fromUserId", toUserId);
                params.put("fromToken", CommonSetting.getInstance().getToken());
            }
            if (!TextUtils.isEmpty(ipAddress)) {
                params.put("ipaddress", ipAddress);
            }
            if (!TextUtils.isEmpty(imei)) {
                params.put("imei", imei);
            }
            if (!TextUtils.isEmpty(macAddress)) {
                params.put("macaddress", macAddress);
            }

            if (!TextUtils.isEmpty(appId)) {
                params.put("appId", appId);
            }

            if (!TextUtils.isEmpty(charge)) {
                // The charge argument is sent under the key "params".
                params.put("params", charge);
            }

            if (!TextUtils.isEmpty(channel)){
                params.put("channel",channel);
            }
            // Only payment mode 95 gets the extra country field; every other mode omits it.
            if (paymentMode == 95){
                params.put("country",360);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_CHARGE_API.getUrl()).append(encodedBody);

        return builder.toString();
    }

    /**
     * paypal商品下单成功后确认下单
     */
    public static String buildPaypalConfirmUrl(String tokenPaypal, String payerId, String orderId, int payMoney, int paymentMode) {
        // Always sent as the logged-in user with that user's token, whatever account started the
        // order; the PayPal token and payer id are passed through unchanged.
        JSONObject params = baseParamsAlt();
        try {
            params.put("FuncTag", Integer.toString(10005902));
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("paymentMode", paymentMode);
            params.put("tokenPaypal", tokenPaypal);
            params.put("payerId", payerId);
            params.put("orderId", orderId);
            params.put("payMoney", payMoney);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_CONFIRM_ORDER_API.getUrl()).append(encodedBody);

        return builder.toString();
    }

    /**
     * paytm 调用回调
     */
    public static String buildPaytmCallbackUrl(Bundle bundle) {
        // A null bundle gives an empty string, not the bare callback URL, so callers can test for
        // "" before requesting.
        if (bundle == null) {
            return "";
        }
        // Bundle key order is not specified, so the pair order in the URL may vary between calls
        // with the same data.
        Set<String> keys = bundle.keySet();
        StringBuffer buffer = new StringBuffer();
        for (String key : keys) {
            try {
                // Keys are appended raw and values URL-encoded, and every pair is followed by '&',
                // so a non-empty result ends with '&'. Each value must be a String:
                // bundle.getString gives null otherwise, and URLEncoder.encode throws
                // NullPointerException on null, which is not caught here.
                buffer.append(key)
                        .append("=")
                        .append(URLEncoder.encode(bundle.getString(key), "UTF-8"))
                        .append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return ServerUrl.HTTP_PAY_TM_CALLBACK_URL.getUrl() + buffer.toString();
    }

    /**
     * paytm
     */
    public static String buildPaytmUrl(long userId, int amount, String orderId, String mobile, String email) {
        // Same query form as the other gateway builders; mobile and email are URL-encoded. mobile
        // and email are added only when non-empty, and the others are always present.
        StringBuffer buffer = new StringBuffer();
        buffer.append("userId")
                .append("=")
                .append(userId);
        buffer.append("&")
                .append("amount")
                .append("=")
                .append(amount);
        buffer.append("&")
                .append("orderId")
                .append("=")
                .append(orderId);
        if (!TextUtils.isEmpty(mobile)) {
            buffer.append("&")
                    .append("mobile")
                    .append("=")
                    .append(urlEncode(mobile));
        }

        if (!TextUtils.isEmpty(email)) {
            buffer.append("&")
                    .append("email")
                    .append("=")
                    .append(urlEncode(email));
        }

        // With userId 7, amount 50, orderId "X" and mobile "+91 1" the tail is
        // userId=7&amount=50&orderId=X&mobile=%2B91+1.
        return ServerUrl.HTTP_PAY_TM_URL.getUrl() + buffer.toString();
    }

    public static String buildServerVersionUrl() {
        // Carries only the base fields plus a fixed version of 2, with no user id or token.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 10011001);
            params.put("version", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    /**
     * 旧版商品
     */
    public static String buildChargeOldUrl(int paymentMode, long referrerId) {
        // The payment mode is sent under the key "area", and referrerId is added only when
        // positive, so 0 and negative values leave the key out.
        JSONObject params = baseParamsAlt();
        try {
            params.put("version", 106);
            params.put("FuncTag", 10005072);
            params.put("area", paymentMode);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            if (referrerId > 0) {
                params.put("referrerId", referrerId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_CHARGE_API_OLD.getUrl())
                .append(encodedBody);

        return builder.toString();
    }

    /**
     * 上传崩溃日志
     */
    public static String buildCrashUploadUrl() {
        // The host here is a literal in the code and is not read from ServerUrl or EnvConfig like
        // the other builders; only the logged-in user id is appended as a plain query pair.
        StringBuilder builder = new StringBuilder();
        builder.append("http://api.service.example:8080/server/uploadCrash.action?");
        builder.append("userId").append("=").append(CommonSetting.getInstance().getUserId());
        return builder.toString();
    }

    public static String buildVideoStatusUrl() {
        // Sent as the logged-in user with its token, to the HTTP_SERVER base.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 51020302);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    public static String buildConfigUrl() {
        // Only the base fields and FuncTag, with no user id or token, so it can be built before
        // login.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 51011004);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        builder.append(EnvConfig.getInstance().getApiUrl()).append(urlEncode(params.toString()));
        return builder.toString();
    }

    public static String buildTaskRewardUrl(long taskId) {
        // Sent as the logged-in user; taskId is the only request-specific field.
        JSONObject params = baseParams();
        try {
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("FuncTag", 51010303);
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("taskId", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(EnvConfig.getInstance().getApiUrl()).append(encodedBody);

        return builder.toString();
    }

    /**
     * 获取用户分页信息
     */
    public static String buildUserPagedUrl(long userId, long pageIndex, long countPerPage) {
        // The userId argument is the user whose pages are asked for, while the token is always the
        // logged-in user's, so the two may belong to different accounts.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 51011002);
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("userId", userId);
            params.put("pageIndex", pageIndex);
            params.put("countPerPage", countPerPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        builder.append(EnvConfig.getInstance().getApiUrl()).append(urlEncode(params.toString()));
        return builder.toString();
    }

    public static String buildPlatformPagedUrl(long userId, int pageIndex, int countPerPage) {
        // Like buildUserPagedUrl, the userId argument and the logged-in token can differ.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 10003011);
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("userId", userId);
            params.put("pageIndex", pageIndex);
            params.put("countPerPage", countPerPage);
            // baseParams already holds platform 2; put replaces the value, so this line leaves the
            // request unchanged.
            params.put("platform", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        builder.append(EnvConfig.getInstance().getApiUrl()).append(urlEncode(params.toString()));
        return builder.toString();
    }

    /**
     * 直播间接口信息
     */
    public static String buildRoomUrl(long roomId) {
        // FuncTag comes from the ReturnCodes.roomEntryTag constant, and the request has no user id
        // or token.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", ReturnCodes.roomEntryTag);
            params.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        builder.append(EnvConfig.getInstance().getApiUrl()).append(urlEncode(params.toString()));
        return builder.toString();
    }

    /**
     * 短信验证码接口信息
     */
    public static String buildSmsCodeUrl(String phoneCode, String phoneNum, int smsType, long userId) {
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 40000020);
            params.put("phoneCode", phoneCode);
            params.put("phoneNum", phoneNum);
            params.put("smsType", smsType);
            // userId is added only when positive, so a request before login sends just the phone
            // fields.
            if (userId > 0) {
                params.put("userId", userId);
            }
            // The signature is computed over every field put so far and only then stored as "sv";
            // a field added after this point would not be covered by the signature, so signed
            // fields must be put before it.
            String sign = SignUtil.getSign(params);
            params.put("sv", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(urlEncode(params.toString()));
        return builder.toString();
    }

    public static String buildLinkCheckUrl(String linkUrl) {
        // The link is carried inside the JSON, so it is encoded once as part of the body, not
        // separately.
        JSONObject param = baseParams();
        try {
            param.put("FuncTag", 51090306);
            param.put("url", linkUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder encodeBody = new StringBuilder();
        encodeBody.append(EnvConfig.getInstance().getApiUrl()).append(urlEncode(param.toString()));
        return encodeBody.toString();
    }

    /**
     * 充值专用url
     */
    public static String buildChargePaymentModeUrl(int paymentType) {
        // No user id or token, only the payment mode, sent to the old charge endpoint.
        JSONObject params = baseParamsAlt();
        try {
            params.put("FuncTag", 10005034);
            params.put("paymentMode", paymentType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_CHARGE_API_OLD.getUrl())
                .append(urlEncode(params.toString()));
        return builder.toString();
    }

    /**
     * 充值专用url
     */
    public static String buildChargeUserUrl() {
        // Sent as the logged-in user with its token; no payment mode.
        JSONObject params = baseParamsAlt();
        try {
            params.put("FuncTag", 10005078);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_CHARGE_API_OLD.getUrl())
                .append(urlEncode(params.toString()));
        return builder.toString();
    }

    /**
     * 充值专用url
     */
    public static String buildChargePaymentUrl(int paymentType) {
        // Combines the logged-in user and token with the given payment mode, on the old charge
        // endpoint.
        JSONObject params = baseParamsAlt();
        try {
            params.put("FuncTag", 10005082);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("paymentMode", paymentType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_CHARGE_API_OLD.getUrl())
                .append(urlEncode(params.toString()));
        return builder.toString();
    }

    /**
     * 更新用户信息
     */
    public static String buildUserProfileUpdateUrl(String nickName, String gender, String area, String introduce) {
        // Sent as the logged-in user; empty nickname, gender or area are left out, and area is
        // sent under the key "city".
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 10005002);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            if (!TextUtils.isEmpty(nickName)) {
                params.put("nickname", nickName);
            }

            if (!TextUtils.isEmpty(gender)) {
                params.put("gender", gender);
            }

            if (!TextUtils.isEmpty(area)) {
                params.put("city", area);
            }
            // introduce is put without an emptiness check: an empty string is sent as empty, while
            // null makes Android's JSONObject.put remove the key, so it is absent.
            params.put("introduce", introduce);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    /**
     * paytm 4 upi 查询充值状态
     */
    public static String buildUpiOrderStatusUrl(String orderId) {

        // thirdPartyId is always the literal true, and orderId is appended without URL encoding.
        StringBuilder builder = new StringBuilder();
        builder.append("orderId")
                .append("=")
                .append(orderId);
        builder.append("&")
                .append("thirdPartyId")
                .append("=")
                .append(true);

        return ServerUrl.HTTP_UPI_ORDER_STATUS_URL.getUrl() + builder.toString();
    }

    /**
     * paytm 4 upi
     */
    public static String buildPayUpiUrl(long amount, long userId, String orderId, boolean directToPaytm) {

        // Booleans are appended as the text "true" or "false"; with userId 7, amount 50, orderId
        // "X" and directToPaytm false the tail is
        // userId=7&amount=50&orderId=X&directToPaytm=false.
        StringBuilder builder = new StringBuilder();
        builder.append("userId")
                .append("=")
                .append(userId);
        builder.append("&")
                .append("amount")
                .append("=")
                .append(amount);
        builder.append("&")
                .append("orderId")
                .append("=")
                .append(orderId);
        builder.append("&")
                .append("directToPaytm")
                .append("=")
                .append(directToPaytm);

        return ServerUrl.HTTP_PAY_UPI_URL.getUrl() + builder.toString();
    }

    /**
     * 获取文件上传签名
     */
    public static String buildUploadSignUrl(int resType, String filePath, boolean isVideo) {
        // Requests an upload signature for the logged-in user, and the whole body is itself signed
        // with "sv".
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 52080101);
            params.put("userId", CommonSetting.getInstance().getUserId());
            if (isVideo) {
                //1为视频，2为图片
                params.put("mimeType", 1);
            } else {
                params.put("mimeType", 2);
            }
            // resumeUp is always 1.
            params.put("resumeUp", 1);

            params.put("token", CommonSetting.getInstance().getToken());
            params.put("resType", resType);
            // The suffix starts at the first '.' after the last '/', so "clip.mp4" gives ".mp4" and
            // "photo.large.jpg" gives ".large.jpg". A name with no '.' falls back to ".mp4" or ".jpg" by isVideo.
            // filePath must not be null: indexOf would throw, and only JSONException is caught.
            int index = filePath.indexOf(".", filePath.lastIndexOf("/") + 1);
            if (index >= 0) {
                filePath = filePath.substring(index);
            } else {
                if (isVideo) {
                    filePath = ".mp4";
                } else {
                    filePath = ".jpg";
                }
            }

            params.put("suffix", filePath);
            // abroad is always 3 and is put before signing, so it is covered by the signature.
            params.put("abroad", 3);
            // Every field above, the derived suffix included, goes into the signature, which is
            // why "sv" is put last.
            String sign = SignUtil.getSign(params);
            params.put("sv", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(EnvConfig.getInstance().getApiUrl()).append(encodedBody);

        return builder.toString();
    }

    /**
     * 上传到ECloud
     */
    public static String buildECloudUploadUrl(int resType, String filePath, int idxList) {
        // Sent as the logged-in user without a token; the idxList argument is sent as
        // "eCloudType".
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 52080102);
            params.put("userId", CommonSetting.getInstance().getUserId());

            if (resType == 17) {
                //1为视频，2为图片；resType 17 为视频资源
                params.put("mimeType", 1);
            } else {
                params.put("mimeType", 2);
            }

            params.put("resumeUp", 1);

            // The file path or URL is sent unchanged as fileUrl, with no suffix extraction as in
            // buildUploadSignUrl.
            params.put("fileUrl", filePath);
            //固定
            params.put("vframeSeconds", 1);
            params.put("resType", resType);
            params.put("eCloudType", idxList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(EnvConfig.getInstance().getApiUrl()).append(encodedBody);

        return builder.toString();
    }

    /**
     * 获取某个人的具体信息
     */
    public static String buildActorInfoUrl(long actorId) {
        // Carries the logged-in user id but no token, next to the actorId being looked up.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 50001108);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("actorId", actorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    /**
     * 上传图片
     */
    public static String buildPictureUploadUrl(int pictureType) {
        // Sent as the logged-in user with its token, to the EnvConfig API base.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 10004001);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("pictureType", pictureType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(EnvConfig.getInstance().getApiUrl()).append(encodedBody);

        return builder.toString();
    }

    /**
     * 用户举报
     */
    public static String buildReportUrl(FeedItem f) {
        // f must not be null: its getters would throw NullPointerException, and only JSONException
        // is caught. Field names are remapped: type to reportTag, level to reportType, timestamp
        // to newsId, avatar to reason and content to evidenceUrls.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 51090101);

            params.put("token", CommonSetting.getInstance().getToken());
            params.put("reportTag", f.getType());
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("nickname", CommonSetting.getInstance().getNickName());
            params.put("toUserId", f.getUserId());
            // This writes back into the caller's FeedItem, so after the call an item with an empty
            // nickname holds its user id as text, for example "42".
            if (TextUtils.isEmpty(f.getNickname())) {
                f.setNickname(String.valueOf(f.getUserId()));
            }
            params.put("toNickname", f.getNickname());
            params.put("reportType", f.getLevel());
            // roomId and newsId are added only when positive, and reason and evidenceUrls only
            // when non-empty.
            if (f.getRoomId() > 0) {
                params.put("roomId", f.getRoomId());
            }
            if (f.getTimestamp() > 0) {
                params.put("newsId", f.getTimestamp());
            }
            if (!TextUtils.isEmpty(f.getAvatar())) {
                params.put("reason", f.getAvatar());
            }
            if (!TextUtils.isEmpty(f.getContent())) {
                params.put("evidenceUrls", f.getContent());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    /**
     * 获取个人信息
     */
    public static String buildUserInfoUrl() {
        // Only the base fields and FuncTag unless there is a session.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 20010013);
            // userId is included only when a token is present and the user id is positive; the
            // token itself is never sent, so before login the request carries no user fields.
            if (!TextUtils.isEmpty(CommonSetting.getInstance().getToken()) &&
                    CommonSetting.getInstance().getUserId() > 0) {
                params.put("userId", CommonSetting.getInstance().getUserId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    /**
     * 拉黑某个用户
     */
    public static String buildBlockUserUrl(long userId, long blackUserId) {
        // userId is the argument, not read from CommonSetting, while the token is the logged-in
        // user's.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 51011001);
            params.put("userId", userId);
            params.put("blackUserId", blackUserId);
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(EnvConfig.getInstance().getApiUrl()).append(encodedBody);

        return builder.toString();
    }

    public static String buildUserStatusUrl() {
        // Sent as the logged-in user with its token.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 51030106);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(EnvConfig.getInstance().getApiUrl()).append(encodedBody);

        return builder.toString();
    }

    /**
     * 撤销动作
     */
    public static String buildRevokeUrl(long userId, long revokedId) {
        // Same shape as buildBlockUserUrl: the userId argument with the logged-in token.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 10003010);
            params.put("userId", userId);
            params.put("revokedId", revokedId);
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(EnvConfig.getInstance().getApiUrl()).append(encodedBody);

        return builder.toString();
    }

    public static String buildMessageListUrl(long userId, int start, int offset) {
        // Has no token; only the given user id and the start and offset values are added to the
        // base fields.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 20031010);
            params.put("userId", userId);
            params.put("start", start);
            params.put("offset", offset);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    public static String buildPageIndexUrl(long startIndex) {
        // startIndex is sent as "pageIndex".
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 51010209);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("pageIndex", startIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    /**
     * aamarpay
     */
    public static String buildAamarpayUrl(long userId, String orderId, String phoneNum, String email, int amount, final int type) {
        // All seven pairs are always sent. A null phoneNum, email or nickname is written as
        // "null"; non-empty ones are URL-encoded.
        StringBuffer orderBuffer = new StringBuffer();
        orderBuffer.append("amount")
                .append("=")
                .append(amount);
        orderBuffer.append("&")
                .append("orderId")
                .append("=")
                .append(orderId);
        orderBuffer.append("&")
                .append("userId")
                .append("=")
                .append(userId);
        orderBuffer.append("&")
                .append("type")
                .append("=")
                .append(type);
        // The name pair below is not an argument: it always takes the logged-in user's nickname.
        // An empty value gives a bare "phoneNum=" or "email=".
        orderBuffer.append("&")
                .append("phoneNum")
                .append("=")
                .append(encodeQueryValue(phoneNum));
        orderBuffer.append("&")
                .append("email")
                .append("=")
                .append(encodeQueryValue(email));
        orderBuffer.append("&")
                .append("name")
                .append("=")
                .append(encodeQueryValue(CommonSetting.getInstance().getNickName()));
        // With amount 100, orderId "A1", userId 7, type 2, phoneNum "017", email null and nickname
        // "Ann Lee" the tail is
        // amount=100&orderId=A1&userId=7&type=2&phoneNum=017&email=null&name=Ann+Lee, appended
        // with no separator.
        return ServerUrl.AAMARPAY_URL.getUrl() + orderBuffer.toString();
    }

    public static String buildTimeRangeUrl(long startTime, long endTime, long pageIndex) {
        // Sent as the logged-in user; the start and end times are passed through as given.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 51010208);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("pageIndex", pageIndex);
            params.put("startTime", startTime);
            params.put("endTime", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    public static String buildRoomOpenUrl(long roomId) {
        // FuncTag comes from ReturnCodes.roomOpenTag, sent with the logged-in token and user id.
        JSONObject param = baseParams();
        try {
            param.put("FuncTag", ReturnCodes.roomOpenTag);
            param.put("token", CommonSetting.getInstance().getToken());
            param.put("userId", CommonSetting.getInstance().getUserId());
            param.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder encodeBody = new StringBuilder();
        encodeBody.append(EnvConfig.getInstance().getApiUrl()).append(urlEncode(param.toString()));
        return encodeBody.toString();
    }

    public static String buildTimeRangeListUrl(long roomId, long startTime, long endTime, long pageIndex) {
        // The roomId argument is sent under the key "userId", and no token is added.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 51010210);
            params.put("userId", roomId);
            params.put("pageIndex", pageIndex);
            params.put("startTime", startTime);
            params.put("endTime", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    public static String buildCheckStatusUrl() {
        // Sent as the logged-in user with its token.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 51020303);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    public static String buildPayHistoryUrl() {
        // Sent as the logged-in user with its token, to the EnvConfig API base.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 51010301);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        builder.append(EnvConfig.getInstance().getApiUrl()).append(urlEncode(params.toString()));
        return builder.toString();
    }

    /**
     * bkash
     */
    public static String buildBkashUrl(long userId, String orderId, String phoneNum, String email, int amount, final int type) {
        // Builds the same seven pairs in the same order as buildAamarpayUrl, only with the bKash
        // base URL: amount, orderId, userId and type raw, phoneNum and email through
        // encodeQueryValue, and the logged-in nickname as name.
        StringBuffer orderBuffer = new StringBuffer();
        orderBuffer.append("amount")
                .append("=")
                .append(amount);
        orderBuffer.append("&")
                .append("orderId")
                .append("=")
                .append(orderId);
        orderBuffer.append("&")
                .append("userId")
                .append("=")
                .append(userId);
        orderBuffer.append("&")
                .append("type")
                .append("=")
                .append(type);
        // encodeQueryValue leaves null as null, so a null phoneNum, email or nickname is written
        // as "null", and an empty one gives a bare "key=".
        orderBuffer.append("&")
                .append("phoneNum")
                .append("=")
                .append(encodeQueryValue(phoneNum));
        orderBuffer.append("&")
                .append("email")
                .append("=")
                .append(encodeQueryValue(email));
        orderBuffer.append("&")
                .append("name")
                .append("=")
                .append(encodeQueryValue(CommonSetting.getInstance().getNickName()));
        return ServerUrl.BKASH_URL.getUrl() + orderBuffer.toString();
    }

    public static String buildRoomSendUrl(long roomId, String content) {
        // FuncTag comes from ReturnCodes.grabCashBagTag, and content is sent under the key
        // "sendId".
        JSONObject param = baseParams();
        try {
            param.put("FuncTag", ReturnCodes.grabCashBagTag);
            param.put("roomId", roomId);
            param.put("sendId", content);
            param.put("token", CommonSetting.getInstance().getToken());
            param.put("userId", CommonSetting.getInstance().getUserId());
            // The signature covers roomId, sendId, token and userId as well as the base fields, so
            // "sv" must be put last.
            String sign = SignUtil.getSign(param);
            param.put("sv", sign);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder encodeBody = new StringBuilder();
        encodeBody.append(EnvConfig.getInstance().getApiUrl()).append(urlEncode(param.toString()));
        return encodeBody.toString();
    }

    /**
     * 取消关注
     */
    public static String buildCancelUrl(long unSubscribeId) {
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 10003002);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("canceledId", unSubscribeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        builder.append(EnvConfig.getInstance().getApiUrl()).append(urlEncode(params.toString()));
        return builder.toString();
    }

    public static String buildPictureTypeUrl(int pictureType, String url) {
        // Catches any Exception rather than only JSONException, so a failure inside
        // SignUtil.getSign is also printed and the URL is built from whatever was added.
        JSONObject param = baseParams();
        try {
            param.put("FuncTag", 40000027);
            param.put("pictureType", pictureType);
            param.put("userId", CommonSetting.getInstance().getUserId());
            param.put("url", url);
            // Signed over pictureType, the logged-in userId and url; no token is sent.
            String sign = SignUtil.getSign(param);
            param.put("sv", sign);

        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuilder encodeBody = new StringBuilder();
        encodeBody.append(EnvConfig.getInstance().getApiUrl()).append(urlEncode(param.toString()));
        return encodeBody.toString();
    }

    /**
     * 房间Id与来源
     */
    public static String buildRoomSourceUrl(long roomId, int roomSource) {
        // Its signature comes from AppUtil.buildRoomSignature over roomId and roomSource only, and
        // is sent as "sign" rather than "sv".
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 50001109);
            params.put("roomId", roomId);
            params.put("roomSource", roomSource);
            params.put("sign", AppUtil.buildRoomSignature(roomId, roomSource));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    /**
     * 文件上传
     */
    public static String buildResourceUploadUrl(int userId, String url) {
        // The int parameter named userId is sent as "resId", while "userId" is the logged-in
        // user's id.
        JSONObject param = baseParams();
        try {
            param.put("FuncTag", 10004021);
            param.put("resId", userId);
            param.put("userId", CommonSetting.getInstance().getUserId());
            param.put("fileUrl", url);
            param.put("token", CommonSetting.getInstance().getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuilder encodeBody = new StringBuilder();
        encodeBody.append(EnvConfig.getInstance().getApiUrl()).append(urlEncode(param.toString()));
        return encodeBody.toString();
    }

    public static String buildTimeRoomListUrl(long startTime, long endTime, int pageIndex) {
        // Sent as the logged-in user with its token; pageIndex is an int here.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 10005005);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("startTime", startTime);
            params.put("endTime", endTime);
            params.put("pageIndex", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    public static String buildResourcePictureUrl(int resId, int resType, String url) {
        // resType is sent under the key "pictureType", and any Exception is caught and printed.
        JSONObject param = baseParams();
        try {
            param.put("FuncTag", 10004022);
            param.put("resId", resId);
            param.put("pictureType", resType);
            param.put("userId", CommonSetting.getInstance().getUserId());
            param.put("fileUrl", url);
            param.put("token", CommonSetting.getInstance().getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuilder encodeBody = new StringBuilder();
        encodeBody.append(EnvConfig.getInstance().getApiUrl()).append(urlEncode(param.toString()));
        return encodeBody.toString();
    }

    public static String buildIpUrl(String ip) {
        // ip is added only when non-empty, so the request can go out with just the base fields and
        // FuncTag.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 51090401);
            if (!TextUtils.isEmpty(ip)) {
                params.put("ip", ip);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        String encodedBody = urlEncode(params.toString());
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    public static String buildUserListUrl() {
        // Sent as the logged-in user with its token.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 10005030);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    public static String buildPagedSimpleUrl(int pageIndex) {
        // countPerPage is always 20 and no user fields are sent, so page n asks for items from
        // 20*n onward if pages start at 0.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 51030108);
            params.put("pageIndex", pageIndex);
            params.put("countPerPage", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    public static String buildCdnUrl(long userId, int cdnType, int type) {
        // Takes userId as an argument but always uses the logged-in token.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 60001004);
            params.put("userId", userId);
            params.put("token", CommonSetting.getInstance().getToken());
            // Repeats the value baseParams already put under "a", so the request is unchanged.
            params.put("a", AppSettings.serverType);

            // A cdnType of 0 or less becomes 1, so cdnType is always present and positive; for
            // example -3 is sent as 1.
            if (cdnType > 0) {
                params.put("cdnType", cdnType);
            } else {
                params.put("cdnType", 1);
            }

            // Only type 0 or 1 is sent; any other value, such as 2, leaves the key out.
            if (type == 0 || type == 1) {
                params.put("type", type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(EnvConfig.getInstance().getApiUrl()).append(encodedBody);

        return builder.toString();
    }

    public static String buildKeyUrl(String key) {
        // Only the base fields plus FuncTag and key; no user id or token.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 50001101);
            params.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    public static String buildSessionUrl(long actorId) {
        // Unlike the other builders this is a plain query on the web URL: actorId is appended
        // right after it with no separator, then userId, platform 2 and appId, which is the same
        // serverType value other builders send as "a".
        try {
            StringBuilder builder = new StringBuilder(EnvConfig.getInstance().getWebUrl());
            builder.append(String.valueOf(actorId))
                    .append("&userId=")
                    .append(String.valueOf(CommonSetting.getInstance().getUserId()))
                    .append("&platform=")
                    .append(String.valueOf(2))
                    .append("&appId=")
                    .append(AppSettings.serverType);

            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * easypaisa
     */
    public static String buildEasypaisaUrl(long userId, String orderId, int amount, String phoneNum, String mobile, boolean isSwitch, String email) {
        StringBuffer orderBuffer = new StringBuffer();

        // amount, orderId, userId and phoneNum are appended raw, and phoneNum goes under the key
        // "type".
        orderBuffer.append("amount")
                .append("=")
                .append(amount);
        orderBuffer.append("&")
                .append("orderId")
                .append("=")
                .append(orderId);
        orderBuffer.append("&")
                .append("userId")
                .append("=")
                .append(userId);
        orderBuffer.append("&")
                .append("type")
                .append("=")
                .append(phoneNum);

        // mobile is added only when non-empty, under "msisdn" when isSwitch is true and
        // "mobileAccountNo" otherwise, and its value is URL-encoded.
        if (!TextUtils.isEmpty(mobile)) {
            orderBuffer.append("&")
                    .append((isSwitch ? "msisdn" : "mobileAccountNo"))
                    .append("=")
                    .append(urlEncode(mobile));
        }

        // The email pair is always present: null gives "email=null", empty gives "email=", and
        // other values are URL-encoded.
        orderBuffer.append("&")
                .append("email")
                .append("=")
                .append(encodeQueryValue(email));

        return ServerUrl.EASYPAISA_URL.getUrl() + orderBuffer.toString();
    }


    public static String buildRoomSendGiftUrl(long roomId, int typeId, long giftId, int count, long actorId, int sendSpeak, boolean isDelay) {
        // FuncTag comes from ReturnCodes.sendLuckyBagTag and the request is sent as the logged-in
        // user with its token.
        JSONObject param = baseParams();
        try {
            param.put("FuncTag", ReturnCodes.sendLuckyBagTag);
            param.put("token", CommonSetting.getInstance().getToken());
            param.put("userId", CommonSetting.getInstance().getUserId());

            param.put("roomId", roomId);
            // Some values go out under other names: giftId is sent as "amount" and actorId as
            // "actorCoffers".
            param.put("amount", giftId);
            param.put("count", count);
            param.put("actorCoffers", actorId);
            param.put("sendSpeak", sendSpeak);
            // The boolean is sent as 1 or 0, not as JSON true or false.
            param.put("isDelay", isDelay ? 1 : 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder encodeBody = new StringBuilder();
        encodeBody.append(EnvConfig.getInstance().getApiUrl()).append(urlEncode(param.toString()));
        return encodeBody.toString();
    }

    public static String buildDefaultUrl() {
        // Only the base fields and FuncTag, with no user id or token.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 50001016);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    /**
     * fcm token
     */
    public static String buildFcmTokenUrl(String fcmToken) {
        // Catches any Exception; a null fcmToken makes Android's JSONObject.put remove the key, so
        // the request then has no fcmToken field.
        JSONObject params = baseParams();
        try {

            params.put("FuncTag", 51010108);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("fcmToken", fcmToken);
            params.put("token", CommonSetting.getInstance().getToken());

        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        builder.append(EnvConfig.getInstance().getApiUrl()).append(urlEncode(params.toString()));

        return builder.toString();
    }

    /**
     * 道具购买
     */
    public static String buildPropUrl(long roomId, int typeId) {
        // roomId is sent as "propId" and typeId as "propType", and amount is always 1.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 51030109);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());

            params.put("propId", roomId);
            params.put("propType", typeId);
            params.put("amount", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    public static String buildTaskCompleteUrl(long taskId) {
        // Same fields as buildTaskRewardUrl, with its own FuncTag.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 51010302);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("taskId", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        builder.append(EnvConfig.getInstance().getApiUrl()).append(urlEncode(params.toString()));
        return builder.toString();
    }

    public static String buildFollowListUrl(long targetId, long roomId, String followedIds) {
        // When followedIds is empty the single targetId is sent as a number; otherwise the
        // followedIds string is sent as given and targetId is ignored.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 10003001);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            if (TextUtils.isEmpty(followedIds)) {
                params.put("followedIds", targetId);
            } else {
                params.put("followedIds", followedIds);
            }
            // roomId is added only when positive.
            if (roomId > 0) {
                params.put("roomId", roomId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(EnvConfig.getInstance().getApiUrl()).append(encodedBody);

        return builder.toString();
    }

    public static String buildFansPageUrl(long userId, int pageIndex, int countPerPage) {
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 10003003);
            params.put("userId", userId);
            params.put("pageIndex", pageIndex);
            //每页获取的数量
            params.put("countPerPage", countPerPage);
            // token可选
            if (CommonSetting.getInstance().getUserId() == userId) {
                params.put("token", CommonSetting.getInstance().getToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    /**
     * A request of FuncTag funcTag with the parameters given as name, value, name, value..., as
     * the logged-in user (userId and token).
     */
    public static String buildUserFuncUrl(int funcTag, Object... nameValues) {
        // Arguments are read as name, value pairs in order, so ("a", 1, "b", 2) adds a=1 and b=2.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", funcTag);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            // The condition i + 1 < length drops an odd trailing element, so three arguments add
            // one pair and the third is ignored. Each name must be a String, because the cast
            // throws ClassCastException, which is not caught.
            for (int i = 0; i + 1 < nameValues.length; i += 2) {
                // A later pair replaces an earlier key of the same name, including userId, token
                // or a base field, and a null value makes put remove the key.
                params.put((String) nameValues[i], nameValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always targets HTTP_SERVER, never the EnvConfig API base.
        return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(params.toString());
    }

    public static String buildGiftVersionUrl() {
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 50001103);
            // the user's own gifts (the stock category) come with the list
            params.put("userId", CommonSetting.getInstance().getUserId());
            // The current version is read from the GiftManager singleton at call time.
            params.put("version", GiftManager.getInstance().getVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }

    /**
     * Variant base fields used by the charge, order-confirm and M-Pesa builders: platform 129
     * instead of 2, and no language field "l".
     */
    private static JSONObject baseParamsAlt() {
        JSONObject params = new JSONObject();
        try {
            params.put("platform", 129);
            params.put("a", AppSettings.serverType);
            params.put("c", CommonSetting.getInstance().getChannelId());
            params.put("v", AppUtil.getVersionCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public static String buildChargeUrl(String appId,
                                        String pId,
                                        String extraParams,
                                        int payMoney,
                                        long userId,
                                        int paymentMode,
                                        String ipAddress,
                                        String imei,
                                        String macAddress,
                                        long fromUserId,
                                        long toUserId) {
        // Like buildPaypalChargeUrl, but with no return or cancel URLs, channel or country field.
        JSONObject params = baseParamsAlt();
        try {
            params.put("FuncTag", Integer.toString(10005901));
            params.put("userId", fromUserId);
            if (fromUserId == CommonSetting.getInstance().getUserId()) {
                params.put("token", CommonSetting.getInstance().getToken());
            }
            // productId is put without an emptiness check, so an empty string is sent, while null
            // makes put remove the key.
            params.put("productId", pId);
            params.put("paymentMode", paymentMode);
            params.put("payMoney", payMoney);

            if (!TextUtils.isEmpty(appId)) {
                params.put("appId", appId);
            }

            // As in buildPaypalChargeUrl, toUserId goes under "fromUserId" with the logged-in
            // token only when it is positive and equal to the logged-in user id.
            if (toUserId > 0 && toUserId == CommonSetting.getInstance().getUserId()) {
                params.put("fromUserId", toUserId);
                params.put("fromToken", CommonSetting.getInstance().getToken());
            }

            // extraParams is sent under the key "params" when non-empty.
            if (!TextUtils.isEmpty(extraParams)) {
                params.put("params", extraParams);
            }
            if (!TextUtils.isEmpty(ipAddress)) {
                params.put("ipaddress", ipAddress);
            }
            if (!TextUtils.isEmpty(imei)) {
                params.put("imei", imei);
            }
            if (!TextUtils.isEmpty(macAddress)) {
                params.put("macaddress", macAddress);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_CHARGE_API.getUrl()).append(encodedBody);

        return builder.toString();
    }

    public static String buildPaymentConfirmUrl() {
        // paymentMode is always 18, FuncTag is a string, and no order id or amount is sent, only
        // the logged-in user and token.
        JSONObject params = baseParamsAlt();
        try {
            params.put("FuncTag", Integer.toString(10005902));
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("paymentMode", 18);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_CONFIRM_ORDER_API.getUrl()).append(encodedBody);

        return builder.toString();
    }

    public static String buildOrderStatusUrl() {
        // Unlike the confirm builder above it uses baseParams, with platform 2 and language, and
        // targets HTTP_SERVER.
        JSONObject params = baseParams();
        try {
            params.put("FuncTag", 51020310);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedBody = urlEncode(params.toString());
        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrl.HTTP_SERVER.getUrl()).append(encodedBody);

        return builder.toString();
    }
}
