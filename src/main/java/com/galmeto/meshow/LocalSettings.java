/*
 * Keeps the app's local settings in the MMKV store handed out by the inherited delegate, behind
 * one lazily created instance. At construction a chosen set of keys is read into fields, so most
 * getters return a cached field and their setters change the field and write the same key back.
 * Other accessors read or write the store directly on each call, and many profile accessors just
 * forward to delegate. clearUserData runs at sign-out: it resets per-user keys and fields, deletes
 * cached emoticon config files, notifies EventManager listeners, and signs out of the IM and
 * Facebook sessions. Methods that need the instance inside the class call getInstance(), which
 * builds it from the application context if init was never called.
 */
package com.galmeto.meshow;

import com.galmeto.kkcommon.CommonSetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import app.fcm.FcmTopicManager;
import com.facebook.login.LoginManager;
import com.galmeto.bangim.ImFlags;
import com.galmeto.bangim.im.core.ImLoginManager;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.AppSettingsDelegate;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.AppConfig;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.msgdb.dao.MessageDao;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.struct.EmoticonPack;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地配置，基于 MMKV 持久化
 */
public class LocalSettings extends AppSettingsDelegate {
    private final String logTag = LocalSettings.class.getSimpleName();
    /**
     * Set at most once, under the class lock in init. It is volatile so that the unlocked null
     * checks in init and getInstance see a fully built object, never a half-constructed one.
     */
    private static volatile LocalSettings instance;

    /**
     * This is the delegate's own MMKV instance. MMKV writes each put or remove through at once, so
     * the prefs.edit() chains below write without an apply or commit.
     */
    private MMKV prefs;
    /**
     * Cached copy of "dynamic_count". setDynamicCount updates it, and sign-out and clearCache
     * reset it to 0.
     */
    private int dynamicCount;
    /**
     * 1 means the switch is on and 0 means off, as updateDynamicSettings stores them. The
     * initializer and both loaders default to 1 when the keys are absent.
     */
    private int dynamicComment = 1, dynamicPraise = 1;
    private boolean hasShowBackPlay;
    private boolean hasShowCasualGuide;
    private boolean hasShowExchangeGold;
    private boolean hasShowGuideFinding;
    private boolean hasOpenRoom;
    private boolean accountProtect;  // 帐号保护
    /**
     * This and the guide flags that follow are loaded with a default of true, so a guide reads as
     * still to show until false has been stored under its key.
     */
    private boolean showExitLiveRoomGuide;
    private boolean showFirstTapGuide;
    private boolean showFirstRecommendGuide;
    private boolean showStartPlayGuide;
    private boolean showOneToOneGuide;
    // 第一次获得新任务的时候发送提示
    private boolean newRewardTaskFirstHint = true;
    /**
     * cacheFreshTime holds epoch seconds stamped by setCacheSize, and isFreshCacheExpired compares
     * the current time against it. loginWithoutLogout and appUpdateReference are plain cached
     * copies of their keys, with 0 as the default.
     */
    private long cacheFreshTime,//单位秒
            loginWithoutLogout = 0,
            appUpdateReference;
    /**
     * meTabTitle comes from a string resource at load time, not from the store. lastFlutterTime
     * defaults to "". cacheSize defaults to the formatted size of 0 bytes.
     */
    private String meTabTitle, lastFlutterTime, cacheSize;
    /**
     * Both default to 0 when absent. isFirstRecharge treats any status above 0 as an open offer,
     * and sign-out writes 0 to both.
     */
    private int firstRechargePackageId, firstRechargeStatus;

    /**
     * The false here is only a placeholder. loadFromPrefs overwrites it, and its default is true
     * when "first_login_show_first_payment" was never stored.
     */
    private boolean firstLoginShowFirstPayment = false;

    /**
     * Sign-out writes 0 back, the same value a fresh install loads.
     */
    private int areaId = 0; //城市
    /**
     * Stays null only until loadFromPrefs runs. When the key is missing, the name is derived from
     * areaId, and both are written back.
     */
    private String areaName;
    private boolean areaSelected;
    /**退出登录后置为 true */
    private boolean logoutFlag = false;

    private String userId;

    /**
     * Both are loaded with an empty-string default, so they are non-null after loading unless a
     * setter later stores null.
     */
    private String fcmTokenId, fcmRemoteTokenId;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Negative indexes are ignored, so the field keeps its last accepted value, which is 0 at
     * start. Example: after setSelectedIndex(3), a call to setSelectedIndex(-1) leaves 3. The
     * value lives in memory only and is never written to the store.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (selectedIndex < 0){
            return;
        }
        this.selectedIndex = selectedIndex;
    }

    /**
     * Loaded from "showWheelPanTip" with a null default; setShowWheelPanTip updates both the field
     * and the key.
     */
    private String showWheelPanTip;

    /**
     * Loaded from "emo_md5_string". It is null when that key was never stored, and nothing in this
     * class writes the key.
     */
    public String getEmoMd5String() {
        return emoMd5String;
    }

    private String emoMd5String;

    /* 金币袋是否已经发送了礼物的记录*/
    public String coinsBagSendRecord;

    /**
     * Parsed from "check_match_id_enter" by AppUtil.parseLongList when that string is non-empty;
     * otherwise the empty list from this initializer stays. Sign-out clears the list and nulls the
     * key.
     */
    private List<Long> checkMatchIds = new ArrayList<Long>();
    // 发送ClientId的用户ID+Time
    private String sendClientIdData = null;

    //是否已发送ClientId
    private boolean sendClientIdState = false;
    /**
     * Kept in memory only. clearUserData walks these packs to delete each one's cached emo.cfg
     * file. A new list from setStickerPackages replaces this one; a null list never does.
     */
    private List<EmoticonPack> stickerPackages = new ArrayList<>();
    /**
     * Lives in memory only and starts empty each run. Both clearUserData and clearCache empty it.
     */
    private HashMap<String, String> emoConfigMap = new HashMap<>();
    /**
     * Both flags live in memory only, so they read false at every start until their setters run.
     */
    private boolean pendingUpdate = false, pendingGuideFlag;

    private int selectedIndex = 0;
    /**
     * The mobile-payment contact fields each default to "" and are each written by their own
     * setter. The bKash phone number is stored under the capitalized key "BKashPhoneNum", so any
     * other reader must use that exact spelling.
     */
    private String easyPaisaMobileAccount = "";
    private String easyPaisaPhoneNum = "";
    private String bKashPhoneNum = "";
    private String bKashEmail = "";
    private String easyPaisaAccountEmail = "";
    private String easyPaisaPhoneEmail = "";
    private String phoneNumMPesa = "";
    /**
     * 是否是展示第一次弹窗
     */
    private boolean isFirstShowGiftPop = true;
    /**
     * 是否是第一次展示切换头像的Tip
     */
    private boolean isFirstShowPreviewAvatarTip = true;

    /**
     * Reachable only through init. prefs must be assigned before loadFromPrefs, which reads every
     * key through it, and the stale-key cleanup runs afterwards on the same store. The context is
     * used only to resolve the me-tab title string.
     */
    private LocalSettings(Context context) {
        prefs = delegate.getMmkv();
        // 1. 加载原有 SP 数据到内存
        loadFromPrefs(context);
        // 2. 缓存清理，删除无用Key
        clearStaleKeys();
    }

    // 加载旧SP数据到内存，只执行一次
    private void loadFromPrefs(Context context) {
        // The defaults given here are what a fresh install sees. For the dynamic switches that is
        // 1, meaning on.
        dynamicComment = prefs.getInt("DYNAMIC_COMMENT", 1);
        dynamicPraise = prefs.getInt("DYNAMIC_PRAISE", 1);
        prefs.getString("game_version_code", null);
        prefs.getBoolean("has_new_game", true);
        prefs.getString("game_package_name", null);
        /* 是否已显示过进入直播间的引导*/
        prefs.getBoolean("is_show_enter_live_room_guide", true);
        showExitLiveRoomGuide = prefs.getBoolean("is_show_exit_live_room_guide", true);
        showFirstTapGuide = prefs.getBoolean("is_show_first_tap_guide", true);
        /* 是否show过为您推荐标签下的直播间提示*/
        showFirstRecommendGuide = prefs.getBoolean("is_show_first_recommend_guide", true);
        /* 是否show过开始直播按钮提示*/
        showStartPlayGuide = prefs.getBoolean("is_show_start_play_guide", true);
        showOneToOneGuide = prefs.getBoolean("is_show_one2one_guide", true);

        prefs.getInt("show_continue_sun_dlg_date", 0);

        /*引导卡片:Flag*/
        prefs.getBoolean("is_show_attention_guide", true);
        prefs.getBoolean("is_show_gift_guide", true);
        prefs.getBoolean("is_show_follow_guide", true);
        prefs.getBoolean("is_show_carpark_guide", true);

        prefs.getBoolean("need_show_continuous_login_window", true);

        prefs.getBoolean("has_present_sunshine", false);
        prefs.getBoolean("has_present_sun_followed", false);
        prefs.getBoolean("has_present_sun_un_follow", false);
        newRewardTaskFirstHint = prefs.getBoolean("new_reward_task_first_hint", true);
        prefs.getBoolean("chat_room_sunshine_first", true);

        prefs.getBoolean("new_message_show_flag", true);  //消息模块接收到新消息，显示红点
        prefs.getInt("new_dynamic_count", 0);//动态module  显示红点
        sendClientIdState = prefs.getBoolean("send_clientid_state", false);
        sendClientIdData = prefs.getString("send_clientid_data", null);
        prefs.getInt("family_id", 0);
        prefs.getInt("IS_BINDING_MARKET", 0);
        prefs.getBoolean("is_app_update", false);
        appUpdateReference = prefs.getLong("app_update_reference", 0L);
        prefs.getBoolean("is_kkgame_download_prompt", false);
        /*当前保存进入的比赛ID*/
        prefs.getLong("cur_match_id", 0l);
        prefs.getBoolean("cur_match_has", false);
        // The string form is turned into checkMatchIds only when it is non-null and non-empty.
        // equalsIgnoreCase("") acts here only as an emptiness test, since case does not matter for
        // "".
        String check_match_id_enter = prefs.getString("check_match_id_enter", null);
        if (null != check_match_id_enter
                && !check_match_id_enter.equalsIgnoreCase("")) {
            checkMatchIds = AppUtil.parseLongList(check_match_id_enter);
        }

        /*kk商店最新版本*/
        prefs.getInt("kk_store_version", 0);
        /*kk商店最是否有新版本*/
        prefs.getBoolean("kk_store_has_new", true);

        prefs.getInt("muc_emo_default_tab_id", 0);
        prefs.getString("emo_new_string", null);
        emoMd5String = prefs.getString("emo_md5_string", null);

        areaSelected = prefs.getBoolean("area_selected", false);
        areaId = prefs.getInt("area_id", 0);
        areaName = prefs.getString("area_name", null);
        // A missing "area_name" is filled in from areaId, which is itself 0 when never stored.
        // Both values are written back, so later starts find the key. Example: on a first start,
        // areaId is 0 and areaName becomes City.getCityDisplayName(0, true).
        if (areaName == null) {
            areaName = City.getCityDisplayName(areaId, true);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("area_name", areaName);
            editor.putInt("area_id", areaId);
        }
        /* 小影下载ID*/
        prefs.getLong("xiaoying_download_id", 0);
        hasShowCasualGuide = prefs.getBoolean("has_show_casual_guide", false);
        hasShowGuideFinding = prefs.getBoolean("has_show_guide_finding", false);
        hasOpenRoom = prefs.getBoolean("has_open_room", false);
        prefs.getBoolean("has_show_gps", false);
        hasShowBackPlay = prefs.getBoolean("has_show_back_play", false);
        prefs.getBoolean("chat_has_new_fuction", true);
        prefs.getBoolean("air_ticket_new", true);

        prefs.getBoolean("need_show_continuouslogin", true);

        prefs.getBoolean("guideBack", true);
        prefs.getBoolean("roomSunOpen", true);
        accountProtect = prefs.getBoolean("accountProtect", true);
        // Resolved from resources rather than the store, so it follows the device language at each
        // start.
        meTabTitle = context.getString(R.string.kk_news_dyamic_me);
        firstLoginShowFirstPayment = prefs.getBoolean("first_login_show_first_payment", true);

        cacheFreshTime = prefs.getLong("cache_fresh_time", 0L);
        // A never-stored size reads as AppUtil.formatFileSize(0.0), and the fresh-time 0 above
        // makes isFreshCacheExpired true until setCacheSize runs.
        cacheSize = prefs.getString("cache_size", AppUtil.formatFileSize(0.0));

        prefs.getLong("last_game_version_time", -1l);
        prefs.getString("room_game_version", "");
        prefs.getInt("key_login_mode", 2);
        dynamicCount = prefs.getInt("dynamic_count", 0);
        loginWithoutLogout = prefs.getLong("login_without_logout", 0);
        lastFlutterTime = prefs.getString("lastFlutterTime", "");
        prefs.getBoolean("isShowDateGiftTip", true);
        prefs.getBoolean("isShowDateGuide", true);
        phoneNumMPesa = prefs.getString("phoneNumMPesa", "");
        easyPaisaPhoneNum = prefs.getString("easyPaisaPhoneNum", "");
        bKashPhoneNum = prefs.getString("BKashPhoneNum", "");
        bKashEmail = prefs.getString("bKashEmail", "");
        easyPaisaMobileAccount = prefs.getString("easyPaisaMobileAccount", "");
        easyPaisaAccountEmail = prefs.getString("easyPaisaAccountEmail", "");
        easyPaisaPhoneEmail = prefs.getString("easyPaisaPhoneEmail", "");
        hasShowExchangeGold = prefs.getBoolean("has_show_exchange_gold", false);
        fcmTokenId = prefs.getString("fcm_token_id", "");
        fcmRemoteTokenId = prefs.getString("fcm_remote_token_id", "");
        coinsBagSendRecord = prefs.getString("coins_bag_send_record", "");
        isFirstShowGiftPop = prefs.getBoolean("is_first_show_gift_pop", true);
        isFirstShowPreviewAvatarTip = prefs.getBoolean("is_first_show_preview_avatar_tip", true);
        firstRechargePackageId = prefs.getInt("first_recharge_package_id", 0);
        firstRechargeStatus = prefs.getInt("first_recharge_status", 0);
        showWheelPanTip = prefs.getString("showWheelPanTip", null);
    }

    /**
     * Removes a key that this class never reads. It runs on every construction and changes nothing
     * when the key is already absent.
     */
    private void clearStaleKeys() {
        prefs.edit().remove("room_anim_view_notify");
    }

    // ---------------- init 初始化 ----------------
    public static void init(Context context) {
        // A null context is rejected even when the instance already exists, so callers learn of
        // the null at once.
        if (context == null) throw new NullPointerException();
        // Double-checked locking: the outer check avoids taking the lock once the instance exists,
        // and the inner check stops two threads that both passed the outer check from each
        // building an instance.
        if (instance == null) {
            synchronized (LocalSettings.class) {
                if (instance == null) {
                    instance = new LocalSettings(context);
                }
            }
        }
    }

    /**
     * Falls back to the application context, so callers that never ran init still get an instance.
     * The first call pays the cost of loading every key.
     */
    public static LocalSettings getInstance() {
        if (instance == null) {
            init(KKCommonApplication.getInstance());
        }
        return instance;
    }

    public int getDynamicPraise() {
        return dynamicPraise;
    }

    /**
     * Updates the field read by isFirstShowGiftPop and its key together. Sign-out sets both back
     * to true.
     */
    public void setFirstShowGiftPop(boolean firstShowGiftPop) {
        this.isFirstShowGiftPop = firstShowGiftPop;
        prefs.edit().putBoolean("is_first_show_gift_pop", firstShowGiftPop);
    }

    public String getPhoneNumMPesa() {
        return phoneNumMPesa;
    }

    /**
     * Sign-out calls this with true, so the avatar-preview tip shows again for the next user.
     */
    public void setFirstShowPreviewAvatarTip(boolean firstShowPreviewAvatarTip) {
        this.isFirstShowPreviewAvatarTip = firstShowPreviewAvatarTip;
        prefs.edit().putBoolean("is_first_show_preview_avatar_tip", isFirstShowPreviewAvatarTip);
    }

    public void setLastFlutterTime(String lastFlutterTime) {
        this.lastFlutterTime = lastFlutterTime;
        prefs.edit().putString("lastFlutterTime", lastFlutterTime);
    }

    public boolean isSendClientIdState() {
        return sendClientIdState;
    }

    /**
     * Stores the value as given. The field and "login_without_logout" always change together.
     */
    public void setLoginWithoutLogout(long loginWithoutLogout) {
        this.loginWithoutLogout = loginWithoutLogout;
        prefs.edit().putLong("login_without_logout", this.loginWithoutLogout);
    }

    public String getWheelPanTip() {
        return showWheelPanTip;
    }

    /**
     * Writes only the store; no field caches this value. loadFromPrefs reads "key_login_mode" with
     * a default of 2.
     */
    public void setLoginMode(int mode) {
        prefs.edit().putInt("key_login_mode", mode);
    }

    public String getMeTabTitle() {
        return meTabTitle;
    }

    public void setUnusedCount(int unusedCount) {
    }

    public HashMap<String, String> getEmoConfigMap() {
        return emoConfigMap;
    }

    /** False when the app's version or channel changed since the last start. */
    public void setConfigReady(boolean ready) {
        // Writes only the store. Nothing in this class reads "config_ready" back.
        prefs.edit().putBoolean("config_ready", ready);
    }

    /**
     * A null list is ignored, so the previous packs stay. The given list object itself is kept, so
     * later changes by the caller show up in clearUserData's file sweep.
     */
    public void setStickerPackages(List<EmoticonPack> stickerPackages) {
        if (stickerPackages == null) {
            return;
        }
        this.stickerPackages = stickerPackages;
    }

    /**
     * Memory only, so it is false at each start. clearUserData sets it to true, which is the value
     * canShowLoginPrompt returns when no other condition blocks the prompt.
     */
    public void setLogoutFlag(boolean logoutFlag) {
        this.logoutFlag = logoutFlag;
    }

    /**
     * Resets everything tied to the signed-in user. The inherited cleanup runs first, then this
     * class's keys and fields, then the gift cache, listeners, cached emoticon files, recharge
     * state, the delegate's user info, and finally the IM and Facebook sessions.
     */
    @Override
    public void clearUserData() {
        super.clearUserData();
        Logger.logDebug(logTag, "logout and clear all info...");
        // Each put below is written to MMKV at once. The fields set after this block mirror the
        // values written, so the getters agree with the store.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("new_message_count", 0);
        editor.putInt("new_dynamic_count", 0);
        editor.putInt("intentType", 0);
        editor.putString("check_match_id_enter", null);
        editor.putString("send_clientid_data", null);
        editor.putInt("intentType", 0);
        editor.putBoolean("need_show_continuouslogin", true);
        editor.putInt("area_id", 0);
        editor.putString("area_name", null);
        editor.putBoolean("area_selected", false);
        editor.putBoolean("is_first_show_gift_pop", true);
        // These in-memory copies must be reset alongside the keys above, because the getters read
        // the fields and not the store.
        areaId = 0;
        areaName = null;
        areaSelected = false;
        isFirstShowGiftPop = true;
        sendClientIdData = null;
        setUnusedCount(0);
        checkMatchIds.clear();
        // After sign-out this lets canShowLoginPrompt return true. Clearing the client-id state
        // makes resetClientIdIfUserChanged send the id again for the next user.
        setLogoutFlag(true);
        setSendClientIdState(false);
        this.clearSessionState();

        GiftManager.getInstance().clear();

        // Runs after the gift cache is cleared. The two dispatches that follow go to EventManager
        // listeners, and the second one carries the me-tab string resource and the tag "me".
        setTimeout(0);
        EventManager.getInstance().dispatch(new AppMessage(2017, 0L, -2, null, null, null));

        EventManager.getInstance().dispatch(new AppMessage(2018, 0L, R.string.kk_navigation_tab_me, "me", null, null));

        // Each pack's cached config sits at emoCacheDir + packId + "/emo.cfg". For example, pack
        // 12 gives emoCacheDir + "12/emo.cfg". Files that do not exist are skipped, and the pack
        // list itself is kept.
        emoConfigMap.clear();
        for (int i = 0; i < stickerPackages.size(); i++) {
            String path = AppEnvironment.emoCacheDir + stickerPackages.get(i).getPackId() + "/emo.cfg";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        // These setters write their keys as well as the fields, so the next start loads 0 for
        // each.
        setFirstRechargePackageId(0);
        setFirstRechargeStatus(0);
        setDynamicCount(0);
        delegate.clearUserInfo();
        // The IM session is closed only when ImFlags.enabled is set; otherwise the IM layer is
        // left untouched.
        if (ImFlags.enabled) {
            Logger.logVerbose("imlog", "===im logout()");
            ImLoginManager.getInstance().logout();
        }
        
        setFirstShowPreviewAvatarTip(true);
        
        //facebook 登出
        LoginManager.getInstance().logOut();
    }

    public boolean isAccountProtect() {
        return accountProtect;
    }

    public void setPendingGuideFlag(boolean flag) {
        pendingGuideFlag = flag;
    }

    public boolean isPendingUpdate() {
        return pendingUpdate;
    }

    public void setPhoneNumMPesa(String phoneNumMPesa) {
        this.phoneNumMPesa = phoneNumMPesa;
        prefs.edit().putString("phoneNumMPesa", phoneNumMPesa);
    }

    /**
     * The key is the prefix joined to the user id, so user 42 gives
     * "first_room_random_gift_pop42". The method returns true until markRoomRandomGiftPop stores a
     * non-zero time for that user.
     */
    public boolean isFirstRoomRandomGiftPop(long userId) {
        return prefs.getLong("first_room_random_gift_pop" + userId, 0l) == 0;
    }

    /**
     * Whether red packets are on for the show that started at sessionStart (key "red_packet_" plus
     * the start); false until stored.
     */
    public boolean isRedPacketEnabled(long sessionStart) {
        return prefs.getBoolean("red_packet_" + sessionStart, false);
    }

    /**
     * Writes the same value it puts in the field. loadFromPrefs reads it back with a default of
     * true.
     */
    public void setNewRewardTaskFirstHint(boolean visible) {
        newRewardTaskFirstHint = visible;
        prefs.edit().putBoolean("new_reward_task_first_hint", newRewardTaskFirstHint);
    }

    public boolean isFirstShowGiftPop() {
        return isFirstShowGiftPop;
    }

    /**
     * Takes a boxed Boolean. A null argument throws NullPointerException when it is unboxed into
     * the primitive field, before anything is written.
     */
    public void setSendClientIdState(Boolean state) {
        sendClientIdState = state;
        prefs.edit().putBoolean("send_clientid_state", sendClientIdState);
    }

    /**
     * Returns what AppUtil.isToday says of the millisecond time last stored by
     * markFirstRoomGiftPopTime, or of 0 when nothing was stored yet.
     */
    public boolean isFirstRoomGiftPopDue() {
        final long lastPopGiftTime = prefs.getLong("first_room_gift_pop_time", 0l);
        return AppUtil.isToday(lastPopGiftTime);
    }

    public void setShowExitLiveRoomGuide(boolean showExitLiveRoomGuide) {
        this.showExitLiveRoomGuide = showExitLiveRoomGuide;
        prefs.edit().putBoolean("is_show_exit_live_room_guide", showExitLiveRoomGuide);
    }

    public boolean isFirstShowPreviewAvatarTip() {
        return isFirstShowPreviewAvatarTip;
    }


    /**
     * Returns false whenever any blocking condition holds: a special channel, restricted mode, or
     * an API level below 14 (Ice Cream Sandwich). Otherwise the result is logoutFlag, which is
     * true only after clearUserData has run in this process.
     */
    public boolean canShowLoginPrompt() {
        if (AppUtil.isSpecialChannel() || RoomTextUtil.isRestrictedMode() || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return false;
        }
        return logoutFlag;
    }

    public void setShowWheelPanTip(String showWheelPanTip) {
        this.showWheelPanTip = showWheelPanTip;
        prefs.edit().putString("showWheelPanTip", showWheelPanTip);
    }

    public boolean isPendingGuideFlag() {
        return pendingGuideFlag;
    }

    /**
     * A constant; no stored value or device check is involved.
     */
    public boolean isSupported() {
        return true;
    }

    /**
     * Compares whole seconds. Example: with cacheFreshTime at 1000, a current time of 1181 gives
     * 181, which is over 180, so the cache is expired; at 1180 it is not. With no setCacheSize
     * ever made, cacheFreshTime is 0 and the result is true.
     */
    public boolean isFreshCacheExpired() {
        long nowSeconds = System.currentTimeMillis() / 1000L;
        if (nowSeconds - cacheFreshTime > 180)
            return true;// 3分钟
        else
            return false;
    }

    public boolean isShowFirstRecommendGuide() {
        return showFirstRecommendGuide;
    }

    /**
     * Builds a marker from the local user id and the server time, for example "123_456" for user
     * "123" at server time 456. When it equals the stored marker, the method returns without a
     * request. Otherwise the sent state is cleared, and the client id is sent through HttpManager
     * if a user id is present.
     */
    public void resetClientIdIfUserChanged(){
        String sendClientIdDataNew = getInstance().getLocalUserId() + "_" + getInstance().getServerTime();
        //同一用户已上传过
        if (!TextUtils.isEmpty(sendClientIdData) && TextUtils.equals(sendClientIdData, sendClientIdDataNew)) {
            return;
        }
        getInstance().setSendClientIdState(false);
        //ClientId 未发送时上传
        if (!getInstance().isSendClientIdState()) {
            String userId = getInstance().getLocalUserId();
            if(!TextUtils.isEmpty(userId)){
                HttpManager.getInstance().sendClientId(userId);
            }
        }
        getInstance().getFcmTokenId().equals(FcmTopicManager.getToken());
    }

    public boolean isShowFirstTapGuide() {
        return showFirstTapGuide;
    }

    /** The search keywords kept on the device, newest first (key "search_history", a JSON array). */
    public List<String> getSearchHistory() {
        // Unreadable JSON is logged, not thrown. The caller gets an empty list when the stored
        // string does not parse, or the entries read before a failing element. A missing key
        // parses as the empty array "[]".
        List<String> history = new ArrayList<>();
        try {
            org.json.JSONArray array = new org.json.JSONArray(prefs.getString("search_history", "[]"));
            for (int i = 0; i < array.length(); i++) {
                history.add(array.getString(i));
            }
        } catch (org.json.JSONException e) {
            Logger.logWarning(logTag, "search history unreadable: " + e);
        }
        return history;
    }

    /** Puts the keyword first; an earlier copy of it goes. */
    public void addSearchHistory(String keyword) {
        // Removes the first equal entry and then puts the keyword at the front. Example:
        // ["a","b","c"] with "b" becomes ["b","a","c"]. The list has no size limit here, and the
        // whole array is rewritten on each call.
        List<String> history = getSearchHistory();
        history.remove(keyword);
        history.add(0, keyword);
        prefs.edit().putString("search_history", new org.json.JSONArray(history).toString());
    }

    /** Drops the keyword at index; an index past the list changes nothing. */
    public void removeSearchHistory(int index) {
        // Negative indexes and indexes at or past the size return early without any write.
        List<String> history = getSearchHistory();
        if (index >= 0 && index < history.size()) {
            history.remove(index);
            prefs.edit().putString("search_history", new org.json.JSONArray(history).toString());
        }
    }

    public void clearSearchHistory() {
        // Removing the key makes getSearchHistory fall back to "[]", which is an empty list.
        prefs.edit().remove("search_history");
    }

    /** Whether the home screen's guide is still to be shown; true until stored otherwise. */
    public boolean isShowHomeGuide() {
        return prefs.getBoolean("is_show_home_guide", true);
    }

    public boolean isShowExitLiveRoomGuide() {
        return showExitLiveRoomGuide;
    }

    public boolean isShowOneToOneGuide() {
        return showOneToOneGuide;
    }

    public boolean isShowStartPlayGuide() {
        return showStartPlayGuide;
    }

    /**
     * Checks the app config's unread notice count first; a null config skips that test. After
     * that, the profile's unread count counts only while isLocationEnabled() is false.
     */
    public boolean hasUnreadNotices() {
        if (getInstance().getAppConfig() != null && getInstance().getAppConfig().getUnreadNoticeCount() != 0) {
            return true;
        } else if (!getInstance().isLocationEnabled() && getInstance().getUserProfile().getUnreadCount() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The result can be null before the config has loaded, which is why hasUnreadNotices and
     * getComboPriceLimit check for null.
     */
    public AppConfig getAppConfig() {
        return AppConfigManager.getInstance().getConfig();
    }

    /** True on the first entry into a room; each call counts one entry into it. */
    public boolean isNewRoom(long roomId) {
        // Reads and increments the per-room counter on every call, so it must be called exactly
        // once per entry. Example: the first call for room 7 reads 0, stores 1 and returns true;
        // the second reads 1, stores 2 and returns false.
        String key = "room_visits_" + roomId;
        int visits = prefs.getInt(key, 0);
        prefs.putInt(key, visits + 1);
        return visits == 0;
    }

    /** Whether the room was entered before the current entry (entries as isNewRoom counts them). */
    public boolean isRoomVisited(long roomId) {
        // Example: after one isNewRoom call the count is 1, so this returns false; after two calls
        // it is 2, so this returns true.
        return prefs.getInt("room_visits_" + roomId, 0) > 1;
    }

    /** The config's limit on one gift send's value for the combo button; none before the config loads. */
    public int getComboPriceLimit() {
        // Integer.MAX_VALUE stands for no limit, so before the config loads every gift value
        // passes the combo check.
        AppConfig config = getAppConfig();
        return config == null ? Integer.MAX_VALUE : config.getComboPriceLimit();
    }

    public void setFcmRemoteTokenId(String fcmRemoteTokenId) {
        this.fcmRemoteTokenId = fcmRemoteTokenId;
        prefs.edit().putString("fcm_remote_token_id", fcmRemoteTokenId);
    }

    public long getAppUpdateReference() {
        return appUpdateReference;
    }

    public void setFcmTokenId(String fcmTokenId) {
        this.fcmTokenId = fcmTokenId;
        prefs.edit().putString("fcm_token_id", fcmTokenId);
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAccountProtect(boolean accountProtect) {
        this.accountProtect = accountProtect;
        prefs.edit().putBoolean("accountProtect", accountProtect);
    }

    public boolean isAreaSelected() {
        return areaSelected;
    }

    /**
     * The field and "app_update_reference" always change together; loadFromPrefs reads the key
     * with a default of 0.
     */
    public void setAppUpdateReference(long appUpdateReference) {
        this.appUpdateReference = appUpdateReference;
        prefs.edit().putLong("app_update_reference", appUpdateReference);
    }

    /**
     * Returns null when no delegate is set, instead of throwing.
     */
    public String getDelegateUserName() {
        if (delegate != null) {
            return delegate.getUserName();
        }else {
            return null;
        }
    }

    /**
     * Passing the current id returns at once and leaves the name unchanged. Otherwise the id is
     * stored and the display name is re-derived from City and stored as well. Example:
     * setAreaId(5) while areaId is 0 stores 5 and City.getCityDisplayName(5, true). areaSelected
     * is not changed here.
     */
    public void setAreaId(int areaId) {
        if (areaId == this.areaId)
            return;
        this.areaId = areaId;
        prefs.edit().putInt("area_id", areaId);
        areaName = City.getCityDisplayName(areaId, true);
        setAreaName(areaName);
    }

    public String getBKashEmail() {
        return bKashEmail;
    }

    /**
     * Writes the name without checking it against areaId, so a caller can store a name that
     * differs from the derived one.
     */
    public void setAreaName(String areaName) {
        this.areaName = areaName;
        prefs.edit().putString("area_name", areaName);
    }

    public String getBKashPhoneNum() {
        return bKashPhoneNum;
    }

    public void setBKashEmail(String bKashEmail) {
        this.bKashEmail = bKashEmail;
        prefs.edit().putString("bKashEmail", bKashEmail);
    }

    public String getCacheSize() {
        return cacheSize;
    }

    public void setBKashPhoneNum(String bKashPhoneNum) {
        this.bKashPhoneNum = bKashPhoneNum;
        prefs.edit().putString("BKashPhoneNum", bKashPhoneNum);
    }

    public String getLocalUserId() {
        return userId;
    }

    public void setPendingUpdate(boolean pendingUpdate) {
        this.pendingUpdate = pendingUpdate;
    }

    public String getCoinsBagSendRecord() {
        return coinsBagSendRecord;
    }

    /**
     * Stamps the current time in epoch seconds next to the size, so isFreshCacheExpired reads
     * false for the next 180 seconds.
     */
    public void setCacheSize(String cacheSize) {
        this.cacheSize = cacheSize;
        this.cacheFreshTime = System.currentTimeMillis() / 1000L;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cache_size", cacheSize);
        editor.putLong("cache_fresh_time", cacheFreshTime);
    }

    public int getDynamicCount() {
        return dynamicCount;
    }

    /**
     * Sets the marker that resetClientIdIfUserChanged compares against. Sign-out nulls both the
     * field and the key.
     */
    public void setSendClientIdData(String sendClientIdData) {
        this.sendClientIdData = sendClientIdData;
        prefs.edit().putString("send_clientid_data", sendClientIdData);
    }

    public String getEasyPaisaAccountEmail() {
        return easyPaisaAccountEmail;
    }

    public void setCoinsBagSendRecord(String coinsBagSendRecord) {
        this.coinsBagSendRecord = coinsBagSendRecord;
        prefs.edit().putString("coins_bag_send_record", this.coinsBagSendRecord);
    }

    public String getEasyPaisaMobileAccount() {
        return easyPaisaMobileAccount;
    }

    /**
     * Also called with 0 by clearUserData and clearCache.
     */
    public void setDynamicCount(int count) {
        this.dynamicCount = count;
        prefs.edit().putInt("dynamic_count", count);
    }

    public String getEasyPaisaPhoneEmail() {
        return easyPaisaPhoneEmail;
    }

    /**
     * Each switch is stored as 1 or 0. Turning a switch off also calls
     * MessageDao.updateUnreadCount with that switch's own message type and the current server
     * time; turning it on only stores 1. Both keys are written after the DAO calls.
     */
    public void updateDynamicSettings(boolean dynamicComment, boolean dynamicPraise) {
        SharedPreferences.Editor editor = prefs.edit();
        if (dynamicComment) {
            this.dynamicComment = 1;
        } else {
            this.dynamicComment = 0;
            MessageDao.updateUnreadCount(getInstance().getServerTime(), 3, 0L, true);
        }
        if (dynamicPraise) {
            this.dynamicPraise = 1;
        } else {
            this.dynamicPraise = 0;
            MessageDao.updateUnreadCount(getInstance().getServerTime(), 9, 0L, true);
        }
        editor.putInt("DYNAMIC_COMMENT", this.dynamicComment);
        editor.putInt("DYNAMIC_PRAISE", this.dynamicPraise);
    }

    public String getEasyPaisaPhoneNum() {
        return easyPaisaPhoneNum;
    }

    public void setEasyPaisaAccountEmail(String easyPaisaAccountEmail) {
        this.easyPaisaAccountEmail = easyPaisaAccountEmail;
        prefs.edit().putString("easyPaisaAccountEmail", easyPaisaAccountEmail);
    }

    public void setEasyPaisaMobileAccount(String easyPaisaMobileAccount) {
        this.easyPaisaMobileAccount = easyPaisaMobileAccount;
        prefs.edit().putString("easyPaisaMobileAccount", easyPaisaMobileAccount);
    }

    public String getFcmRemoteTokenId() {
        return fcmRemoteTokenId;
    }

    public void setEasyPaisaPhoneEmail(String easyPaisaPhoneEmail) {
        this.easyPaisaPhoneEmail = easyPaisaPhoneEmail;
        prefs.edit().putString("easyPaisaPhoneEmail", easyPaisaPhoneEmail);
    }

    public String getFcmTokenId() {
        return fcmTokenId;
    }

    public void setEasyPaisaPhoneNum(String easyPaisaPhoneNum) {
        this.easyPaisaPhoneNum = easyPaisaPhoneNum;
        prefs.edit().putString("easyPaisaPhoneNum", easyPaisaPhoneNum);
    }

    public boolean isFirstLoginShowFirstPayment() {
        return firstLoginShowFirstPayment;
    }

    /**
     * Stores the current time in milliseconds under the per-user key, which makes
     * isFirstRoomRandomGiftPop false for that user from now on.
     */
    public void markRoomRandomGiftPop(long userId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("first_room_random_gift_pop" + userId, System.currentTimeMillis());
    }

    public int getFirstRechargePackageId() {
        return firstRechargePackageId;
    }

    public void setFirstLoginShowFirstPayment(boolean firstLoginShowFirstPayment) {
        this.firstLoginShowFirstPayment = firstLoginShowFirstPayment;
        prefs.edit().putBoolean("first_login_show_first_payment", firstLoginShowFirstPayment);
    }

    public int getFirstRechargeStatus() {
        return firstRechargeStatus;
    }

    /** The user's first-recharge offer stands (the server gave it a status). */
    public boolean isFirstRecharge() {
        return firstRechargeStatus > 0;
    }

    /**
     * Writes nothing while isLocationEnabled() is true. Otherwise the key is the prefix joined to
     * the current server time, so each call at a new server time creates a new key.
     */
    public void setFirstRechargeGuide(boolean reduceStatus) {
        if (isLocationEnabled()) {
            return;
        }
        prefs.edit().putBoolean("first_recharge_guide" + getServerTime(), reduceStatus);
    }

    public boolean isHasOpenRoom() {
        return hasOpenRoom;
    }

    /**
     * Sign-out calls this with 0, which clears both the field and the key.
     */
    public void setFirstRechargePackageId(int firstRechargePackageId) {
        this.firstRechargePackageId = firstRechargePackageId;
        prefs.edit().putInt("first_recharge_package_id", firstRechargePackageId);
    }

    public boolean isHasShowBackPlay() {
        return hasShowBackPlay;
    }

    public void setFirstRechargeStatus(int firstRechargeStatus) {
        this.firstRechargeStatus = firstRechargeStatus;
        prefs.edit().putInt("first_recharge_status", firstRechargeStatus);
    }

    public boolean isHasShowCasualGuide() {
        return hasShowCasualGuide;
    }

    /**
     * Stores the current time in milliseconds, which is the value isFirstRoomGiftPopDue passes to
     * AppUtil.isToday.
     */
    public void markFirstRoomGiftPopTime() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("first_room_gift_pop_time", System.currentTimeMillis());
    }

    public boolean isHasShowGuideFinding() {
        return hasShowGuideFinding;
    }

    public void setHasShowCasualGuide(boolean hasShowCasualGuide) {
        this.hasShowCasualGuide = hasShowCasualGuide;
        prefs.edit().putBoolean("has_show_casual_guide", hasShowCasualGuide);
    }

    public void setHasShowBackPlay(boolean hasShowBackPlay) {
        this.hasShowBackPlay = hasShowBackPlay;
        prefs.edit().putBoolean("has_show_back_play", hasShowBackPlay);
    }

    public String getLastFlutterTime() {
        return lastFlutterTime;

    }

    /**
     * The field and "has_show_exchange_gold" always change together; loadFromPrefs reads the key
     * with a default of false.
     */
    public void setHasShowExchangeGold(boolean hasShowExchangeGold) {
        this.hasShowExchangeGold = hasShowExchangeGold;
        prefs.edit().putBoolean("has_show_exchange_gold", this.hasShowExchangeGold);
    }

    public long getLoginWithoutLogout() {
        return loginWithoutLogout;
    }

    public void setHasShowGuideFinding(boolean hasShowGuideFinding) {
        this.hasShowGuideFinding = hasShowGuideFinding;
        prefs.edit().putBoolean("has_show_guide_finding", this.hasShowGuideFinding);
    }

    public int getDynamicComment() {
        return dynamicComment;
    }

    private void clearSessionState() {
    }

    public void setShowType(boolean showType) {
    }

    // ---- login state and flags that the start, login and main screens read back ----

    /** Reads a value that the common settings keep under their own key. */
    private SharedPreferences common() {
        // Returns the delegate's MMKV, the same store that prefs holds, typed as
        // SharedPreferences.
        return delegate.getMmkv();
    }

    public long getGuestUserId() {
        return prefs.getLong("guest_user_id", 0L);
    }

    public void setGuestUserId(long id) {
        prefs.edit().putLong("guest_user_id", id);
    }

    /**
     * The login types that count as open-platform sign-ins. Any other value, including -1, does
     * not count.
     */
    private static boolean isOpenPlatformType(int type) {
        switch (type) {
            case 1: case 2: case 20: case 23: case 45: case 48: case 49: case 50:
                return true;
            default:
                return false;
        }
    }

    /** The open platform the user last signed in with (the login type), -1 when none. */
    public int getOpenPlatform() {
        // Both conditions must hold: the login type is in the open-platform set, and a non-empty
        // account is stored. Example: type 45 with an account stored gives 45; type 45 without one
        // gives -1; type 3 gives -1 either way.
        int type = getLoginType();
        return isOpenPlatformType(type) && !TextUtils.isEmpty(getOpenPlatformToken()) ? type : -1;
    }

    /** The account the open platform gave, as setLoginAccount stored it. */
    public String getOpenPlatformToken() {
        return prefs.getString("login_account", null);
    }

    /** The union id that the Facebook sign-in (45) keeps besides its account. */
    public String getOpenPlatformExtra() {
        return prefs.getString("union_id", null);
    }

    public int getThirdLoginType() {
        return getOpenPlatform();
    }

    public String getThirdToken() {
        return getOpenPlatformToken();
    }

    public String getThirdOpenId() {
        return getOpenPlatformExtra();
    }

    public String getThirdPartyAccount() {
        return getOpenPlatformToken();
    }

    /**
     * The account and its type go under separate keys; clearLoginInfo removes both.
     */
    public void setLoginAccount(String account, int type) {
        prefs.edit().putString("login_account", account);
        prefs.edit().putInt("login_account_type", type);
    }

    public void setUnionId(String unionId) {
        prefs.edit().putString("union_id", unionId);
    }

    /** The account name of a sign-in with the app's own account (login types below 0). */
    public void setAccount(String account) {
        prefs.edit().putString("account", account);
    }

    public String getAccount() {
        return prefs.getString("account", null);
    }

    public String getAccountName() {
        return getAccount();
    }

    public String getSavedAccount() {
        return getAccount();
    }

    public String getSavedPassword() {
        return common().getString("password", null);
    }

    public void setLoginCredential(String credential) {
        prefs.edit().putString("login_credential", credential);
    }

    public void setCredentials(String credentials) {
        prefs.edit().putString("credentials", credentials);
    }

    public String getLoginName() {
        return prefs.getString("login_credential", null);
    }

    /** Forgets how the user signed in, so the next start signs in anew. */
    public void clearLoginInfo() {
        // Drops the delegate's token first, then the stored open-platform keys. The "account" key
        // written by setAccount is not removed, so getAccount still returns it afterwards.
        delegate.setToken(null);
        prefs.edit().remove("login_account");
        prefs.edit().remove("login_account_type");
        prefs.edit().remove("union_id");
        prefs.edit().remove("login_credential");
        prefs.edit().remove("credentials");
    }

    public void setToken(String token) {
        delegate.setToken(token);
    }

    public String getSessionToken() {
        return getToken();
    }

    public void setUserId(long userId) {
        delegate.setUserId(userId);
    }

    /**
     * Converts the inherited numeric user id to its decimal string, for example 1024 becomes
     * "1024".
     */
    public String getUserId2() {
        return String.valueOf(getUserId());
    }

    /** The signed-in user's state and province, as the profile keeps them. */
    public int getState() {
        return delegate.getState();
    }

    public String getProvince() {
        return delegate.getProvince();
    }

    /** 1 when the signed-in user is an actor (has a live room of their own), else 0. */
    public int getActorTag() {
        return delegate.getIsActor();
    }

    /** The ids of the users the signed-in user follows, comma-separated; empty when none is kept. */
    public String getFollowIds() {
        return delegate.getFollowIds();
    }

    public void setUserProfile(com.galmeto.kkcommon.struct.RoomRank profile) {
        delegate.setUserProfile(profile);
    }

    public void setLoginType(int type) {
        delegate.setLoginType(type);
    }

    public void setDeviceInfoSent(boolean sent) {
        delegate.setDeviceInfoSent(sent);
    }

    public void setCityId(int cityId) {
        delegate.setCityId(cityId);
    }

    public void setPhoneNum(String phoneNum) {
        delegate.setPhoneNum(phoneNum);
    }

    public void setPhoneNumber(String phoneNum) {
        delegate.setPhoneNum(phoneNum);
    }

    /**
     * Reads "phonenum" from the shared store. A missing or empty value means the phone is not
     * bound.
     */
    public boolean isPhoneBound() {
        return !TextUtils.isEmpty(common().getString("phonenum", null));
    }

    public void setPhoneBindAccount(String account) {
        prefs.edit().putString("phone_bind_account", account);
    }

    public String getNickName() {
        return delegate.getNickName();
    }

    public void setNickname(String nickname) {
        delegate.setNickName(nickname);
    }

    public int getSex() {
        return delegate.getSex();
    }

    public int getRichLevel() {
        return delegate.getRichLevel();
    }

    public boolean isActor() {
        return delegate.isActor();
    }

    public long getCoinBalance() {
        return delegate.getCoinBalance();
    }

    /** Whether the user has ever topped up (CommonSetting keeps it). */
    public boolean isRecharged() {
        return CommonSetting.getInstance().isRecharged();
    }

    /** The gift panel's one-time recharge tip: true until it has been offered once. */
    public boolean shouldShowRechargeTip() {
        return prefs.getBoolean("show_recharge_tip", true);
    }

    public void setShowRechargeTip(boolean show) {
        // Writes straight through MMKV's putBoolean, without the edit() chain that the other
        // setters use.
        prefs.putBoolean("show_recharge_tip", show);
    }

    /** The signed-in user's token; null for a guest. */
    public String getLoginToken() {
        return delegate.getToken();
    }

    public boolean isSelf(long userId) {
        return userId == delegate.getUserId();
    }

    /** The signed-in user's profile. */
    public UserInfo getSelfInfo() {
        return delegate.getUserInfo();
    }

    /** The user signed up in this session (CommonSetting.setJustRegistered). */
    public boolean isNewRegister() {
        return delegate.isJustRegistered();
    }

    /** The tickets the user holds, as a room's banner page reports them. */
    public void setTicketCount(int count) {
        prefs.edit().putInt("ticket_count", count);
    }

    /** The time left on the ticket bought in a room's activity page. */
    public void setTicketRestTime(int restTime) {
        prefs.edit().putInt("ticket_rest_time", restTime);
    }

    public void setUsername(String username) {
        delegate.setUserName(username);
    }

    public void setUserLevel(int level) {
        delegate.setUserLevel(level);
    }

    /** The user's level, as setUserLevel stored it. */
    public int getLevel() {
        return delegate.getUserLevel();
    }

    public void setVipLevel(int vipLevel) {
        delegate.setVipType(vipLevel);
    }

    public void setRegisterTime(long time) {
        prefs.edit().putLong("register_time", time);
    }

    /** When the user registered, as the last sign-in gave it. */
    public long getSavedTime() {
        return prefs.getLong("register_time", 0L);
    }

    /**
     * Stores the flag under "password_set" and also passes it to the inherited setHasPassword.
     */
    public void setPasswordSet(boolean set) {
        prefs.edit().putBoolean("password_set", set);
        setHasPassword(set);
    }

    public void setDefaultPwd(boolean defaultPwd) {
        prefs.edit().putBoolean("default_pwd", defaultPwd);
    }

    public boolean isFollowing(long userId) {
        return delegate.isFollowing(userId);
    }

    public boolean isLoginRequired() {
        return delegate.isLoginRequired();
    }

    public void setLoginState(boolean loggedIn) {
        prefs.edit().putBoolean("login_state", loggedIn);
    }

    public boolean isLoggingIn() {
        return prefs.getBoolean("logging_in", false);
    }

    public void setLoadingFlag(boolean loading) {
        prefs.edit().putBoolean("loading_flag", loading);
    }

    public void setEnteredAsGuest(boolean guest) {
        prefs.edit().putBoolean("entered_as_guest", guest);
    }

    /** Whether the app offers a launcher shortcut; it does unless the setting was turned off. */
    public boolean shouldCreateShortcut() {
        return prefs.getBoolean("create_shortcut", true);
    }

    public boolean isShortcutCreated() {
        return prefs.getBoolean("shortcut_created", false);
    }

    public void setShortcutCreated(boolean created) {
        prefs.edit().putBoolean("shortcut_created", created);
    }

    public String getFcmTopics() {
        return prefs.getString("fcm_topics", "");
    }

    /** True while the push token is kept on the device only, not sent to the server. */
    public boolean isFcmUploadDisabled() {
        return prefs.getBoolean("fcm_upload_disabled", false);
    }

    public void setFcmToken(String token) {
        prefs.edit().putString("fcm_token", token);
    }

    public String getPushToken() {
        return prefs.getString("push_token", "");
    }

    public void setPushToken(String token) {
        prefs.edit().putString("push_token", token);
    }

    /** Asks the push service for this device's token. */
    public void requestPushToken(AppUtil.LoadCallback callback) {
        // The callback runs when the Play services task completes, which happens on the main
        // thread when no executor is given. A failed task or a null result goes to onFailure, and
        // a null callback throws when the task completes.
        com.google.firebase.iid.FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                callback.onSuccess(task.getResult().getToken());
            } else {
                callback.onFailure();
            }
        });
    }

    public String getAppsFlyerId() {
        return common().getString("appsflyerid", "");
    }

    public void setClientIdSent(boolean sent) {
        setSendClientIdState(sent);
    }

    public String getCpuAbi() {
        // Returns the device's first, preferred ABI, or "" when the list is empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public String getBuildId() {
        return Build.ID;
    }

    public void setIpVersion(int ipVersion) {
        prefs.edit().putInt("ip_version", ipVersion);
    }

    public void setVersionName(String versionName) {
        prefs.edit().putString("version_name", versionName);
    }

    public void setLatestVersionCode(int code) {
        prefs.edit().putInt("latest_version_code", code);
    }

    public void setLatestVersionUrl(String url) {
        prefs.edit().putString("latest_version_url", url);
    }

    public void setVersionCheckResult(int result) {
        prefs.edit().putInt("version_check_result", result);
    }

    public boolean isAutoCheckVersion() {
        return prefs.getBoolean("auto_check_version", true);
    }

    public void setMessageCount(int count) {
        prefs.edit().putInt("message_count", count);
    }

    /**
     * The count and its visibility go under two keys; getNewsFlag reads back only the count, with
     * 0 as the default.
     */
    public void setNotifyCount(int count, boolean show) {
        prefs.edit().putInt("notify_count", count);
        prefs.edit().putBoolean("notify_count_show", show);
    }

    public int getNewsFlag() {
        return prefs.getInt("notify_count", 0);
    }

    public void setCarLivesBound(boolean bound) {
        prefs.edit().putBoolean("car_lives_bound", bound);
    }

    public void setCarLivesAccount(String account) {
        prefs.edit().putString("car_lives_account", account);
    }

    public void setFacePacks(List<EmoticonPack> packs) {
        // The same null rule as setStickerPackages applies, since this only forwards to it.
        setStickerPackages(packs);
    }

    public void setFirstRechargePrice(int price) {
        prefs.edit().putInt("first_recharge_price", price);
    }

    public void setFirstRechargeState(int state) {
        setFirstRechargeStatus(state);
    }

    public void setFirstRechargeVisible(boolean visible) {
        prefs.edit().putBoolean("first_recharge_visible", visible);
    }

    /** Drops what was kept for the signed-out user's screens. */
    public void clearCache() {
        // Clears in-memory state and the stored dynamic count only; keys and files are left as
        // they are.
        emoConfigMap.clear();
        setDynamicCount(0);
    }

    public boolean isBackPlayOpen() {
        return prefs.getBoolean("back_play_open", true);
    }

    public void setBackPlayChecked(boolean checked) {
        prefs.edit().putBoolean("back_play_open", checked);
    }

    public boolean isBackPlayTipShown() {
        return prefs.getBoolean("back_play_tip_shown", false);
    }

    public void setBackPlayTipShown(boolean shown) {
        prefs.edit().putBoolean("back_play_tip_shown", shown);
    }

    public void setReceiveDivider(int divider) {
        prefs.edit().putInt("receive_divider", divider);
    }

    public void setReceiveDividerState(int divider, boolean state) {
        // Keeps one flag for each divider value; for example, divider 3 is stored under
        // "receive_divider_state_3".
        prefs.edit().putBoolean("receive_divider_state_" + divider, state);
    }

    public boolean isSplashDone() {
        return prefs.getBoolean("splash_done", false);
    }

    public boolean isGuideShown() {
        return prefs.getBoolean("guide_shown", false);
    }

    public void setGuideShown(boolean shown) {
        prefs.edit().putBoolean("guide_shown", shown);
    }

    public boolean isPasswordRemind() {
        return prefs.getBoolean("password_remind", false);
    }

    public void setPasswordRemind(boolean remind) {
        prefs.edit().putBoolean("password_remind", remind);
    }

    public void setPasswordPending(boolean pending) {
        prefs.edit().putBoolean("password_pending", pending);
    }

    public boolean isStealthTipEnabled() {
        return prefs.getBoolean("stealth_tip", true);
    }

    public void setStealthTipEnabled(boolean enabled) {
        prefs.edit().putBoolean("stealth_tip", enabled);
    }

    /** Loads the signed-in user's own settings after a sign-in. */
    public void initUserSettings() {
        // Re-reads the two dynamic switches with the same keys and defaults that loadFromPrefs
        // uses, so values stored by updateDynamicSettings are picked up again.
        dynamicComment = prefs.getInt("DYNAMIC_COMMENT", 1);
        dynamicPraise = prefs.getInt("DYNAMIC_PRAISE", 1);
    }

    public void setImMode(int mode) {
        prefs.edit().putInt("im_mode", mode);
    }

    public void setImLevel(int level) {
        prefs.edit().putInt("im_level", level);
    }

    public void setImDisturbLevel(int level) {
        prefs.edit().putInt("im_disturb_level", level);
    }

    public int getLuckId() {
        return prefs.getInt("luck_id", 0);
    }

    public void setLuckId(int luckId) {
        prefs.edit().putInt("luck_id", luckId);
    }

    public void setLuckIdType(int type) {
        prefs.edit().putInt("luck_id_type", type);
    }

    public void setLuckIdColor(int color) {
        prefs.edit().putInt("luck_id_color", color);
    }

    public boolean isInvisible() {
        return common().getBoolean("stealth", false);
    }

    /** Whether the gift panel's send button sends the selection without its checks. */
    public boolean isDirectSend() {
        return common().getBoolean("direct_send", false);
    }

    /** Whether activity gifts in stock are shown and sent as free. */
    public boolean isFreeGiftMode() {
        return common().getBoolean("free_gift_mode", false);
    }

    public int getPostCount() {
        // Returns the same cached count as getDynamicCount.
        return getDynamicCount();
    }

    public boolean isGiftEffectEnabled() {
        return delegate.isRoomGiftEffects();
    }

    /** The signed-in user's profile, null when nobody is signed in. */
    public com.galmeto.kkcommon.struct.RoomRank getUser() {
        return getUserInfo();
    }

    /** The ids of the rooms the user has viewed, comma separated; null when there are none. */
    public String getViewedRoomIds() {
        return prefs.getString("viewed_room_ids", null);
    }

    public void clearViewedRooms() {
        // Removing the key makes getViewedRoomIds return null.
        prefs.edit().remove("viewed_room_ids");
    }
}
