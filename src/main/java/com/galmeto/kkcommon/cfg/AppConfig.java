/*
 * Holds the app's server-driven settings, built from a JSON text. The constructor reads a cached
 * config file and hands its text to parseConfig, or falls back to applyDefaults when the file is
 * absent. parseConfig resets the fields applyDefaults covers, then overwrites them key by key
 * through the typed getXOrDefault helpers, so a missing key keeps its default. Splash entries go
 * to a lazily created SplashManager that saves its pick through CommonSetting, and the gift
 * category list is handed to GiftManager. The rest of the class reads and sets these fields.
 */
package com.galmeto.kkcommon.cfg;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.QuickEntryBean;
import com.galmeto.kkcommon.util.GsonUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field initializers are all an instance holds when the constructor returns early for lack of a
 * cache directory; applyDefaults and parseConfig overwrite most of them.
 */
@NBSInstrumented
public class AppConfig {
    /**
     * Read from kk_addcomment, 1 when the key is missing.
     */
    private int addComment = 1;//点赞评论开关

    // 动态--------------------------------------------------
    private int postDynamicEntrance = -1;//动态入口
    // 动态end-----------------------------------------------

    //房间
    private int roomShowLimit = -1;//全屏房间每页秀数量

    //开屏广告重试次数
    private int splashRetryCount = 5;

    /**
     * No config key sets this; applyDefaults puts it back to 7 on every parse.
     */
    private int supportCointaskCount = 7;//支持任务完成次数限制

    /**
     * These three are read from the kk_apm_agent_on, kk_is_push_… and kk_is_pull_… keys, each true
     * when its key is missing.
     */
    private boolean apmAgentOn = true;//apm默认开关
    private boolean pushWangsuIpOn = true;//推流ip调度统计开关默认开关
    private boolean pullWangsuIpOn = true;//拉流ip调度统计开关默认开关

    /**
     * app download url
     */
    private String appDownloadUrl;

    /**
     * qq/wechat share desc template
     */
    private String qqWechatShareDesc;

    /**
     * zone circle share desc template
     */
    private String zoneCircleShareDesc;

    /**
     * room share title
     */
    private String shareTitle;

    /**
     * Read from room_chat_share_tip; after any parse it is an empty string rather than null when
     * the key is missing.
     */
    public String roomChatShareTip;

    /**
     * allow or not
     */
    private boolean allowed;

    /**
     * room in message payment
     */
    private String roomInMsgPayment;

    /**
     * show room share desc template
     */
    private String showRoomShareDesc;

    /**
     * show room share url template
     */
    private String showRoomShareUrl;

    /**
     * dynamic share desc template
     */
    private String dynamicShareDesc;

    /**
     * dynamic share url template
     */
    private String dynamicShareUrlField;

    /**
     * event share desc template
     */
    private String eventShareDesc;

    /**
     * event share url template
     */
    private String eventShareUrl;

    /**
     * Value of dynamic_share_url, empty when the key is missing; null only on an instance that has
     * been neither parsed nor given defaults.
     */
    public String getDynamicShareUrl() {
        return dynamicShareUrlField;
    }

    /** The multi-mic configuration as the config's kk_mic_config text gives it; null without it. */
    private String micConfig;

    public String getMicConfig() {
        return micConfig;
    }


    /**
     * 支持任务完成奖励
     */
    private int supportCointask = 1;

    /**
     * 是否展开支持任务挂件
     */
    private boolean supportShow;

    /**
     * 星榜分享页面
     */
    public String starRankingShareUrl;

    /**
     * 星榜分享图片
     */
    public String starRankingShareImgUrl;

    /**
     * 分享话题副标题
     */
    public String shareSubTitle;

    /**
     * 是否开启多人聊天室免费
     */
    private boolean multiFree;

    private boolean agoraApmUpload = false;

    public boolean isAgoraApmUpload() {
        return agoraApmUpload;
    }


    /**
     * 宝箱任务是否展开
     */
    public boolean treasureShow;

    /**
     * Read from kk_rebate_info, false when missing.
     */
    private boolean rebateInfo;//返利

    /**
     * Set through setPaytmUpiDesc as the last step of parseConfig; empty when its key is missing.
     */
    private String paytmUpiDesc;

    /**
     * treasure_share_desc and treasure_share_url; parseConfig also copies the description into
     * shareChestText.
     */
    private String treasureShareDesc;
    private String treasureShareUrl;

    /**
     * Created on the first parse whose JSON has kk_splash_url_new and reused by later parses of
     * this instance; until then the splash getters return null.
     */
    SplashManager splashManager;


    //不支持的房间来源
    public int[] unsupportedRoomSources;

    //动态圈header头像
    public String avatar20;
    public String avatar30;
    public String avatar40;
    public String avatar50;

    //动态圈header背景
    public String prof20;
    public String prof30;
    public String prof40;
    public String prof50;

    private boolean themeWinter;

    /**
     * Raw text of the quickentry value; reset to "" with a null list before each parse, so a
     * config without the key leaves both empty.
     */
    public String quickEntryJson;

    /**
     * Parsed from quickEntryJson with GsonUtils only when the quickentry key is present.
     */
    public List<QuickEntryBean> quickEntryList;

    /**
     * User ids from the config's "log" array, checked by isInLogUids; a parse without that key
     * keeps the previous array.
     */
    private long[] logUids;

    private AppConfigData callback;

    //网络节点测速
    private boolean networkNodeTest = false;

    /** The app's skin (theme) as the config gives it ("app_skin"). */
    private int themeType;
    private int commentState;
    private int commentSwitch;
    /**
     * Integer.MAX_VALUE acts as "no cap" both before parsing and when max_level is missing.
     */
    private int maxLevel = Integer.MAX_VALUE;
    /** The highest value of one gift send that still gets the combo button; no limit without the config. */
    private int comboPriceLimit = Integer.MAX_VALUE;
    private int taskCheckFlag;
    private int taskRefreshType;
    private int popupType;
    private int unreadNoticeCount;
    private String discountText;
    private String payLinkText;
    /**
     * The three share formats default to the single placeholder "%s", here and when their keys are
     * missing.
     */
    private String shareTextFormat = "%s";
    private String shareTitleFormat = "%s";
    private String shareUrlFormat = "%s";
    /** Share texts of the treasure chest and the coffers. */
    public String shareChestText;
    public String shareCoffersText;
    /**
     * These three flags come from first_launch, im_gift_enabled and ip_schedule_enabled, false
     * when missing.
     */
    private boolean firstLaunch;
    private boolean imGiftEnabled;
    private boolean ipScheduleEnabled;

    public int getThemeType() {
        return themeType;
    }

    public int getCommentState() {
        return commentState;
    }

    public int getCommentSwitch() {
        return commentSwitch;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getComboPriceLimit() {
        return comboPriceLimit;
    }

    public int getTaskCheckFlag() {
        return taskCheckFlag;
    }

    public int getTaskRefreshType() {
        return taskRefreshType;
    }

    public int getPopupType() {
        return popupType;
    }

    public int getUnreadNoticeCount() {
        return unreadNoticeCount;
    }

    public String getDiscountText() {
        return discountText;
    }

    public String getPayLinkText() {
        return payLinkText;
    }

    public String getShareTextFormat() {
        return shareTextFormat;
    }

    public String getShareTitleFormat() {
        return shareTitleFormat;
    }

    public String getShareUrlFormat() {
        return shareUrlFormat;
    }

    /** The room share address and text. */
    public String getShareUrl() {
        return showRoomShareUrl;
    }

    public String getShareContent() {
        return showRoomShareDesc;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public boolean isImGiftEnabled() {
        return imGiftEnabled;
    }

    public boolean isIpScheduleEnabled() {
        return ipScheduleEnabled;
    }

    /**
     * Returns the same field as isIpScheduleEnabled.
     */
    public boolean isNeedIpSchedule() {
        return ipScheduleEnabled;
    }

    /** The treasure (Lucky Paisa) entry is shown. */
    public boolean isLuckyPaisaEnabled() {
        return treasureShow;
    }

    public boolean isNetworkCheckEnabled() {
        return networkNodeTest;
    }

    public boolean isAnalyticsEnabled() {
        // Returns the same field as isApmAgentOn.
        return apmAgentOn;
    }

    /** The splash to show when the chosen one can't be: the first picture splash, if any. */
    public SplashManager.SplashNode getBackupSplashNode() {
        // findSplashNode(true) skips the active root's video and picks from its picture list; like
        // the other splash getters it also saves the chosen address through the url store.
        return splashManager == null ? null : splashManager.findSplashNode(true);
    }

    /**
     * Leaves every field at its initializer; string fields stay null until parseConfig or
     * applyDefaults runs.
     */
    public AppConfig() {

    }

    /**
     * Loads the config cached as meshow_config.txt in the app's cache directory; with no cache
     * directory it returns at once and the instance keeps only its initializers.
     */
    public AppConfig(Context context) {
        //读取本地缓存配置文件
        if (context.getCacheDir() == null || context.getCacheDir().getPath() == null)
            return;
        String path = context.getCacheDir().getPath() + "/meshow_config.txt";
        File file = new File(path);
        // parseConfig runs applyDefaults itself before reading keys, so both branches start from
        // the same defaults.
        if (file.exists())
            parseConfig(context, ConfigDownloader.readConfigFile(file));
        else
            applyDefaults(context);
    }

    /**
     * Puts the fields it names back to built-in values, taking the share texts and the
     * entry-payment message from string resources. Fields it doesn't touch, such as
     * unsupportedRoomSources, logUids and themeWinter, keep whatever an earlier parse left.
     */
    private void applyDefaults(Context context) {
        this.roomInMsgPayment = context.getString(R.string.kk_room_user_in_msg_payment);
        context.getString(R.string.kk_share_room_weibo_meshow);
        context.getString(R.string.kk_share_room_weibo_game);
        this.qqWechatShareDesc = context.getString(R.string.kk_share_room_qq_wechat_meshow);
        this.zoneCircleShareDesc = context.getString(R.string.kk_share_room_zone_circle_meshow);
        this.shareTitle = context.getString(R.string.kk_share_room_title);
        this.starRankingShareImgUrl = "http://img.example/activity/466/20180709112806_682.png";
        this.starRankingShareUrl = "http://www.site.example/weeklyStar2";
        this.appDownloadUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.galmeto.meshow&g_f=991663";
        // No config key sets this, so after defaults it reads 0, not the initializer's -1.
        this.roomShowLimit = 0;
        this.splashRetryCount = 5;

        this.supportCointaskCount = 7;
        this.addComment = 1;

        // 动态
        this.postDynamicEntrance = -1;

        this.apmAgentOn = true;
        this.pushWangsuIpOn = true;
        this.pullWangsuIpOn = true;
        supportCointask = 1;
        rebateInfo = false;
        treasureShow = false;
        this.showRoomShareDesc = "";
        this.dynamicShareDesc = "";
        this.eventShareDesc = "";
        this.eventShareUrl = "";
        this.showRoomShareUrl = "";
        this.dynamicShareUrlField = "";
        this.micConfig = null;
        this.treasureShareDesc = "";
        this.treasureShareUrl = "";
        this.quickEntryJson = "";
        this.quickEntryList = null;
        this.multiFree = false;
        this.agoraApmUpload = false;

        avatar20 = "";
        avatar30 = "";
        avatar40 = "";
        avatar50 = "";

        prof20 = "";
        prof30 = "";
        prof40 = "";
        prof50 = "";

        this.roomChatShareTip = "";
        networkNodeTest = false;
        setPaytmUpiDesc("");

    }

    /**
     * A missing key gives defaultValue, but a present key that getInt can't turn into an int gives
     * 0 instead. For example, with no max_level the result is Integer.MAX_VALUE, while
     * "max_level":"abc" gives 0; numeric strings such as "12" are accepted and doubles are
     * truncated.
     */
    private int getIntOrDefault(JSONObject appConfigJsonObject, String key, int defaultValue) {
        Integer value = null;
        if (appConfigJsonObject.has(key)) {
            try {
                value = appConfigJsonObject.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
                value = 0;
            }
        }
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * A present value of any JSON type comes back as text, so an array such as [1,2] yields
     * "[1,2]"; parseConfig relies on this when it tests kk_unsupported_roomsource and log for
     * emptiness. defaultValue is returned only when the key is missing or getString throws.
     */
    private String getStringOrDefault(JSONObject appConfigJsonObject, String key, String defaultValue) {
        String value = null;
        if (appConfigJsonObject.has(key)) {
            try {
                value = appConfigJsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                value = null;
            }
        }
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Unlike the int helper, a value that isn't a boolean leaves value null and returns
     * defaultValue; the strings "true" and "false" are also accepted.
     */
    private boolean getBooleanOrDefault(JSONObject appConfigJsonObject, String key, boolean defaultValue) {
        Boolean value = null;
        if (appConfigJsonObject.has(key)) {
            try {
                value = appConfigJsonObject.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    public boolean isApmAgentOn() {
        return apmAgentOn;
    }


    /**
     * is allowed
     */
    public boolean isAllowed() {
        return allowed;
    }

    public boolean isMultiFree() {
        return multiFree;
    }

    public boolean isPullWangsuIpOn() {
        return pullWangsuIpOn;
    }

    public boolean isPushWangsuIpOn() {
        return pushWangsuIpOn;
    }

    public boolean isRebateInfo() {
        return rebateInfo;
    }

    public boolean isTreasureShow() {
        return treasureShow;
    }

    /**
     * 是否显示支持挂件
     */
    public boolean isSupportShow() {
        return supportShow ;
    }

    /**
     * 是否使用冬季主题
     */
    public boolean isThemeWinter() {
        return themeWinter;
    }

    public boolean isNetworkNodeTest() {
        return networkNodeTest;
    }

    /**
     * False when there is no list, the list is empty or the current user id is 0 or less;
     * otherwise a linear scan. For example, logUids [5, 9] and user 9 give true, and user 7 gives
     * false.
     */
    public boolean isInLogUids() {
        if (logUids == null || logUids.length == 0 || CommonSetting.getInstance().getUserId() <= 0)
            return false;
        for (int i = 0; i < logUids.length; i++) {
            if (CommonSetting.getInstance().getUserId() == logUids[i])
                return true;
        }
        return false;
    }

    /**
     * Splash and log errors are caught on their own, but a JSONException from the top-level parse
     * or from an unsupported-room-source entry ends the method there. Fields assigned before that
     * point keep their new values; later ones keep their defaults or earlier values.
     */
    public void parseConfig(Context context, String appConfig) {
        try {
            // Without removing this byte-order mark, the JSON parser would see a character before
            // the opening brace and reject the text.
            if (appConfig != null && appConfig.startsWith("\uFEFF")) {
                //去掉开头的BOM字符
                appConfig = appConfig.substring(1);
            }
            // Runs before any key is read so that keys missing from this config don't keep values
            // from an earlier one.
            applyDefaults(context);
            JSONObject jObj = NBSJSONObjectInstrumentation.init(appConfig);

            // A missing or malformed kk_splash_url_new only skips this block; an existing manager
            // then keeps its previous roots.
            try {
                JSONObject splashUrlNewObject = jObj.getJSONObject("kk_splash_url_new");
                if (splashManager == null) {
                    // The store links the splash choice to CommonSetting, so the last picked
                    // address is kept outside this object and the next pick can avoid it.
                    SplashManager.SplashUrlStore urlStore = new SplashManager.SplashUrlStore() {
                        @Override
                        public String getCachedUrl() {
                            return CommonSetting.getInstance().getSplashUrl();
                        }

                        @Override
                        public void saveUrl(String url) {
                            CommonSetting.getInstance().saveSplashUrl(url);
                        }
                    };
                    splashManager = new SplashManager(urlStore);
                }
                // splashList holds the roots as a JSON string inside the object; optString gives
                // "" when it is missing.
                splashManager.parseSplashRoots(splashUrlNewObject.optString("splashList"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The list stays null from applyDefaults unless this key is present.
            if (jObj.has("quickentry")) {
                quickEntryJson = jObj.optString("quickentry");
                quickEntryList = (List) GsonUtils.fromJsonWithType(quickEntryJson, new TypeToken<List<QuickEntryBean>>(){}.getType());
            }

            // optString with a null fallback keeps micConfig null rather than "" when the key is
            // missing.
            micConfig = jObj.optString("kk_mic_config", null);
            addComment = getIntOrDefault(jObj, "kk_addcomment", 1);
            postDynamicEntrance = getIntOrDefault(jObj, "kk_show_postdynamic_entrance", -1);
            apmAgentOn = getBooleanOrDefault(jObj, "kk_apm_agent_on", true);
            pushWangsuIpOn = getBooleanOrDefault(jObj, "kk_is_push_wangsu_ip_schedule_on", true);
            pullWangsuIpOn = getBooleanOrDefault(jObj, "kk_is_pull_wangsu_ip_schedule_on", true);
            // kk_support_show defaults to true here, although the field's initializer is false.
            setSupportShow(getBooleanOrDefault(jObj, "kk_support_show", true));
            supportCointask = getIntOrDefault(jObj, "kk_support_cointask", 1);
            rebateInfo = getBooleanOrDefault(jObj, "kk_rebate_info", false);

            shareSubTitle = getStringOrDefault(jObj, "kk_share_sub_title", "");

            starRankingShareImgUrl = getStringOrDefault(jObj, "kk_star_ranking_share_img_url", "http://img.example/activity/466/20180709112806_682.png");
            starRankingShareUrl = getStringOrDefault(jObj, "kk_star_ranking_share_url", "http://www.site.example/weeklyStar2");
            showRoomShareDesc = getStringOrDefault(jObj, "show_room_share_desc", "");
            dynamicShareDesc = getStringOrDefault(jObj, "dynamic_share_desc", "");
            eventShareDesc = getStringOrDefault(jObj, "event_share_desc", "");
            this.treasureShareDesc = getStringOrDefault(jObj, "treasure_share_desc", "");
            this.showRoomShareUrl = getStringOrDefault(jObj, "show_room_share_url", "");
            this.dynamicShareUrlField = getStringOrDefault(jObj, "dynamic_share_url", "");
            this.eventShareUrl = getStringOrDefault(jObj, "event_share_url", "");
            treasureShareUrl = getStringOrDefault(jObj, "treasure_share_url", "");
            this.themeWinter = getBooleanOrDefault(jObj, "is_theme_winter", false);
            getBooleanOrDefault(jObj, "show_home_page_treasure_guide", false);
            getBooleanOrDefault(jObj, "is_earning_open", false);
            this.multiFree = getBooleanOrDefault(jObj, "is_multi_free", false);
            this.agoraApmUpload = getBooleanOrDefault(jObj, "agora_engine_apm_upload", false);
            this.roomChatShareTip = getStringOrDefault(jObj, "room_chat_share_tip", "");
            themeType = getIntOrDefault(jObj, "app_skin", 0);
            getBooleanOrDefault(jObj, "amazon_s3", false);

            // Both tests must pass: the text form must be non-empty and the value must be a JSON
            // array. A non-numeric entry makes getInt throw to the outer catch, stopping the whole
            // parse; without the key the previous array stays.
            if (!TextUtils.isEmpty(getStringOrDefault(jObj, "kk_unsupported_roomsource", "")) && jObj.optJSONArray("kk_unsupported_roomsource") != null) {
                JSONArray array = jObj.optJSONArray("kk_unsupported_roomsource");
                unsupportedRoomSources = new int[array.length()];
                for (int j = 0; j < array.length(); j++) {
                    int item = array.getInt(j);
                    unsupportedRoomSources[j] = item;
                }
            }
            // The log array has its own try, so a bad entry only stops filling logUids and the
            // parse goes on; a partly filled array keeps zeros in its unfilled slots.
            try {
                if (!TextUtils.isEmpty(getStringOrDefault(jObj, "log", ""))) {
                    JSONArray array = jObj.getJSONArray("log");
                    logUids = new long[array.length()];
                    for (int j = 0; j < array.length(); j++) {
                        long item = array.getLong(j);
                        logUids[j] = item;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only outside test mode does the list come from kk_gift_cata_id_list; in test mode
            // one of two fixed lists is chosen by AppSettings.isPreview. The result goes to the
            // static field and then to GiftManager.
            if (!EnvConfig.isTestMode)
                giftCataIdList = getStringOrDefault(jObj, "kk_gift_cata_id_list", "[-1,0,11,6,9,10,12,13]");
            else if (AppSettings.isPreview)
                giftCataIdList = "[-1,0,160,6,320,10,280,242]";
            else
                giftCataIdList = "[-1,0,82,6,105,10,81,80]";
            GiftManager.getInstance().setGiftCataIdList(giftCataIdList);
            setIndiaAreaGlobal(getBooleanOrDefault(jObj, "india_area_global", false));
            setTreasureShow(getBooleanOrDefault(jObj, "kk_treasure_show", false));

            avatar20 = getStringOrDefault(jObj, "avatar_20", "");
            avatar30 = getStringOrDefault(jObj, "avatar_30", "");
            avatar40 = getStringOrDefault(jObj, "avatar_40", "");
            avatar50 = getStringOrDefault(jObj, "avatar_50", "");

            prof20 = getStringOrDefault(jObj, "prof_20", "");
            prof30 = getStringOrDefault(jObj, "prof_30", "");
            prof40 = getStringOrDefault(jObj, "prof_40", "");
            prof50 = getStringOrDefault(jObj, "prof_50", "");

            networkNodeTest = getBooleanOrDefault(jObj, "network_node_test", false);

            commentState = getIntOrDefault(jObj, "comment_state", 0);
            commentSwitch = getIntOrDefault(jObj, "comment_switch", 0);
            maxLevel = getIntOrDefault(jObj, "max_level", Integer.MAX_VALUE);
            comboPriceLimit = getIntOrDefault(jObj, "combo_price_limit", Integer.MAX_VALUE);
            taskCheckFlag = getIntOrDefault(jObj, "task_check_flag", 0);
            taskRefreshType = getIntOrDefault(jObj, "task_refresh_type", 0);
            popupType = getIntOrDefault(jObj, "popup_type", 0);
            unreadNoticeCount = getIntOrDefault(jObj, "unread_notice_count", 0);
            discountText = getStringOrDefault(jObj, "discount_text", "");
            payLinkText = getStringOrDefault(jObj, "pay_link_text", "");
            shareTextFormat = getStringOrDefault(jObj, "share_text_format", "%s");
            shareTitleFormat = getStringOrDefault(jObj, "share_title_format", "%s");
            shareUrlFormat = getStringOrDefault(jObj, "share_url_format", "%s");
            shareCoffersText = getStringOrDefault(jObj, "share_coffers_text", "");
            // Uses treasureShareDesc as read above from treasure_share_desc, so this line must
            // stay after that read.
            shareChestText = treasureShareDesc;
            firstLaunch = getBooleanOrDefault(jObj, "first_launch", false);
            imGiftEnabled = getBooleanOrDefault(jObj, "im_gift_enabled", false);
            ipScheduleEnabled = getBooleanOrDefault(jObj, "ip_schedule_enabled", false);

            setPaytmUpiDesc(getStringOrDefault(jObj, "paytm_upi_desc", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    public void setCallback(AppConfigData cb) {
        callback = cb;
    }

    /**
     * Static, so every AppConfig instance shares it and the most recent parse sets the value.
     */
    private static String giftCataIdList;

    public void setIndiaAreaGlobal(boolean mIndiaAreaGlobal) {
    }

    public void setPaytmUpiDesc(String paytmUpiDesc) {
        this.paytmUpiDesc = paytmUpiDesc;
    }

    public void setTreasureShow(boolean treasureShow) {
        this.treasureShow = treasureShow;
    }

    public void setSupportShow(boolean supportShow) {
        this.supportShow = supportShow;
    }

    public int getReservedZero() {
        return 0;
    }

    /**
     * 服务器控制是否点赞评论
     */
    public int getAddComment() {
        return addComment;
    }

    /**
     * 全屏房间每页秀数量
     */
    public int getRoomShowLimit() {
        // Reads 0 after applyDefaults and -1 on an instance that has had neither defaults nor a
        // parse.
        return roomShowLimit;
    }

    public int getSplashRetryCount() {
        return splashRetryCount;
    }

    //获取 支持任务完成次数限制
    public int getSupportCointaskCount() {
        return supportCointaskCount;
    }

    public String getEventShareDesc() {
        return eventShareDesc;
    }

    public String getEventShareUrl() {
        return eventShareUrl;
    }

    // 动态
    public int getPostDynamicEntrance() {
        return postDynamicEntrance;
    }

    public AppConfigData getCallback() {
        return callback;
    }

    public String getPaytmUpiDesc() {
        return paytmUpiDesc;
    }

    public String getRoomInMsgPayment() {
        return roomInMsgPayment;
    }

    public String getShowRoomShareDesc() {
        return showRoomShareDesc;
    }

    public String getShowRoomShareUrl() {
        return showRoomShareUrl;
    }

    /**
     * get app download url
     */
    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public String getQqWechatShareDesc() {
        return qqWechatShareDesc;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getZoneCircleShareDesc() {
        return zoneCircleShareDesc;
    }

    /**
     * Null until a config with splash data has been parsed. Each call makes a fresh choice,
     * returning the active root's video if it has one, and may save a newly picked picture
     * address.
     */
    public SplashManager.SplashNode getSplashNode() {
        return splashManager != null ? splashManager.getSplashNode() : null;
    }

    /**
     * Makes the same call as getSplashNode, so it can return a picture node when the active root
     * has no video.
     */
    public SplashManager.SplashNode getSplashVideoNode() {
        return splashManager != null ? splashManager.getSplashVideoNode() : null;
    }

    //支持 任务奖励
    public int getSupportCointask() {
        return supportCointask;
    }

    public String getTreasureShareDesc() {
        return treasureShareDesc;
    }

    public String getTreasureShareUrl() {
        return treasureShareUrl;
    }

    public String getDynamicShareDesc() {
        return dynamicShareDesc;
    }


}
