/*
 * Describes one item to share, such as a room, a dynamic post or a video, and builds the text and
 * link for it. buildShareText is the entry point: it picks a builder by shareType, and each
 * builder then branches on contentType. Wording comes from the AppConfig that AppConfigManager
 * holds, from string resources and from the static shareContent. Links come from
 * getShareUrlWithParams, buildShareLink or buildVideoShareUrl. Every builder is static and takes
 * the ShareInfo as an argument. The statics carry state between calls: formatting a video share
 * stores its link in shareUrl, which later link builds for other content types read.
 */
package com.galmeto.kkcommon.struct;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.cfg.AppConfig;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class ShareInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 5502908467625426055L;
    public long id;
    public String title;
    public int mediaType;
    public int mediaCount;
    public String avatar;
    public long sequence;
    public int contentType;
    public int shareType;
    public String tagText;
    public int roomFlag;
    public long roomId;
    public String description;
    public boolean isPrivate;
    public String subtitle;
    public String coverUrl;
    public String linkUrl;
    public String nickname;
    public String dynamicTitle;
    public long dynamicId;
    public String extraInfo;
    public boolean isSharedByMe = false;
    public String videoId;
    public String reason;
    public String summary;
    public String appLinkUrl;

    public long createTime;

    /**
     * Static and shared by all instances. The title and message formats of a video replace
     * shareUrl, so later builds see whatever earlier calls left here.
     */
    public static String shareContent;
    /**
     * getShareUrlWithParams reads it for content types 8 and 17 and for its last fallback, and
     * buildShareMessage reads it for type 8. When it is empty, those fall back to the store share
     * URL or the app download URL.
     */
    public static String shareUrl;

    /**
     * Picks a builder by shareType: 2 builds a message with a link, 1 and 4 a title, 3 and 5 a
     * message, 7 the default text, 8 to 11, 13 and 4103 the record text, and 12 only the link. Any
     * other type gives null. For 1, 4, 3 and 5 the boolean, when true, uses the configured
     * description that takes the title, and when false the one formatted without arguments.
     */
    public static String buildShareText(Context context, ShareInfo shareInfo) {
        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        int type = shareInfo.shareType;
        String shareText;

        if (type == 2) {
            shareText = buildShareMessage(context, shareInfo, appConfig);
        } else if (type == 4) {
            shareText = formatShareTitle(context, shareInfo, appConfig, false);
        } else if (type == 1) {
            shareText = formatShareTitle(context, shareInfo, appConfig, true);
        } else if (type == 3) {
            shareText = formatShareMessage(context, shareInfo, appConfig, false);
        } else if (type == 5) {
            shareText = formatShareMessage(context, shareInfo, appConfig, true);
        } else if (type == 7) {
            shareText = buildDefaultShareText(context, shareInfo);
        } else if (type == 8 || type == 9 || type == 10) {
            shareText = buildRecordShareText(context, shareInfo, appConfig);
        } else if (type == 11) {
            shareText = buildRecordShareText(context, shareInfo, appConfig);
        } else if (type == 13) {
            shareText = buildRecordShareText(context, shareInfo, appConfig);
        } else if (type == 4103) {
            shareText = buildRecordShareText(context, shareInfo, appConfig);
        } else if (type == 12) {
            shareText = getShareUrlWithParams(shareInfo);
        } else {
            shareText = null;
        }
        return shareText;
    }

    /**
     * Content types 8 and 17 give a single space. Others start with "title-" when there is a
     * title, followed by a description. For room types 1 and 20 and dynamic types 5 and 6, that is
     * the configured text or a type-specific string resource. For the rest it is the configured
     * event text or a generic resource. For example, title "Lucy", type 5 and an empty dynamic
     * config give "Lucy-" followed by the kk_share_in_dynamic text.
     */
    private static String buildDefaultShareText(Context context, ShareInfo shareInfo) {
        StringBuilder shareText = new StringBuilder();
        if (shareInfo.contentType != 8 && shareInfo.contentType != 17) {
            if (!TextUtils.isEmpty(shareInfo.title)) {
                shareText.append(shareInfo.title).append("-");
            }
        } else {
            return " ";
        }
        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        if (shareInfo.contentType == 1 || shareInfo.contentType == 20) {

            String text = appConfig.getShowRoomShareDesc();

            if (TextUtils.isEmpty(text)) {
                text = context.getString(R.string.kk_share_in_room);
            }
            // Reached only if getString itself returned null, since an empty resource string
            // passes the check.
            if (text == null) {
                text = context.getString(R.string.kk_share_getcontent);
            }

            shareText.append(text);
        } else if (shareInfo.contentType == 8) {
            String text = shareContent;
            if (TextUtils.isEmpty(text)) {
                text = context.getString(R.string.kk_share_getcontent);
            }
            if (text == null) {
                text = context.getString(R.string.kk_share_getcontent);
            }
            shareText.append(text);
        } else if (shareInfo.contentType == 5 || shareInfo.contentType == 6) {
            String text = appConfig.getDynamicShareDesc();
            if (TextUtils.isEmpty(text)) {
                text = context.getString(R.string.kk_share_in_dynamic);
            }
            if (text == null) {
                text = context.getString(R.string.kk_share_getcontent);
            }
            shareText.append(text);
        } else {
            String text = appConfig.getEventShareDesc();
            if (TextUtils.isEmpty(text)) {
                shareText.append(context.getString(R.string.kk_share_getcontent));
            } else {
                shareText.append(text);
            }
        }
        return shareText.toString();
    }

    /**
     * Like the default text, it adds the "title-" prefix except for types 8 and 17, but it ends
     * with a space and the share link. Types 10 and 7 return early with their own resource strings
     * and drop the prefix: 10 has no link, and 7 puts the link on a new line.
     */
    private static String buildRecordShareText(Context context, ShareInfo shareInfo, AppConfig appConfig) {
        String redEnvelopeText = "";
        StringBuilder shareText = new StringBuilder();
        if (shareInfo.contentType != 8 && shareInfo.contentType != 17
                && !TextUtils.isEmpty(shareInfo.title)) {
            shareText.append(shareInfo.title).append("-");
        }
        if (shareInfo.contentType == 10) {
            return context.getString(R.string.kk_record_photo, shareInfo.title);
        } else if (shareInfo.contentType == 7) {
            return context.getString(R.string.kk_record_video, shareInfo.title) + "\n" + getShareUrlWithParams(shareInfo);
        } else if (shareInfo.contentType == 1 || shareInfo.contentType == 20) {
            redEnvelopeText += context.getString(R.string.kk_share_in_room);
            // The configured room description, when present, replaces the resource text set just
            // above.
            if (!TextUtils.isEmpty(appConfig.getShowRoomShareDesc())) {
                redEnvelopeText = appConfig.getShowRoomShareDesc();
            }
        } else if (shareInfo.contentType == 8) {
            redEnvelopeText = shareContent;
            if (TextUtils.isEmpty(redEnvelopeText)) {
                redEnvelopeText = context.getString(R.string.kk_share_getcontent);
            }
        } else if (shareInfo.contentType == 17) {
            // shareContent fills the placeholder of the star-ranking string.
            redEnvelopeText = String.format(Locale.US, context.getString(R.string.kk_share_in_star_ranking), shareContent);
        } else if (shareInfo.contentType == 5 || shareInfo.contentType == 6) {
            redEnvelopeText += context.getString(R.string.kk_share_in_dynamic);
            if (!TextUtils.isEmpty(appConfig.getDynamicShareDesc())) {
                redEnvelopeText = appConfig.getDynamicShareDesc();
            }
        } else {
            redEnvelopeText = appConfig.getEventShareDesc();
            if (TextUtils.isEmpty(redEnvelopeText)) {
                redEnvelopeText = context.getString(R.string.kk_share_getcontent);
            }
        }
        shareText.append(redEnvelopeText)
                .append(" " + getShareUrlWithParams(shareInfo));
        return shareText.toString();
    }

    /**
     * Returns null for content types other than 1, 5, 6, 7 and 8. For type 7 it also stores the
     * video link in the static shareUrl. formatShareMessage takes the same steps and gives the
     * same result for the same input.
     */
    private static String formatShareTitle(Context context, ShareInfo shareInfo, AppConfig appConfig, boolean isUseContentType) {
        String title = null;

        if (shareInfo.contentType == 1) {
            if (isUseContentType) {
                title = String.format(Locale.US, appConfig.getZoneCircleShareDesc(), shareInfo.title);
            } else {
                title = String.format(Locale.US, appConfig.getQqWechatShareDesc());
            }
        } else if (shareInfo.contentType == 8) {
            title = shareContent;
        } else if (shareInfo.contentType == 7) {
            // This write outlives the call, so a later type-8 or fallback link build may return
            // this video link.
            shareUrl = buildVideoShareUrl(shareInfo);
            if (isUseContentType) {
                title = String.format(Locale.US, appConfig.getZoneCircleShareDesc(), shareInfo.title);
            } else {
                title = String.format(Locale.US, appConfig.getQqWechatShareDesc());
            }
        } else if (shareInfo.contentType == 5 || shareInfo.contentType == 6) {
            title = shareInfo.dynamicTitle;
        }
        return title;
    }

    private static String formatShareMessage(Context context, ShareInfo shareInfo, AppConfig appConfig, boolean isUseContentType) {
        String shareMessage = null;

        if (shareInfo.contentType == 1) {
            if (isUseContentType) {
                shareMessage = String.format(Locale.US, appConfig.getZoneCircleShareDesc(), shareInfo.title);
            } else {
                shareMessage = String.format(Locale.US, appConfig.getQqWechatShareDesc());
            }
        } else if (shareInfo.contentType == 8) {
            shareMessage = shareContent;
        } else if (shareInfo.contentType == 7) {
            // Same side effect on the static shareUrl as in formatShareTitle.
            shareUrl = buildVideoShareUrl(shareInfo);
            if (isUseContentType) {
                shareMessage = String.format(Locale.US, appConfig.getZoneCircleShareDesc(), shareInfo.title);
            } else {
                shareMessage = String.format(Locale.US, appConfig.getQqWechatShareDesc());
            }
        } else if (shareInfo.contentType == 5 || shareInfo.contentType == 6) {
            shareMessage = shareInfo.dynamicTitle;
        }
        return shareMessage;
    }

    /**
     * Returns null for content types other than 1, 5, 6, 7, 8 and 10. For 1 and 10 the share's own
     * link follows the text, for 10 the H5 share link. For 8 the reason is appended to a local
     * copy of shareContent.
     */
    private static String buildShareMessage(Context context, ShareInfo shareInfo, AppConfig appConfig) {
        String shareMessage = null;

        if (shareInfo.contentType == 1 || shareInfo.contentType == 10) {

            String shareUrl = getShareUrlWithParams(shareInfo);
            if (shareInfo.contentType == 10) {
                shareUrl = buildShareLink(shareInfo);
            }
            shareMessage = String.format(Locale.US, appConfig.getZoneCircleShareDesc(), shareInfo.title)
                    + shareUrl;
        } else if (shareInfo.contentType == 7) {
            String shareUrl = buildVideoShareUrl(shareInfo);
            shareMessage = context.getString(R.string.kk_share_room_screen_record, shareInfo.title) + " " + shareUrl;
        } else if (shareInfo.contentType == 5 || shareInfo.contentType == 6) {
            // Title, link base and id run together with no separator: dynamicTitle "Hi", base B
            // and id 42 give "HiB42".
            String dyUrl = shareInfo.dynamicTitle + ServerUrl.KK_DYNAMIC_SHARE_URL.getUrl() + shareInfo.dynamicId;
            if (TextUtils.isEmpty(shareInfo.reason)) {
                shareMessage = dyUrl;
            } else {
                shareMessage = dyUrl + context.getString(R.string.kk_room_share_reason) + shareInfo.reason;
            }
        } else if (shareInfo.contentType == 8) {
            String content = shareContent;
            if (!TextUtils.isEmpty(shareInfo.reason)) {
                content += shareInfo.reason;
            }
            // The local shareUrl variables above are scoped to their own branches, so this reads
            // the static field, possibly left there by an earlier type-7 format.
            if (TextUtils.isEmpty(shareUrl)) {
                shareMessage = content + AppConfigManager.getInstance().getAppConfig().getAppDownloadUrl();
            } else {
                shareMessage = content + shareUrl;
            }
        }
        return shareMessage;
    }

    /**
     * Builds the H5 link for the share's id with enterFrom and cid parameters. Logged-out users
     * get one cid, and logged-in users, visitor or not, get another. Only non-visitors also get
     * sharerId set to the current user id. For example, id 123 when logged out gives the base
     * followed by "123?enterFrom=…&cid=70619".
     */
    public static String buildShareLink(ShareInfo shareInfo) {
        String shareUrl;
        String shareChannel;
        if (!CommonSetting.getInstance().isLogin()) {
            shareChannel = "70619";
            shareUrl = ServerUrl.KK_H5_SHARE_URL.getUrl();
            AppUtil.identityString(shareUrl);
            shareUrl += shareInfo.id + "?enterFrom=" + AppUtil.getChannelAction(null, "share") + "&cid=" + shareChannel;
        } else {
            if (CommonSetting.getInstance().isVisitor()) {
                shareChannel = "70618";
                shareUrl = ServerUrl.KK_H5_SHARE_URL.getUrl();
                AppUtil.identityString(shareUrl);
                shareUrl += shareInfo.id + "?enterFrom=" + AppUtil.getChannelAction(null, "share") + "&cid=" + shareChannel;
            } else {
                shareChannel = "70618";
                shareUrl = ServerUrl.KK_H5_SHARE_URL.getUrl();
                AppUtil.identityString(shareUrl);
                shareUrl += shareInfo.id + "?enterFrom=" + AppUtil.getChannelAction(null, "share") + "&cid=" + shareChannel + "&sharerId=" + CommonSetting.getInstance().getUserId();
            }
        }
        return shareUrl;
    }

    /**
     * Appends "pl/?video=" and the videoId to the H5 base, so videoId v9 gives the base plus
     * "pl/?video=v9". The result already has a query, so callers add further parameters with &.
     */
    public static String buildVideoShareUrl(ShareInfo shareInfo) {
        String shareUrl;
        shareUrl = ServerUrl.KK_H5_SHARE_URL.getUrl();
        AppUtil.identityString(shareUrl);
        shareUrl += "pl/?video=" + shareInfo.videoId;
        return shareUrl;
    }

    /**
     * Yields the room id for types 1 and 20, the dynamic id for 5 and 6, and an empty string
     * otherwise. The number becomes text through string concatenation.
     */
    public static String getShareId(ShareInfo shareInfo) {
        String shareId = "";
        if (shareInfo.contentType == 1
                || shareInfo.contentType == 20) {
            shareId += shareInfo.id;
        } else if (shareInfo.contentType == 5
                || shareInfo.contentType == 6) {
            shareId += shareInfo.dynamicId;
        }
        return shareId;
    }

    /**
     * Chooses the link by content type and adds open_app_link when appLinkUrl is set. Order
     * matters: video (7), room (1, 20) and dynamic (5, 6) are tested first. Next, a configured
     * event share URL wins over every remaining type, 8 and 17 included. Only when it is not set
     * do 8 and 17 use the static shareUrl or the store link.
     */
    public static String getShareUrlWithParams(ShareInfo shareInfo) {
        String encodeAppLinkUrl = "";
        String shareUrl;
        String appendParams = "";
        String params = "";

        try {
            if (!TextUtils.isEmpty(shareInfo.appLinkUrl)) {
                encodeAppLinkUrl = URLEncoder.encode(shareInfo.appLinkUrl, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // appendParams 拼接在已有参数之后，params 作为首个参数
        if (!TextUtils.isEmpty(shareInfo.appLinkUrl)) {
            appendParams = "&open_app_link=" + encodeAppLinkUrl;
            params = "?open_app_link=" + encodeAppLinkUrl;
        }
        if (shareInfo.contentType == 7) {
            // The video link already carries "?video=", so the &-form of the parameter is
            // appended.
            return buildVideoShareUrl(shareInfo) + appendParams;
        } else if (shareInfo.contentType == 1
                || shareInfo.contentType == 20) {
            if (!TextUtils.isEmpty(AppConfigManager.getInstance().getAppConfig().getShowRoomShareUrl())) {
                shareUrl = AppConfigManager.getInstance().getAppConfig().getShowRoomShareUrl();
                AppUtil.identityString(shareUrl);
                shareUrl += params;
            } else if (shareInfo.roomFlag == 12) {
                shareUrl = ServerUrl.ROOM_SHARE_URL.getUrl();
                // Room flag 12 adds enterFrom and a cid before the app link, so the &-form follows
                // them.
                shareUrl += shareInfo.id + "?enterFrom=" + AppUtil.getChannelAction(null, "share") + "&cid=811" + appendParams;
            } else {
                shareUrl = ServerUrl.ROOM_SHARE_URL.getUrl();
                shareUrl += shareInfo.id;
                shareUrl = shareUrl + params;
            }
        } else if (shareInfo.contentType == 5
                || shareInfo.contentType == 6) {
            if (!TextUtils.isEmpty(AppConfigManager.getInstance().getAppConfig().getDynamicShareUrl())) {
                shareUrl = AppConfigManager.getInstance().getAppConfig().getDynamicShareUrl();
                shareUrl += params;
            } else {
                shareUrl = ServerUrl.SHARE_DYNAMIC_URL.getUrl();
                AppUtil.identityString(shareUrl);
                shareUrl = shareUrl + shareInfo.dynamicId + appendParams;
            }
        } else if (!TextUtils.isEmpty(AppConfigManager.getInstance().getAppConfig().getEventShareUrl())) {
            shareUrl = AppConfigManager.getInstance().getAppConfig().getEventShareUrl();
            shareUrl += params;
        } else if (shareInfo.contentType == 8) {
            if (TextUtils.isEmpty(ShareInfo.shareUrl)) {
                shareUrl = ServerUrl.ENG_GOOGLE_PLAY_SHARE_URL.getUrl();
                AppUtil.identityString(shareUrl);
                shareUrl += params;
            } else {
                shareUrl = ShareInfo.shareUrl + params;
            }
        } else if (shareInfo.contentType == 17) {
            if (TextUtils.isEmpty(ShareInfo.shareUrl)) {
                shareUrl = ServerUrl.ENG_GOOGLE_PLAY_SHARE_URL.getUrl();
                AppUtil.identityString(shareUrl);
                shareUrl += params + "&roomId=" + shareInfo.roomId;
            } else {
                shareUrl = ShareInfo.shareUrl + params + "&roomId=" + shareInfo.roomId;
            }
        } else {
            Logger.logVerbose("share", "=====0419 Share shareUrl = " + ShareInfo.shareUrl);
            if (TextUtils.isEmpty(ShareInfo.shareUrl)) {
                shareUrl = ServerUrl.ENG_GOOGLE_PLAY_SHARE_URL.getUrl();
                AppUtil.identityString(shareUrl);
                shareUrl = shareUrl + params;
            } else {
                // Here a stored shareUrl is returned as it is, without the app-link parameter.
                shareUrl = ShareInfo.shareUrl;
            }
        }
        return shareUrl;
    }

    /**
     * A shallow field-by-field copy, and the statics are not part of it. The class implements
     * Cloneable, so super.clone does not throw and the null return is not reached.
     */
    @Override
    public Object clone() {
        ShareInfo shareInfo = null;
        try {
            shareInfo = (ShareInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return shareInfo;
    }

    public int liveMode;
}
