/*
 * Keeps the signed-in user's session and the app's preferences as typed key-value pairs. Scalar
 * settings go through the typed getters and putters, which use read and write: these reach the
 * store once a context is known and a private map before that. Lists and objects sit in a separate
 * in-memory map. Many public names read or write the same key, so a value set through one alias is
 * seen by all of them. initialize fills the static display fields and the context. prefs can also
 * take the context from KKCommonApplication on first use. Id sets are kept as comma-separated
 * strings.
 */
package com.galmeto.kkcommon;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galmeto.kkcommon.okhttp.bean.SayHiBean;
import com.galmeto.kkcommon.payment.PayMethod;
import com.galmeto.kkcommon.payment.PaymentRange;
import com.galmeto.kkcommon.struct.FavoriteItem;
import com.galmeto.kkcommon.struct.Music;
import com.galmeto.kkcommon.struct.PKSearchInfoBean;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.struct.SessionInfo;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.fcm.FcmTopicManager;

import com.tencent.mmkv.MMKV;

/**
 * The signed-in user's session and the app's saved settings. Each value is kept under a key
 * named after its accessor (a getter, setter, saver or query of the same name share the key), in
 * the app's MMKV store, which LocalSettings shares (getMmkv); lists and objects (profile, music,
 * messages) are kept in memory for the process. The static fields hold the screen size and the
 * room being watched.
 */
public class CommonSetting {
    private static final String TAG = "CommonSetting";
    /** Keys of the signed-in session, cleared by resetSession. */
    private static final String[] SESSION_KEYS = {"userid", "token", "password", "nickname", "avatarurl", "money",
            "phonenum", "sex", "richlevel", "viptype", "actortype", "webtoken",
            "currentroomid", "userlevel", "following"};

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same two maps.
     */
    private static final CommonSetting instance = new CommonSetting();
    /**
     * Set by initialize, or by prefs from KKCommonApplication when initialize has not run; while
     * it is null, read and write use the memory map.
     */
    private static Context context;

    /**
     * The display size in pixels, copied from DisplayMetrics by initialize; zero until then.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Status bar height from AppUtil.getStatusBarHeightSafe, taken once in initialize.
     */
    public static int statusBarHeight;
    /**
     * Display density factor from DisplayMetrics, zero until initialize has run.
     */
    public static float density;
    /**
     * The room being watched, held only in this field; resetSession sets it back to 0, while the
     * stored currentroomid key that setUserId writes is a separate value.
     */
    public static long currentRoomId;
    public static int roomEnterFrom;

    /**
     * Lists and objects that are never written to the store: they live only as long as the
     * process. resetSession removes only the userprofile and userinfo entries, so lists such as
     * emolist or savedmusics survive a sign-out.
     */
    private final Map<String, Object> objects = new HashMap<>();
    /** Used until initialize gives the application context (tests, early start). */
    private final Map<String, Object> memory = new HashMap<>();

    public static CommonSetting getInstance() {
        return instance;
    }

    /**
     * Must run before the static display fields are read. It prefers the application context and
     * falls back to ctx itself when getApplicationContext gives null, storing the result in the
     * static field that prefs checks.
     */
    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // Metrics are read once here; these fields are assigned nowhere else, so a later size
        // change is not reflected.
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        statusBarHeight = AppUtil.getStatusBarHeightSafe(context);
    }

    /** Forgets the signed-in user: id, token and profile. */
    public static void resetSession() {
        // Each key is removed through write(key, null), so the removal reaches the store or,
        // before a context exists, the memory map. Keys outside SESSION_KEYS, such as actor,
        // logintype, haspassword and the open-platform account keys, are kept.
        for (String key : SESSION_KEYS) {
            instance.remove(key);
        }
        // The in-memory profile goes too, so getProfile, getUserProfile and getUserInfo return
        // null afterwards.
        instance.objects.remove("userprofile");
        instance.objects.remove("userinfo");
        // Only the static field is reset here; the currentroomid key is already gone through
        // SESSION_KEYS.
        currentRoomId = 0;
    }

    // ---- storage ----

    private MMKV prefs() {
        // Resolves the store lazily. When initialize has not run but the application object
        // exists, that object is adopted and cached in the static field, so later calls skip this
        // check. With no context at all it returns null, which read, write and removePrefix take
        // as the signal to use the memory map.
        Context ctx = context;
        if (ctx == null && KKCommonApplication.getInstance() != null) {
            ctx = KKCommonApplication.getInstance();
            context = ctx;
        }
        // Returns the default MMKV instance, so all keys in this class share that one store.
        return ctx == null ? null : MMKV.defaultMMKV();
    }

    /**
     * Returns the raw boxed value, or null when the key is absent; the typed getters below check
     * its type. Values put into memory while no context existed are not copied to the store, so
     * once a store is available they are no longer seen.
     */
    private Object read(String key) {
        SharedPreferences p = prefs();
        return p == null ? memory.get(key) : p.getAll().get(key);
    }

    /**
     * The single write path: null deletes the key, and the boxed type picks the editor method,
     * which decides what the typed getters will later accept.
     */
    private void write(String key, Object value) {
        SharedPreferences p = prefs();
        if (p == null) {
            if (value == null) {
                memory.remove(key);
            } else {
                memory.put(key, value);
            }
            return;
        }
        // Anything not Integer, Long, Boolean or Float is saved as its String.valueOf text: a
        // Double 1.5 becomes the string "1.5", which getF then ignores and answers with its
        // default.
        SharedPreferences.Editor e = p.edit();
        if (value == null) {
            e.remove(key);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else {
            e.putString(key, String.valueOf(value));
        }
        // One editor per call, so a setter that writes two keys, such as saveGoogleAccount,
        // applies two separate edits.
        e.apply();
    }

    /**
     * Removal is a write of null, so it follows the same store-or-memory choice.
     */
    private void remove(String key) {
        write(key, null);
    }

    /**
     * Removes every key that starts with prefix, not only exact matches. resetNotifySettings'
     * prefix "notify" clears notifysettings.0 to .9, notifytimesettings.0 to .4, notifytimeswitch,
     * notifystarthour and notifystartminute.
     */
    private void removePrefix(String prefix) {
        SharedPreferences p = prefs();
        // The key names are copied first because remove changes the map being walked; removing
        // from memory while iterating memory.keySet() directly would throw
        // ConcurrentModificationException.
        List<String> keys = new ArrayList<>(p == null ? memory.keySet() : p.getAll().keySet());
        for (String key : keys) {
            if (key.startsWith(prefix)) {
                remove(key);
            }
        }
    }

    /**
     * Accepts any stored Number, so a value saved with putL can be read here, but intValue keeps
     * only the low 32 bits (see timestamp). Any other type, or a missing key, gives def.
     */
    private int getI(String key, int def) {
        Object v = read(key);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    /**
     * Also widens an int written by putI, so getL on an int key returns the same number.
     */
    private long getL(String key, long def) {
        Object v = read(key);
        return v instanceof Number ? ((Number) v).longValue() : def;
    }

    /**
     * Only a real Boolean counts: a flag stored with putI as 1 still returns def.
     */
    private boolean getB(String key, boolean def) {
        Object v = read(key);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    /**
     * Numbers of any kind convert through floatValue; an int 3 reads back as 3.0f.
     */
    private float getF(String key, float def) {
        Object v = read(key);
        return v instanceof Number ? ((Number) v).floatValue() : def;
    }

    /**
     * Strings only: an int stored under the key makes this return def rather than its text, so a
     * key has to keep one type across all its writers.
     */
    private String getS(String key, String def) {
        Object v = read(key);
        return v instanceof String ? (String) v : def;
    }

    /**
     * Each typed put boxes its argument, and write's instanceof chain then picks the matching
     * editor method.
     */
    private void putI(String key, int v) {
        write(key, v);
    }

    private void putL(String key, long v) {
        write(key, v);
    }

    private void putB(String key, boolean v) {
        write(key, v);
    }

    private void putF(String key, float v) {
        write(key, v);
    }

    private void putS(String key, String v) {
        write(key, v);
    }

    /** Ids kept as a comma-separated list. */
    private boolean inSet(String key, long id) {
        // Compares whole entries, not substrings: with "5,12" stored, id 12 matches and id 1 does
        // not. An empty value splits into one empty part, which no id's decimal text equals, so
        // the answer is false.
        String s = getS(key, "");
        for (String part : s.split(",")) {
            if (part.equals(String.valueOf(id))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends only when absent, so an id appears once however often it is added; the first id is
     * stored without a leading comma, giving "5" and then "5,12".
     */
    private void addToSet(String key, long id) {
        if (!inSet(key, id)) {
            String s = getS(key, "");
            putS(key, s.isEmpty() ? String.valueOf(id) : s + "," + id);
        }
    }

    // ---- the settings ----

    /** FollowFansParser: a user of the follow list whom the user follows (isFollowIdRead was false). */
    public void addLastReadTime(long userId) {
        // Shares the following key with isFollowing and setFollowing, so after this call
        // isFollowing(userId) returns true.
        addToSet("following", userId);
    }

    @SuppressWarnings("unchecked")
    public void addPkSearchKeyword(PKSearchInfoBean bean) {
        // getPkSearchHistory creates and stores an empty list on first use, so the returned list
        // is the one kept in objects and the edits below change it in place.
        ArrayList<PKSearchInfoBean> list = getPkSearchHistory();
        if (list == null) {
            list = new ArrayList<>();
            objects.put("pksearchhistory", list);
        }
        // remove uses equals, so re-adding an equal entry moves it to the front instead of
        // duplicating it: [A, B] plus B gives [B, A]. The list has no size limit and is lost when
        // the process ends.
        list.remove(bean);
        list.add(0, bean);
    }

    /**
     * Only the id is recorded, in the roomtohistory set; the name is not stored.
     */
    public void addRoomToHistory(long roomId, String name) {
        addToSet("roomtohistory", roomId);
    }

    /**
     * Same set as the name overload; the room type is not stored, and a repeated id is kept once.
     */
    public void addRoomToHistory(long roomId, int roomType) {
        addToSet("roomtohistory", roomId);
    }

    /**
     * Overwrites the single searchkeyword value, so only the latest keyword is kept;
     * clearSearchHistory removes it.
     */
    public void addSearchKeyword(String value) {
        putS("searchkeyword", value);
    }

    public int animationEnabled() {
        return getI("animationenabled", 0);
    }

    /**
     * Removes facebookaccount.0 and .1 written by saveFacebookAccount, but not the facebookbound
     * flag, so isFacebookBound can still be true afterwards.
     */
    public void clearFacebookAccount(boolean value) {
        removePrefix("facebookaccount");
    }

    /**
     * Works like clearFacebookAccount on the googleaccount keys; googleBound reads .1, so it
     * returns null afterwards.
     */
    public void clearGoogleAccount(boolean value) {
        removePrefix("googleaccount");
    }

    public void clearInstagramAccount(boolean value) {
        removePrefix("instagramaccount");
    }

    /**
     * Prefix removal: the password key and any other key starting with password are removed.
     */
    public void clearPassword(String value) {
        removePrefix("password");
    }

    /**
     * Drops the whole roomtohistory id list at once.
     */
    public void clearRoomHistory() {
        remove("roomtohistory");
    }

    public void clearSearchHistory() {
        remove("searchkeyword");
    }

    public void clearTwitterAccount(boolean value) {
        removePrefix("twitteraccount");
    }

    /**
     * Same as resetSession, including the reset of the static room id.
     */
    public void clearUserInfo() {
        resetSession();
    }

    /** The user's picture: its callers load it as the user's head image (a new comment's avatar). */
    public String facebookToken() {
        return getAvatarUrl();
    }

    /**
     * Shares firstinroom with isFirstInRoom, saveFirstInRoom and setFirstInRoom.
     */
    public boolean firstInRoom() {
        return getB("firstinroom", false);
    }

    public String firstLaunchFlag() {
        return getS("firstlaunchflag", null);
    }

    public String getAccessKey() {
        return getS("accesskey", null);
    }

    /**
     * Reads actortype, written by setActorType and by setUserProfile from the profile's actor tag;
     * isActor reads a different key.
     */
    public int getActorType() {
        return getI("actortype", 0);
    }

    public String getAgoraAppId() {
        return getS("agoraappid", null);
    }

    public String getAgoraChannelId() {
        return getS("agorachannelid", null);
    }

    public int getAppVersionCode() {
        return getI("appversioncode", 0);
    }

    public String getAppVersionName() {
        return getS("appversionname", null);
    }

    public int getAreaId() {
        return getI("areaid", 0);
    }

    public long getAssetBalance() {
        return getL("assetbalance", 0L);
    }

    public long getAssistantId() {
        return getL("assistantid", 0L);
    }

    /**
     * getAvatar and getAvatarUrl read the same avatarurl key that setAvatar and setUserProfile
     * write.
     */
    public String getAvatar() {
        return getS("avatarurl", null);
    }

    public String getAvatarUrl() {
        return getS("avatarurl", null);
    }

    public boolean getBannerEnabled() {
        return getB("bannerenabled", false);
    }

    public int getBgmVolume() {
        return getI("bgmvolume", 0);
    }

    public String getBirthday() {
        return getS("birthday", null);
    }

    public long getCacheSize() {
        return getL("cachesize", 0L);
    }

    public String getChannelId() {
        return getS("channelid", null);
    }

    public String getCheckClickPkId() {
        return getS("checkclickpkid", null);
    }

    public int getCityId() {
        return getI("cityid", 0);
    }

    public int getCloseQuickMessageCount() {
        return getI("closequickmessagecount", 0);
    }

    public long getCloseQuickMessageTime() {
        return getL("closequickmessagetime", 0L);
    }

    /** The user's coins: one value, the "money" that the login and the payments keep. */
    public long getCoinBalance() {
        return getMoney();
    }

    /**
     * Reads the same money key as getCoinBalance and getMoney; setCoinBalance, setMoney and
     * setUserProfile write it.
     */
    public long getCoins() {
        return getMoney();
    }

    /**
     * Null until initialize, or until the first prefs call that finds the application object.
     */
    public Context getContext() {
        return context;
    }

    public String getCookie() {
        return getS("cookie", null);
    }

    public int getCouponCount() {
        return getI("couponcount", 0);
    }

    /**
     * Held only in memory; setCurrentPlayingMusic replaces it, and null means nothing was set in
     * this process.
     */
    public Music getCurrentPlayingMusic() {
        return (Music) objects.get("currentplayingmusic");
    }

    /**
     * The stored key, narrowed to int; setUserId fills it with the user's own id, and it is
     * independent of the static currentRoomId.
     */
    public int getCurrentRoomId() {
        return getI("currentroomid", 0);
    }

    public String getCurrentUrl() {
        return getS("currenturl", null);
    }

    /**
     * getCurrentUserId, getLoginUserId, getSelfUserId and getUserId all read userid, and give 0
     * when none is stored.
     */
    public long getCurrentUserId() {
        return getL("userid", 0L);
    }

    @SuppressWarnings("unchecked")
    public List<SessionInfo> getCustomEmoList() {
        // computeIfAbsent stores the new empty list, so every call returns the same list object
        // and one caller's additions are visible to later callers.
        return (List<SessionInfo>) objects.computeIfAbsent("customemolist", k -> new ArrayList<>());
    }

    public int getDefaultTab() {
        return getI("defaulttab", 0);
    }

    public String getDeviceName() {
        return getS("devicename", null);
    }

    public String getDistrict() {
        return getS("district", null);
    }

    public boolean getDynamicVideoGuideFlag() {
        return getB("dynamicvideoguideflag", false);
    }

    @SuppressWarnings("unchecked")
    public List<SessionInfo> getEmoList() {
        // Same emolist slot that setGiftList replaces.
        return (List<SessionInfo>) objects.computeIfAbsent("emolist", k -> new ArrayList<>());
    }

    public String getEncodedCredentials() {
        // Combines the user id as decimal text with the stored password, or with an empty string
        // when none is stored; with no user id stored, the id part is "0".
        return AppUtil.encodeCredentials(String.valueOf(getUserId()), getS("password", ""));
    }

    public String getFeedbackContact() {
        return getS("feedbackcontact", null);
    }

    public int getFontScale() {
        return getI("fontscale", 0);
    }

    public int getFrameRate() {
        return getI("framerate", 0);
    }

    /**
     * Same sex key as getSex, setSex and setUserProfile.
     */
    public int getGender() {
        return getI("sex", 0);
    }

    /**
     * Reads usergroupinfo, shared with getUserGroupInfo and saveUserGroupInfo.
     */
    public String getGroupInfoJson() {
        return getS("usergroupinfo", null);
    }

    public int getGuideMode() {
        return getI("guidemode", 0);
    }

    /** What the IM sign-in takes as the user's signature: the session token of the sign-in. */
    public String getImInfo() {
        return getToken();
    }

    public String getImMsg() {
        return getS("immsg", null);
    }

    public String getImageUrlPrefix() {
        return getS("imageurlprefix", null);
    }

    public String getImageUrlSuffix() {
        return getS("imageurlsuffix", null);
    }

    public String getIntro() {
        return getS("intro", null);
    }

    /**
     * Gives 1 or 0 from the actor flag set by setActor, not from actortype.
     */
    public int getIsActor() {
        return isActor() ? 1 : 0;
    }

    public String getLParam() {
        return getS("lparam", null);
    }

    /**
     * Falls back to "en" when no language is saved; saveDefLanguage writes it and whisperAll reads
     * the same key.
     */
    public String getLanguage() {
        return getS("language", "en");
    }

    public long getLastActiveTime() {
        return getL("lastactivetime", 0L);
    }

    /**
     * Same lastroomid key as lastRoomId and setLastRoomId.
     */
    public int getLastRoomId() {
        return getI("lastroomid", 0);
    }

    public int getLimitActorLevel() {
        return getI("limitactorlevel", 0);
    }

    public int getLimitRichLevel() {
        return getI("limitrichlevel", 0);
    }

    public String getLocaleCode() {
        return getS("localecode", null);
    }

    public String getLocaleTag() {
        return getS("localetag", null);
    }

    public int getLoginType() {
        return getI("logintype", 0);
    }

    public long getLoginUserId() {
        return getL("userid", 0L);
    }

    public int getMaxRetries() {
        return getI("maxretries", 0);
    }

    public int getMemoryLimit() {
        return getI("memorylimit", 0);
    }

    /**
     * One key per message type: type 3 reads messagelastreadtime.3, as
     * saveMessageLastReadTime(time, 3) wrote it.
     */
    public long getMessageLastReadTime(int type) {
        return getL("messagelastreadtime." + type, 0L);
    }

    public String getMessageListJson() {
        return getS("messagelistjson", null);
    }

    /**
     * May return null before any context is known; values written then live in this class's memory
     * map, out of reach of the returned store.
     */
    public MMKV getMmkv() {
        return prefs();
    }

    public long getMoney() {
        return getL("money", 0L);
    }

    public long getMysteryId() {
        return getL("mysteryid", 0L);
    }

    public int getNetworkType() {
        return getI("networktype", 0);
    }

    /**
     * getNickName and getNickname read the nickname key that setNickName and setUserProfile write.
     */
    public String getNickName() {
        return getS("nickname", null);
    }

    public String getNickname() {
        return getS("nickname", null);
    }

    public int getPageSize() {
        return getI("pagesize", 0);
    }

    /** The pay methods of the user's region; empty until they are set. */
    @SuppressWarnings("unchecked")
    public ArrayList<PayMethod> getPayMethods() {
        // An empty slot is not filled: the fresh list is not put into objects, so adding to it
        // leaves the slot unchanged.
        Object list = objects.get("paymethods");
        return list != null ? (ArrayList<PayMethod>) list : new ArrayList<>();
    }

    /**
     * Kept under paymentlist, apart from the paymethods slot that getPayMethods reads.
     */
    public void setPaymentList(List<PaymentRange> value) {
        objects.put("paymentlist", value);
    }

    public String getPhoneNum() {
        return getS("phonenum", null);
    }

    public String getPhoneNumCache() {
        return getS("phonenumcache", null);
    }

    /**
     * Reads phonenum, shared with getPhoneNum, savePhoneNum and setPhoneNum; phonenumcache is a
     * different key.
     */
    public String getPhoneNumber() {
        return getS("phonenum", null);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<PKSearchInfoBean> getPkSearchHistory() {
        // Created empty on first read and kept, so addPkSearchKeyword edits this same list.
        return (ArrayList<PKSearchInfoBean>) objects.computeIfAbsent("pksearchhistory", k -> new ArrayList<>());
    }

    public int getPlatform() {
        return getI("platform", 0);
    }

    /** The user's name: its caller shows it as the author of the user's new comment. */
    public String getPortraitUrl() {
        return getNickName();
    }

    public int getPriority() {
        return getI("priority", 0);
    }

    /**
     * Same userprofile slot as getUserProfile and setUserProfile, cast to RoomRank.
     */
    public RoomRank getProfile() {
        return (RoomRank) objects.get("userprofile");
    }

    public int getProfileFirstLevel() {
        return getI("profilefirstlevel", 0);
    }

    public long getProfileFirstLuckyValue() {
        return getL("profilefirstluckyvalue", 0L);
    }

    public long getProfileLastRead() {
        return getL("profilelastread", 0L);
    }

    public String getProvince() {
        return getS("province", null);
    }

    @SuppressWarnings("unchecked")
    public List<SayHiBean.MessageBean> getQuickMessages() {
        // Shares quickmessages with saveQuickChatList, which replaces the whole list.
        return (List<SayHiBean.MessageBean>) objects.computeIfAbsent("quickmessages", k -> new ArrayList<>());
    }

    public int getRechargeState() {
        return getI("rechargestate", 0);
    }

    public String getRegionCode() {
        return getS("regioncode", null);
    }

    public int getRichLevel() {
        return getI("richlevel", 0);
    }

    public String getRoomPlayCenterFlagId() {
        return getS("roomplaycenterflagid", null);
    }

    @SuppressWarnings("unchecked")
    public List<Music> getSavedMusics() {
        // Shares savedmusics with setSavedMusics, which replaces the whole list.
        return (List<Music>) objects.computeIfAbsent("savedmusics", k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    public List<SayHiBean.MessageBean> getSayHiMessages() {
        // Shares sayhimessages with saveStreamerSayHi; saveStreamerSayHiOneToOne stores its list
        // under another key.
        return (List<SayHiBean.MessageBean>) objects.computeIfAbsent("sayhimessages", k -> new ArrayList<>());
    }

    public long getSecretaryId() {
        return getL("secretaryid", 0L);
    }

    public long getSelfUserId() {
        return getL("userid", 0L);
    }

    public int getSequence() {
        return getI("sequence", 0);
    }

    public long getServerTime() {
        return getL("servertime", 0L);
    }

    /** The session that the sign-in opened: its token. */
    public String getSessionId() {
        return getToken();
    }

    public int getSettingType() {
        return getI("settingtype", 0);
    }

    /** The signed-in user's own room (its managers are managed there): a user's room id is the user id. */
    public long getSettings() {
        return getUserId();
    }

    public int getSex() {
        return getI("sex", 0);
    }

    public long getShareId() {
        return getL("shareid", 0L);
    }

    public String getShareImageUrl() {
        return getS("shareimageurl", null);
    }

    public String getShareSummary() {
        return getS("sharesummary", null);
    }

    public String getShareTitle() {
        return getS("sharetitle", null);
    }

    public int getSourceType() {
        return getI("sourcetype", 0);
    }

    public String getSplashUrl() {
        return getS("splashurl", null);
    }

    public int getState() {
        return getI("state", 0);
    }

    @SuppressWarnings("unchecked")
    public List<String> getTagList() {
        // Created empty on first read and kept in objects, so callers edit the shared list in
        // place.
        return (List<String>) objects.computeIfAbsent("taglist", k -> new ArrayList<>());
    }

    public String getTaskFirstRoomJson() {
        return getS("taskfirstroomjson", null);
    }

    /**
     * Read by isLoggedIn, getImInfo, getSessionId and notifyState; setToken writes it, and
     * resetSession and clearLoginState remove it.
     */
    public String getToken() {
        return getS("token", null);
    }

    public String getTokenPrefix() {
        return getS("tokenprefix", null);
    }

    public String getUserGroupInfo() {
        return getS("usergroupinfo", null);
    }

    public long getUserId() {
        return getL("userid", 0L);
    }

    /** The signed-in user's profile, as it was last saved. */
    public UserInfo getUserInfo() {
        return (UserInfo) objects.get("userprofile");
    }

    public int getUserLevel() {
        return getI("userlevel", 0);
    }

    /** The user's level, as the profile parser and the registration store it. */
    public void setUserLevel(int value) {
        // userlevel is in SESSION_KEYS, so resetSession clears it; giftScore writes here as well.
        putI("userlevel", value);
    }

    public String getUserName() {
        return getS("username", null);
    }

    public RoomRank getUserProfile() {
        // Same userprofile slot as getProfile.
        return (RoomRank) objects.get("userprofile");
    }

    public int getUserType() {
        return getI("usertype", 0);
    }

    public int getVersionCode() {
        return getI("versioncode", 0);
    }

    public int getVideoDecodeLevel() {
        return getI("videodecodelevel", 0);
    }

    public int getVideoLevel() {
        return getI("videolevel", 0);
    }

    public String getViewedGameIds() {
        return getS("viewedgameids", null);
    }

    public int getVipType() {
        return getI("viptype", 0);
    }

    public int getVoicePartyBgmVolume() {
        return getI("voicepartybgmvolume", 0);
    }

    public String getVoicePartyTitle() {
        return getS("voicepartytitle", null);
    }

    public String getWebToken() {
        return getS("webtoken", null);
    }

    public String getWheelPanSetConfig() {
        return getS("wheelpansetconfig", null);
    }

    /**
     * Reads wheelpanstate, shared with saveWheelPanStatus and setWheelPanState.
     */
    public int getWheelPanState() {
        return getI("wheelpanstate", 0);
    }

    /** AppSettingsDelegate.setLevel's name for setUserLevel: the user's level. */
    public void giftScore(int value) {
        setUserLevel(value);
    }

    public String googleBound() {
        // Returns the second value saveGoogleAccount stores, its token argument; null when none is
        // saved or after the googleaccount keys are removed.
        return getS("googleaccount.1", null);
    }

    public boolean hasLogin() {
        return isLoggedIn();
    }

    public boolean hasPasterRedDot() {
        // True until saveFirstShowPasters(false) is called.
        return getB("firstshowpasters", true);
    }

    public boolean isActivityGiftAvailable() {
        return getB("activitygiftavailable", false);
    }

    public boolean isActor() {
        // Reads the actor key, written only by setActor in this class; setUserProfile writes
        // actortype, not this flag.
        return getB("actor", false);
    }

    public boolean isAnchorRatioOpen() {
        return getB("anchorratioopen", false);
    }

    public boolean isAreaSwitchOn() {
        return getB("areaswitchon", false);
    }

    public boolean isAudioEnabled() {
        return getB("audioenabled", false);
    }

    public boolean isAutoConnect() {
        return getB("autoconnect", false);
    }

    public boolean isAutoLogin() {
        return getB("autologin", false);
    }

    public boolean isAutoPlay() {
        return getB("autoplay", false);
    }

    public boolean isBackgroundMode() {
        return getB("backgroundmode", false);
    }

    public boolean isBetaSession() {
        return getB("betasession", false);
    }

    public boolean isCachedItem(long id) {
        // Looked up in the comma-separated cacheditem set, matching whole ids only.
        return inSet("cacheditem", id);
    }

    /**
     * The id-set checks here and below (combodisabledgift, inblacklist, roomblocked, superhotgift)
     * all use inSet's whole-id matching.
     */
    public boolean isComboDisabledGift(long id) {
        return inSet("combodisabledgift", id);
    }

    public boolean isConnected() {
        return getB("connected", false);
    }

    public boolean isDarkModeEnabled() {
        return getB("darkmodeenabled", false);
    }

    public boolean isDownloadAllowed() {
        return getB("downloadallowed", false);
    }

    public boolean isEntranceEnabled() {
        return getB("entranceenabled", false);
    }

    public boolean isFacebookBound() {
        // Either the flag or a saved account id counts: after saveFacebookAccount("u1", "b1") this
        // is true even if setFacebookBound was never called.
        return getB("facebookbound", false) || !TextUtils.isEmpty(getS("facebookaccount.0", null));
    }

    public boolean isFirstInRoom() {
        return getB("firstinroom", false);
    }

    public boolean isFirstLaunch() {
        return getB("firstlaunch", false);
    }

    /** Whether the user follows id: FollowFansParser's name for isFollowing. */
    public boolean isFollowIdRead(long id) {
        return isFollowing(id);
    }

    /** Whether the user follows id (the room header's and lists' name for isFollowing). */
    public boolean isFollowed(long id) {
        return isFollowing(id);
    }

    /** The users the signed-in user follows: the login's list, then each follow and unfollow. */
    public boolean isFollowing(long id) {
        // The set is kept as comma-separated text. setUserProfile can replace it wholesale with
        // the profile's followIds, while addLastReadTime and setFollowing change one id at a time.
        return inSet("following", id);
    }

    public boolean isFollowingUser(long id) {
        return isFollowing(id);
    }

    /** A follow or unfollow of id that the server took (FollowNotifier). */
    public void setFollowing(long id, boolean following) {
        if (following) {
            addToSet("following", id);
        } else {
            // Removal pads the list with commas so only whole ids match: "5,12,7" becomes
            // ",5,12,7,", removing 12 gives ",5,7,", and stripping the outer commas leaves "5,7".
            // Removing the only id turns ",12," into "," and then into an empty string.
            putS("following", ("," + getS("following", "") + ",").replace("," + id + ",", ",").replaceAll("^,|,$", ""));
        }
    }

    public boolean isGemCurrency() {
        return getB("gemcurrency", false);
    }

    public boolean isGoogleBound() {
        return getB("googlebound", false) || !TextUtils.isEmpty(getS("googleaccount.0", null));
    }

    public boolean isGuest() {
        // isGuest, isGuestMode, isGuestUser, isVisitor, isLoggedOut and isLoginRequired are each
        // the negation of isLoggedIn.
        return !isLoggedIn();
    }

    public boolean isGuestMode() {
        return !isLoggedIn();
    }

    public boolean isGuestUser() {
        return !isLoggedIn();
    }

    public boolean isGuideDisabled() {
        return getB("guidedisabled", false);
    }

    public boolean isHidden() {
        return getB("hidden", false);
    }

    public boolean isImNotifyAll() {
        return getB("imnotifyall", false);
    }

    public boolean isImNotifyFans() {
        return getB("imnotifyfans", false);
    }

    public boolean isImNotifyFollowing() {
        return getB("imnotifyfollowing", false);
    }

    public boolean isInBackground() {
        return getB("inbackground", false);
    }

    public boolean isInBlacklist(long id) {
        return inSet("inblacklist", id);
    }

    public boolean isInImGroup() {
        return getB("inimgroup", false);
    }

    public boolean isInstagramBound() {
        return getB("instagrambound", false) || !TextUtils.isEmpty(getS("instagramaccount.0", null));
    }

    public boolean isLocationEnabled() {
        return getB("locationenabled", false);
    }

    public boolean isLogEnabled() {
        return getB("logenabled", false);
    }

    public boolean isLoggedIn() {
        // Needs both a positive user id and a non-empty token. clearLoginState removes the token
        // and so makes this false even though userid stays, and an id of 0 or below counts as
        // signed out.
        return getUserId() > 0 && !TextUtils.isEmpty(getToken());
    }

    public boolean isLoggedOut() {
        return !isLoggedIn();
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean isLoginRequired() {
        return !isLoggedIn();
    }

    public boolean isMessageMuted() {
        return getB("messagemuted", false);
    }

    public boolean isMoreRedPointVisible() {
        return getB("moreredpointvisible", false);
    }

    public boolean isMusicEnabled() {
        return getB("musicenabled", false);
    }

    public boolean isMysteryMode() {
        return getB("mysterymode", false);
    }

    public boolean isNightMode() {
        return getB("nightmode", false);
    }

    public boolean isNotificationEnabled() {
        return getB("notificationenabled", false);
    }

    public boolean isOfflineMode() {
        return getB("offlinemode", false);
    }

    public boolean isPaused() {
        return getB("paused", false);
    }

    public boolean isPlaying() {
        return getB("playing", false);
    }

    public boolean isQuickMessageHidden() {
        return getB("quickmessagehidden", false);
    }

    public boolean isReceivingPush() {
        return getB("receivingpush", false);
    }

    public boolean isRemindEnabled() {
        return getB("remindenabled", false);
    }

    public boolean isRestricted() {
        return getB("restricted", false);
    }

    public boolean isRoomBlocked(long id) {
        return inSet("roomblocked", id);
    }

    public boolean isRoomMuted() {
        return getB("roommuted", false);
    }

    public boolean isSayHiGuideShown() {
        return getB("sayhiguideshown", false);
    }

    public boolean isSayHiTipShown() {
        return getB("sayhitipshown", false);
    }

    public boolean isSenseMeBeautyEnabled() {
        return getB("sensemebeautyenabled", false);
    }

    public boolean isSenseMeEnabled() {
        return getB("sensemeenabled", false);
    }

    public boolean isSignedIn() {
        return isLoggedIn();
    }

    public boolean isSoundOn() {
        return getB("soundon", false);
    }

    public boolean isStealth() {
        // isStealth, isStealthEnabled, isStealthMode and stealth() share the stealth key that
        // setStealth writes.
        return getB("stealth", false);
    }

    public boolean isStealthEnabled() {
        return getB("stealth", false);
    }

    public boolean isStealthMode() {
        return getB("stealth", false);
    }

    public boolean isSuperHotGift(long id) {
        return inSet("superhotgift", id);
    }

    public boolean isSwitchEnabled() {
        return getB("switchenabled", false);
    }

    public boolean isTeenMode() {
        return getB("teenmode", false);
    }

    public boolean isTipHidden() {
        return getB("tiphidden", false);
    }

    public boolean isTwitterBound() {
        return getB("twitterbound", false) || !TextUtils.isEmpty(getS("twitteraccount.0", null));
    }

    public boolean isVerified() {
        return getB("verified", false);
    }

    public boolean isVipUser() {
        return getB("vipuser", false);
    }

    public boolean isVisitor() {
        return !isLoggedIn();
    }

    public boolean isVoicePartyBgmTipShown() {
        return getB("voicepartybgmtipshown", false);
    }

    public int lastRoomId() {
        return getI("lastroomid", 0);
    }

    public String messageCount() {
        return getS("messagecount", null);
    }

    public void notifyMoneyChanged() {
        // Records the wall-clock time in milliseconds under moneychangedat; the balance itself is
        // not touched.
        putL("moneychangedat", System.currentTimeMillis());
    }

    public String notifyStartHour() {
        return getS("notifystarthour", null);
    }

    public String notifyStartMinute() {
        return getS("notifystartminute", null);
    }

    /** The session token, as AppSettingsDelegate.getToken reads it. */
    public String notifyState() {
        return getToken();
    }

    public void notifyTimeSwitch() {
        // Flips the stored flag; with nothing saved, the first call stores true.
        putB("notifytimeswitch", !getB("notifytimeswitch", false));
    }

    public void onAccountChanged(String value) {
        // Stores the argument itself; each of these on... methods is a direct write under its own
        // key.
        putS("accountchanged", value);
    }

    public void onLoginChanged(String value) {
        putS("loginchanged", value);
    }

    public void onLogoutComplete(String value) {
        putS("logoutcomplete", value);
    }

    public void onNicknameChanged(String value) {
        putS("nicknamechanged", value);
    }

    public void onResetPk(String value) {
        putS("resetpk", value);
    }

    public void onTimestampChanged(int value) {
        putI("timestampchanged", value);
    }

    public void onVibrateChanged(int value) {
        putI("vibratechanged", value);
    }

    public void onVoiceChanged(int value) {
        putI("voicechanged", value);
    }

    public String pkRoomList() {
        return getS("pkroomlist", null);
    }

    public String popularCountry() {
        return getS("popularcountry", null);
    }

    /** Asks for this device's push token: the callback gets it, or hears of a failure when there is none. */
    public void requestPermission(AppUtil.LoadCallback callback) {
        // A null callback returns at once, before the token is read.
        if (callback == null) {
            return;
        }
        String token = FcmTopicManager.getToken();
        // TextUtils.isEmpty treats null and "" alike, so either goes to onFailure, and the token
        // is passed on only when it has text.
        if (TextUtils.isEmpty(token)) {
            callback.onFailure();
        } else {
            callback.onSuccess(token);
        }
    }

    public void resetNotifySettings() {
        // Clears every key starting with notify, including both the saveNotifySettings and the
        // saveNotifyTimeSettings groups. Afterwards the isNotify getters fall back to true and the
        // notify-time window to off.
        removePrefix("notify");
    }

    public void resetPkState(boolean value) {
        putB("resetpkstate", value);
    }

    public void saveAccountName(String value) {
        putS("accountname", value);
    }

    public void saveAgoraAppId(String value) {
        putS("agoraappid", value);
    }

    public void saveAgoraChannelId(String value) {
        putS("agorachannelid", value);
    }

    public void saveAutoSave(boolean value) {
        putB("autosave", value);
    }

    public void saveBeautyLevel(int value) {
        putI("beautylevel", value);
    }

    public void saveCheckClickPkId(String value) {
        putS("checkclickpkid", value);
    }

    public void saveCloseQuickMessageTime(long value) {
        putL("closequickmessagetime", value);
    }

    public void saveCouponCount(int value) {
        putI("couponcount", value);
    }

    public void saveDefLanguage(String value) {
        // Writes the language key that getLanguage and whisperAll read.
        putS("language", value);
    }

    public void saveDynamicVideoGuide(boolean value) {
        // saveDynamicVideoGuide and saveDynamicVideoGuideFlag write the same key that
        // getDynamicVideoGuideFlag reads.
        putB("dynamicvideoguideflag", value);
    }

    public void saveDynamicVideoGuideFlag(boolean value) {
        putB("dynamicvideoguideflag", value);
    }

    public void saveFacebookAccount(String uuid, String businessId) {
        // Two separate keys, .0 and .1; a non-empty .0 is enough for isFacebookBound, and
        // getFacebookAccount reads it back.
        putS("facebookaccount.0", uuid);
        putS("facebookaccount.1", businessId);
    }

    public void saveFacebookBirthday(String value) {
        putS("facebookbirthday", value);
    }

    public void saveFacebookEmail(String value) {
        putS("facebookemail", value);
    }

    public void saveFacebookUuids(String value) {
        putS("facebookuuids", value);
    }

    public void saveFeedbackContact(String value) {
        putS("feedbackcontact", value);
    }

    public void saveFilterIndex(int value) {
        putI("filterindex", value);
    }

    public void saveFirstInRoom(boolean value) {
        putB("firstinroom", value);
    }

    public void saveFirstLaunch(boolean value) {
        putB("firstlaunch", value);
    }

    public void saveFirstRechargePackageId(int value) {
        putI("firstrechargepackageid", value);
    }

    public void saveFirstRechargeStatus(int value) {
        putI("firstrechargestatus", value);
    }

    public void saveFirstShowPasters(boolean value) {
        putB("firstshowpasters", value);
    }

    public void saveGaid(String value) {
        putS("gaid", value);
    }

    public void saveGoogleAccount(String uuid, String token) {
        // googleaccount.0 holds the uuid that getGoogleAccount and unbindAccount compare; .1 holds
        // the token that googleBound returns.
        putS("googleaccount.0", uuid);
        putS("googleaccount.1", token);
    }

    public void saveGroupMsgStatus(String value) {
        putS("groupmsgstatus", value);
    }

    public void saveHintShown(boolean value) {
        putB("hintshown", value);
    }

    public void saveImMsg(String value) {
        putS("immsg", value);
    }

    public void saveInstagramAccount(String uuid, String token) {
        putS("instagramaccount.0", uuid);
        putS("instagramaccount.1", token);
    }

    public void saveInvitRoomId(String value) {
        putS("invitroomid", value);
    }

    public void saveInviterId(String value) {
        putS("inviterid", value);
    }

    public void saveLastOrientation(int value) {
        putI("lastorientation", value);
    }

    public void saveLastVersion(String value) {
        putS("lastversion", value);
    }

    public void saveLogEnabled(boolean value) {
        putB("logenabled", value);
    }

    public void saveLoginType(int value) {
        putI("logintype", value);
    }

    public void saveMessageLastReadTime(long time, int type) {
        // One key per type, matching getMessageLastReadTime.
        putL("messagelastreadtime." + type, time);
    }

    public void saveMomentTip() {
        // Once stored, shouldShowMomentTip returns false.
        putB("momenttip", true);
    }

    public void saveMyProfile(RoomRank value) {
        // Delegates to setUserProfile, which also copies the profile's fields into their keys.
        setUserProfile(value);
    }

    public void saveNeedSetPassword(boolean value) {
        putB("needsetpassword", value);
    }

    public void saveNewVersionName(String value) {
        putS("newversionname", value);
    }

    /** The notification switches that saveNotifySettings stores (0, 1, 2, 7, 8, 9); all on until set. */
    public boolean isNotifyOn() {
        return getB("notifysettings.0", true);
    }

    public boolean isNotifyVibrate() {
        return getB("notifysettings.1", true);
    }

    public boolean isNotifyVoice() {
        return getB("notifysettings.2", true);
    }

    public boolean isNotifyActorLive() {
        return getB("notifysettings.7", true);
    }

    public boolean isNotifyFollow() {
        return getB("notifysettings.8", true);
    }

    public boolean isNotifyAll() {
        return getB("notifysettings.9", true);
    }

    public void saveNotifySettings(boolean v0, boolean v1, boolean v2, int v3, int v4, int v5, int v6, boolean v7, boolean v8, boolean v9) {
        // Slots 0 to 2 and 7 to 9 hold the flags the isNotify getters read; slots 3 to 6 are
        // stored as ints under the same notifysettings prefix.
        putB("notifysettings.0", v0);
        putB("notifysettings.1", v1);
        putB("notifysettings.2", v2);
        putI("notifysettings.3", v3);
        putI("notifysettings.4", v4);
        putI("notifysettings.5", v5);
        putI("notifysettings.6", v6);
        putB("notifysettings.7", v7);
        putB("notifysettings.8", v8);
        putB("notifysettings.9", v9);
    }

    public void saveNotifyTimeSettings(boolean v0, int v1, int v2, int v3, int v4) {
        // All five slots fall under the notify prefix that resetNotifySettings clears, after which
        // isNotifyTimeEnabled reads false and the hours and minutes read 0.
        putB("notifytimesettings.0", v0);
        putI("notifytimesettings.1", v1);
        putI("notifytimesettings.2", v2);
        putI("notifytimesettings.3", v3);
        putI("notifytimesettings.4", v4);
    }

    public void savePhoneNum(String value) {
        putS("phonenum", value);
    }

    public void savePlayMode(int value) {
        putI("playmode", value);
    }

    public void saveQuickChatList(List<SayHiBean.MessageBean> value) {
        // Replaces the list object, and getQuickMessages then returns this same list. A null
        // argument makes the next getQuickMessages create a fresh empty one, since computeIfAbsent
        // treats a null value as absent.
        objects.put("quickmessages", value);
    }

    public void saveQuickMessageState(int value) {
        putI("quickmessagestate", value);
    }

    public void saveRoomEntranceEffects(boolean value) {
        putB("roomentranceeffects", value);
    }

    public void saveRoomEntranceSoundEffects(boolean value) {
        putB("roomentrancesoundeffects", value);
    }

    public void saveRoomGiftEffects(boolean value) {
        putB("roomgifteffects", value);
    }

    public boolean isRoomGiftEffects() {
        // Defaults to true, so gift effects are on until saveRoomGiftEffects(false).
        return getB("roomgifteffects", true);
    }

    public void saveRoomGiftSoundEffects(boolean value) {
        putB("roomgiftsoundeffects", value);
    }

    public void saveRoomMode(int value) {
        putI("roommode", value);
    }

    public void saveRoomPlaybackEnabled(boolean value) {
        putB("roomplaybackenabled", value);
    }

    public void saveSayHiGuideShown(boolean value) {
        putB("sayhiguideshown", value);
    }

    public void saveSharingPlatform(String value) {
        putS("sharingplatform", value);
    }

    public void saveSplashUrl(String value) {
        putS("splashurl", value);
    }

    public void saveStreamerSayHi(List<SayHiBean.MessageBean> value) {
        objects.put("sayhimessages", value);
    }

    public void saveStreamerSayHiOneToOne(List<SayHiBean.MessageBean> value) {
        objects.put("streamersayhionetoone", value);
    }

    public void saveTabState(int v0, boolean v1) {
        // One key per tab: saveTabState(2, true) writes tabstate.2.
        putB("tabstate." + v0, v1);
    }

    public void saveTipsEnabled(boolean value) {
        putB("tipsenabled", value);
    }

    public void saveUid(String v0, int v1) {
        // The key is built from the first argument: saveUid("abc", 7) stores 7 under uid.abc.
        putI("uid." + v0, v1);
    }

    public void saveUp(String value) {
        putS("up", value);
    }

    public void saveUploadPath(String value) {
        putS("uploadpath", value);
    }

    public void saveUserGroupInfo(String value) {
        putS("usergroupinfo", value);
    }

    public void saveVersionCode(int value) {
        putI("versioncode", value);
    }

    public void saveVoicePartyBgmTipShown(boolean value) {
        putB("voicepartybgmtipshown", value);
    }

    public void saveVoicePartyBgmVolume(int value) {
        putI("voicepartybgmvolume", value);
    }

    public void saveVoicePartyTitle(String value) {
        putS("voicepartytitle", value);
    }

    public void saveWheelPanStatus(int value) {
        putI("wheelpanstate", value);
    }

    public void setAppId(String value) {
        putS("appid", value);
    }

    public void setAppsFlyerId(String value) {
        putS("appsflyerid", value);
    }

    public void setBannerEnabled(boolean value) {
        putB("bannerenabled", value);
    }

    public void setChannelId(String value) {
        putS("channelid", value);
    }

    public void setCityIdAndSave(int value) {
        putI("cityid", value);
    }

    public void setCurrentPlayingMusic(Music value) {
        objects.put("currentplayingmusic", value);
    }

    public void setFirstInRoom(boolean value) {
        putB("firstinroom", value);
    }

    public void setFloatWindowEnabled(boolean value) {
        putB("floatwindowenabled", value);
    }

    public void setGiftList(ArrayList<SessionInfo> value) {
        // Stored under emolist, so getEmoList returns this list afterwards.
        objects.put("emolist", value);
    }

    public void setGiftScore(List<FavoriteItem> value) {
        objects.put("giftscore", value);
    }

    public void setInImGroup(boolean value) {
        putB("inimgroup", value);
    }

    public void setInMainActivity(boolean value) {
        putB("inmainactivity", value);
    }

    public void setIpCityId(int value) {
        putI("ipcityid", value);
    }

    public void setLuckyIconType(int value) {
        putI("luckyicontype", value);
    }

    public void setLuckyNewIdType(int value) {
        putI("luckynewidtype", value);
    }

    public void setMoney(long value) {
        // Writes money, shared by getMoney, getCoins, getCoinBalance and setCoinBalance;
        // notifyMoneyChanged keeps a separate timestamp.
        putL("money", value);
    }

    public void setNewUserId(long value) {
        putL("newuserid", value);
    }

    public void setNickName(String value) {
        putS("nickname", value);
    }

    public void setPackageList(ArrayList<PaymentRange> value) {
        objects.put("packagelist", value);
    }

    public void setPhoneNumCache(String value) {
        putS("phonenumcache", value);
    }

    public void setProfileFirstLevel(int value) {
        putI("profilefirstlevel", value);
    }

    public void setProfileFirstLuckyValue(long value) {
        putL("profilefirstluckyvalue", value);
    }

    public void setProfileFlag(int value) {
        putI("profileflag", value);
    }

    public void setProfileIpCity(int value) {
        putI("profileipcity", value);
    }

    public void setProfileLastRead(long value) {
        putL("profilelastread", value);
    }

    public void setProfileLuckyIdValue(int value) {
        putI("profileluckyidvalue", value);
    }

    public void setProfileRichLevel(int value) {
        // Same richlevel key as setRichLevel and getRichLevel.
        putI("richlevel", value);
    }

    public void setRechargeFlag(int value) {
        // Writes rechargestate, the key that getRechargeState and isRecharged read.
        putI("rechargestate", value);
    }

    /** Whether the user topped up (1) or not (0): the recharge state that getRechargeState reads. */
    public void setRecharged(int value) {
        setRechargeFlag(value);
    }

    public boolean isRecharged() {
        // Any nonzero state counts, matching setRecharged's 1 for topped up.
        return getRechargeState() != 0;
    }

    public void setSavedMusics(List<Music> value) {
        objects.put("savedmusics", value);
    }

    public void setSayHiTipShown(boolean value) {
        putB("sayhitipshown", value);
    }

    public void setSendPhoneInfo(boolean value) {
        putB("sendphoneinfo", value);
    }

    public void setServerHost(String value) {
        putS("serverhost", value);
    }

    public void setSex(int value) {
        putI("sex", value);
    }

    public void setShareEnabled(boolean value) {
        putB("shareenabled", value);
    }

    public void setStealth(boolean value) {
        // Writes the stealth key that isStealth and its aliases read.
        putB("stealth", value);
    }

    public void setStealthFirst(boolean value) {
        putB("stealthfirst", value);
    }

    public void setStreamerFlag(boolean value) {
        putB("streamerflag", value);
    }

    public void setTimestamp(long value) {
        // Written as a long, but timestamp() reads it through getI: 5000000000 reads back as
        // 705032704, its low 32 bits.
        putL("timestamp", value);
    }

    public void setToken(String value) {
        // Together with a positive userid, this is what isLoggedIn checks.
        putS("token", value);
    }

    public void setWheelPanState(int value) {
        putI("wheelpanstate", value);
    }

    public String shortcutCreated() {
        return getS("shortcutcreated", null);
    }

    public boolean shouldShowMomentTip() {
        // True until saveMomentTip stores momenttip.
        return !getB("momenttip", false);
    }

    public boolean shouldShowStealthTip() {
        // Defaults to true, so the tip shows until setStealthFirst(false).
        return getB("stealthfirst", true);
    }

    public String skuList() {
        return getS("skulist", null);
    }

    public int stealth() {
        // 1 when the stealth flag is set, else 0.
        return isStealth() ? 1 : 0;
    }

    /** Its one caller, AppSettingsDelegate.getUserName, reads the user name through it. */
    public String stealthFirst() {
        return getUserName();
    }

    public int timestamp() {
        return getI("timestamp", 0);
    }

    public int twitterBound() {
        // Reads the bare twitteraccount key as an int, not the .0 and .1 keys that
        // saveTwitterAccount writes.
        return getI("twitteraccount", 0);
    }

    public boolean useLocalArea() {
        return getB("localarea", false);
    }

    public boolean useSenseMeEngine() {
        return getB("sensemeengine", false);
    }

    public boolean useUserCountry() {
        return getB("usercountry", false);
    }

    public String vibrateState() {
        return getS("vibratestate", null);
    }

    public String voiceState() {
        return getS("voicestate", null);
    }

    public String whisperAll() {
        // The saved language, or "en", exactly as getLanguage returns it.
        return getS("language", "en");
    }

    public boolean whisperFollow() {
        return getB("whisperfollow", false);
    }

    public boolean isPkHelpActorSaved(String userId) {
        // Pads both sides with commas so only whole entries match: with "3,45" stored, "4" is not
        // found but "45" is.
        return ("," + getS("pkhelpactorlist", "") + ",").contains("," + userId + ",");
    }

    /** Adds the user to the list of users who saved the PK helper actor. */
    public void savePkHelpActorList(String userId) {
        // Appends only when absent; the first entry is stored without a leading comma.
        if (!isPkHelpActorSaved(userId)) {
            String list = getS("pkhelpactorlist", "");
            putS("pkhelpactorlist", list.isEmpty() ? userId : list + "," + userId);
        }
    }

    public void saveRoomPlayCenterFlagId(String value) {
        putS("roomplaycenterflagid", value);
    }

    public void saveWheelPanSetConfig(String value) {
        putS("wheelpansetconfig", value);
    }

    public void setMessageListJson(String value) {
        putS("messagelistjson", value);
    }

    public void savePopularFirstRoom(String value) {
        // Stored under taskfirstroomjson, the key getTaskFirstRoomJson reads.
        putS("taskfirstroomjson", value);
    }

    public void setRoomMode(int mode) {
        // Same roommode key as saveRoomMode.
        putI("roommode", mode);
    }

    /** The signed-in user's id; the login sets it (with the token) through the app's settings. */
    public void setUserId(long userId) {
        // The int cast below keeps only the low 32 bits: ids up to Integer.MAX_VALUE pass
        // unchanged, while an id of 5000000000 gives a room id of 705032704.
        putL("userid", userId);
        // A user's own room has the user's id.
        setCurrentRoomId((int) userId);
    }

    /** The profile a sign-in answers with: it names the signed-in user, whom the getters read. */
    public void setUserProfile(RoomRank profile) {
        // Stored even when null, so passing null clears the in-memory profile while the stored
        // keys keep their values.
        objects.put("userprofile", profile);
        // Only a profile with a positive id is copied into the keys; a profile with id 0 is kept
        // in memory but changes no stored value.
        if (profile != null && profile.getUserId() > 0) {
            // setUserId also rewrites currentroomid to the same id.
            setUserId(profile.getUserId());
            putS("nickname", profile.getNickname());
            putI("sex", profile.getGender());
            putI("richlevel", profile.getRichLevel());
            // Overwrites money, so the profile's balance replaces any earlier setMoney or
            // setCoinBalance.
            putL("money", profile.getMoney());
            putS("avatarurl", profile.getAvatar());
            // a talent (actorTag 1) and the flags that open the level-up check (MainActivity, WatermarkHolder)
            putI("actortype", profile.getActorTag());
            // Stored as a boolean: only the value 1 counts as open.
            putB("anchorratioopen", profile.anchorRatioOpen == 1);
            putI("guidemode", profile.guideMode);
            // the parser keeps the user's own city as cityCode (0 when the answer names none), and
            // the followed ids only when the answer lists them: an answer without them leaves them
            if (profile.cityCode > 0) putI("cityid", profile.cityCode);
            if (profile.followIds != null) putS("following", profile.followIds);
        }
    }

    /** The ids of the users the signed-in user follows, comma-separated. */
    public String getFollowIds() {
        // Gives an empty string rather than null when no ids are saved; this is the same text that
        // inSet splits.
        return getS("following", "");
    }

    // The signed-in user's profile, as the login and profile answers give it; the getters above
    // read these keys back.

    public void setPhoneNum(String value) {
        putS("phonenum", value);
    }

    public void setUserName(String value) {
        putS("username", value);
    }

    public void setPassword(String value) {
        putS("password", value);
    }

    public void setAvatar(String value) {
        putS("avatarurl", value);
    }

    public void setCoinBalance(long value) {
        // Same money key as setMoney.
        setMoney(value);
    }

    public void setVipType(int value) {
        putI("viptype", value);
    }

    public void setActorType(int value) {
        putI("actortype", value);
    }

    public void setActor(boolean value) {
        // The actor flag that isActor and getIsActor read; it is not in SESSION_KEYS, so
        // resetSession keeps it.
        putB("actor", value);
    }

    public void setRichLevel(int value) {
        putI("richlevel", value);
    }

    public void setLoginType(int value) {
        putI("logintype", value);
    }

    public void setCityId(int value) {
        putI("cityid", value);
    }

    public void setUserType(int value) {
        putI("usertype", value);
    }

    public void setVipUser(boolean value) {
        putB("vipuser", value);
    }

    public void setProvince(String value) {
        putS("province", value);
    }

    public void setBirthday(String value) {
        putS("birthday", value);
    }

    public void setIntro(String value) {
        putS("intro", value);
    }

    public void setVerified(boolean value) {
        putB("verified", value);
    }

    public void setWebToken(String value) {
        putS("webtoken", value);
    }

    public void setLastRoomId(int value) {
        putI("lastroomid", value);
    }

    public void setCurrentRoomId(int value) {
        // A narrowed int room id, separate from the static currentRoomId.
        putI("currentroomid", value);
    }

    // ---- account, binding and settings screens (settings part) ----

    public boolean hasPassword() {
        // Reads haspassword, also read by isPasswordSet; neither resetSession nor clearLoginState
        // removes it, since it does not start with password.
        return getB("haspassword", false);
    }

    public void setHasPassword(boolean value) {
        putB("haspassword", value);
    }

    /** Whether the account has a password, as the login answer (setPasswordSet) or SetPassword stored it. */
    public boolean isPasswordSet() {
        return hasPassword();
    }

    public void setShowPasswordTip(boolean value) {
        putB("showpasswordtip", value);
    }

    /** The account signed in through an open platform: QQ 1, Weibo 2, WeChat 20, Alipay 23, Facebook 45, Google 48, Twitter 49, Instagram 50. */
    public boolean isThirdPartyAccount() {
        // Reads the stored logintype; the default 0 when none is saved falls through to false.
        switch (getLoginType()) {
            case 1: case 2: case 20: case 23: case 45: case 48: case 49: case 50:
                return true;
            default:
                return false;
        }
    }

    /** Forgets the stored account of an open platform (45, 48, 49 or 50) once it is unbound. */
    public void unbindAccount(String account, int type) {
        // Codes other than 45, 48, 49 and 50 give a null prefix and change nothing.
        String prefix = type == 45 ? "facebook" : type == 48 ? "google" : type == 49 ? "twitter" : type == 50 ? "instagram" : null;
        // Acts only when account equals the stored .0 id: type 48 with "abc" and googleaccount.0
        // "abc" clears googlebound and both googleaccount keys, while a stored "xyz" leaves
        // everything as is. TextUtils.equals also treats two nulls as equal, so a null account
        // clears a platform that has no stored id.
        if (prefix != null && TextUtils.equals(account, getS(prefix + "account.0", null))) {
            putB(prefix + "bound", false);
            removePrefix(prefix + "account");
        }
    }

    public void setEmail(String value) {
        putS("email", value);
    }

    public void setFacebookBound(boolean value) {
        // Setting true only raises the flag; setting false also drops the saved account keys, so
        // isFacebookBound becomes false.
        putB("facebookbound", value);
        if (!value) {
            removePrefix("facebookaccount");
        }
    }

    public void setGoogleBound(boolean value) {
        // Same pattern: false clears the flag and the googleaccount keys.
        putB("googlebound", value);
        if (!value) {
            removePrefix("googleaccount");
        }
    }

    public void setTwitterBound(boolean value) {
        // Same pattern for the twitterbound flag and the twitteraccount keys.
        putB("twitterbound", value);
        if (!value) {
            removePrefix("twitteraccount");
        }
    }

    public void setInstagramBound(boolean value) {
        // Same pattern for the instagrambound flag and the instagramaccount keys.
        putB("instagrambound", value);
        if (!value) {
            removePrefix("instagramaccount");
        }
    }

    public String getFacebookAccount() {
        // Reads .0, the account id that saveFacebookAccount or setFacebookAccount wrote.
        return getS("facebookaccount.0", null);
    }

    public String getGoogleAccount() {
        return getS("googleaccount.0", null);
    }

    public String getTwitterAccount() {
        return getS("twitteraccount.0", null);
    }

    public String getInstagramAccount() {
        return getS("instagramaccount.0", null);
    }

    public void setFacebookAccount(String value) {
        // Writes only .0; a .1 value that saveFacebookAccount stored is left unchanged.
        putS("facebookaccount.0", value);
    }

    public void setGoogleAccount(String value) {
        putS("googleaccount.0", value);
    }

    public void setTwitterAccount(String value) {
        putS("twitteraccount.0", value);
    }

    public void setInstagramAccount(String value) {
        putS("instagramaccount.0", value);
    }

    public void setFacebookLoginFlag(boolean value) {
        // Each platform has its own login flag key, and none of them is read by the isBound
        // checks.
        putB("facebookloginflag", value);
    }

    public void setGoogleLoginFlag(boolean value) {
        putB("googleloginflag", value);
    }

    public void setTwitterLoginFlag(boolean value) {
        putB("twitterloginflag", value);
    }

    public void setInstagramLoginFlag(boolean value) {
        putB("instagramloginflag", value);
    }

    /** Who may send private messages: the choice made in the IM setting. */
    public int getImSettingType() {
        return getI("imsettingtype", 0);
    }

    public void setImSettingType(int value) {
        putI("imsettingtype", value);
    }

    public int getImLimitActorLevel() {
        return getI("imlimitactorlevel", 0);
    }

    public void setImLimitActorLevel(int value) {
        putI("imlimitactorlevel", value);
    }

    public int getImLimitRichLevel() {
        return getI("imlimitrichlevel", 0);
    }

    public void setImLimitRichLevel(int value) {
        putI("imlimitrichlevel", value);
    }

    public void setJustRegistered(boolean value) {
        putB("justregistered", value);
    }

    public boolean isJustRegistered() {
        return getB("justregistered", false);
    }

    public boolean isDeviceInfoSent() {
        return getB("deviceinfosent", false);
    }

    public void setDeviceInfoSent(boolean value) {
        putB("deviceinfosent", value);
    }

    public void setLoginFlag(boolean value) {
        putB("loginflag", value);
    }

    /** The notify-time window of saveNotifyTimeSettings: on/off, start hour and minute, end hour and minute. */
    public boolean isNotifyTimeEnabled() {
        return getB("notifytimesettings.0", false);
    }

    public int getNotifyStartHour() {
        return getI("notifytimesettings.1", 0);
    }

    public int getNotifyStartMinute() {
        return getI("notifytimesettings.2", 0);
    }

    public int getNotifyEndHour() {
        return getI("notifytimesettings.3", 0);
    }

    public int getNotifyEndMinute() {
        return getI("notifytimesettings.4", 0);
    }

    public boolean isCacheSizeDirty() {
        // Defaults to true, so the cache size counts as stale until setCacheSizeDirty(false).
        return getB("cachesizedirty", true);
    }

    public void setCacheSizeDirty(boolean value) {
        putB("cachesizedirty", value);
    }

    public void setLoggedOut(boolean value) {
        // loggedout is only a stored flag: isLoggedIn does not read it, and the session is ended
        // by resetSession or clearLoginState.
        putB("loggedout", value);
    }

    public String getNewVersionName() {
        return getS("newversionname", null);
    }

    public boolean hasNewVersion() {
        // True whenever newversionname holds any text, as saveNewVersionName writes it; the
        // running version is not compared.
        return !TextUtils.isEmpty(getNewVersionName());
    }

    /** Drops the token and the saved password, so the next start does not sign in again. */
    public void clearLoginState() {
        // With the token gone, isLoggedIn returns false, although userid, the profile and the
        // other session keys stay.
        remove("token");
        // Prefix removal, so any key starting with password goes; haspassword does not start with
        // it and is kept.
        removePrefix("password");
        // Stores loginflag as false, the same key setLoginFlag writes.
        putB("loginflag", false);
    }
}
