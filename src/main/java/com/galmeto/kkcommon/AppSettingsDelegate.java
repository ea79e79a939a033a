/*
 * Exposes user and app settings through one object by forwarding each call to the CommonSetting
 * singleton fetched when the object is created. Every method re-reads the protected delegate
 * field; when it is null, a setter does nothing and a getter returns a fixed fallback. That
 * fallback is mostly 0, -1, false or null, but true for the visitor, not-logged-in, location, dark
 * mode, cache-dirty and notify checks. The wrapper keeps no state of its own, so two methods that
 * call the same CommonSetting method share a value. Which entry a call reads or writes is decided
 * by the delegate method named in its body, not by the wrapper's name.
 */
package com.galmeto.kkcommon;

import com.galmeto.kkcommon.struct.FavoriteItem;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.util.AppUtil;

import java.util.List;

public class AppSettingsDelegate extends BaseSetting {
    /**
     * Captured once at construction. If CommonSetting.getInstance returns null at that moment,
     * every method falls back until a subclass assigns the field, which is possible because it is
     * protected and not final.
     */
    protected CommonSetting delegate = CommonSetting.getInstance();

    /**
     * The level comes from delegate.animationEnabled, and is 0 when there is no delegate.
     */
    public int getSecurityLevel() {
        if (delegate != null) {
            return delegate.animationEnabled();
        }
        return 0;
    }

    public boolean isAutoLogin() {
        if (delegate != null) {
            return delegate.isAutoLogin();
        }
        return false;
    }

    /**
     * A synchronized method here locks only this wrapper instance. It serialises with the other
     * synchronized methods on the same object, not with CommonSetting or with other wrappers. The
     * token is handed to delegate.clearPassword.
     */
    public synchronized void setAccessToken(String token) {
        if (delegate != null) {
            delegate.clearPassword(token);
        }
    }

    /**
     * Reads the long from getMoney and casts it to int, which keeps only the low 32 bits. For
     * example, 3,000,000,000 becomes -1,294,967,296. getMoney further down returns the full long.
     */
    public int getBalance() {
        if (delegate != null) {
            return (int) delegate.getMoney();
        }
        return 0;
    }

    /** The balance that getBalance reads back. */
    public void setBalance(long balance) {
        if (delegate != null) {
            delegate.setMoney(balance);
        }
    }

    public boolean isFollowed(long userId) {
        if (delegate != null) {
            return delegate.isFollowed(userId);
        }
        return false;
    }

    public boolean isRestricted() {
        if (delegate != null) {
            return delegate.isRestricted();
        }
        return false;
    }

    public boolean isFollowingUser(long userId) {
        if (delegate != null) {
            return delegate.isFollowingUser(userId);
        }
        return false;
    }

    /**
     * The token is handed to delegate.savePhoneNum.
     */
    public synchronized void setRefreshToken(String token) {
        if (delegate != null) {
            delegate.savePhoneNum(token);
        }
    }

    /**
     * The code is read from delegate.skuList; null when there is no delegate.
     */
    public String getCountryCode() {
        if (delegate != null) {
            return delegate.skuList();
        }
        return null;
    }

    public boolean isNotificationEnabled() {
        if (delegate != null) {
            return delegate.isNotificationEnabled();
        }
        return false;
    }

    /**
     * The flag is forwarded to delegate.resetPkState.
     */
    public synchronized void setSoundEnabled(boolean enabled) {
        if (delegate != null) {
            delegate.resetPkState(enabled);
        }
    }

    public int getDefaultTab() {
        if (delegate != null) {
            return delegate.getDefaultTab();
        }
        return -1;
    }

    public boolean isVipUser() {
        if (delegate != null) {
            return delegate.isVipUser();
        }
        return false;
    }

    public void setLastLoginTime(long time) {
        if (delegate != null) {
            delegate.setTimestamp(time);
        }
    }

    public int getLastRoomId() {
        if (delegate != null) {
            return delegate.getLastRoomId();
        }
        return -1;
    }

    public boolean isMessageMuted() {
        if (delegate != null) {
            return delegate.isMessageMuted();
        }
        return false;
    }

    /**
     * The flag is forwarded to delegate.saveRoomEntranceEffects.
     */
    public synchronized void setVibrateEnabled(boolean enabled) {
        if (delegate != null) {
            delegate.saveRoomEntranceEffects(enabled);
        }
    }

    /**
     * Falls back to -1L when there is no delegate, not 0.
     */
    public long getUserId() {
        if (delegate != null) {
            return delegate.getUserId();
        }
        return -1L;
    }

    /**
     * One of the few getters that falls back to true when there is no delegate.
     */
    public boolean isLocationEnabled() {
        if (delegate != null) {
            return delegate.isLocationEnabled();
        }
        return true;
    }

    /**
     * The flag is forwarded to delegate.saveRoomEntranceSoundEffects.
     */
    public synchronized void setLiveAutoPlay(boolean autoPlay) {
        if (delegate != null) {
            delegate.saveRoomEntranceSoundEffects(autoPlay);
        }
    }

    public int getNetworkType() {
        if (delegate != null) {
            return delegate.getNetworkType();
        }
        return 0;
    }

    /**
     * Falls back to true when there is no delegate. This reads delegate.isDarkModeEnabled, while
     * setDarkMode writes through setStreamerFlag.
     */
    public boolean isDarkModeEnabled() {
        if (delegate != null) {
            return delegate.isDarkModeEnabled();
        }
        return true;
    }

    /**
     * The flag is forwarded to delegate.saveRoomGiftEffects.
     */
    public synchronized void setStartupAnimation(boolean enabled) {
        if (delegate != null) {
            delegate.saveRoomGiftEffects(enabled);
        }
    }

    public String getNickname() {
        if (delegate != null) {
            return delegate.getNickname();
        }
        return null;
    }

    public void clearUserData() {
        if (delegate != null) {
            delegate.getContext();
        }
    }

    /**
     * The flag is forwarded to delegate.saveRoomGiftSoundEffects.
     */
    public synchronized void setPrivacyMode(boolean enabled) {
        if (delegate != null) {
            delegate.saveRoomGiftSoundEffects(enabled);
        }
    }

    public String getAvatarUrl() {
        if (delegate != null) {
            return delegate.getAvatarUrl();
        }
        return null;
    }

    public boolean isGuest() {
        if (delegate != null) {
            return delegate.isGuest();
        }
        return false;
    }

    /**
     * Negates delegate.isLoggedIn. With no delegate it reports true, which matches isLoggedIn
     * returning false in the same case.
     */
    public boolean isNotLoggedIn() {
        if (delegate != null) {
            return !delegate.isLoggedIn();
        }
        return true;
    }

    public int getGender() {
        if (delegate != null) {
            return delegate.getGender();
        }
        return 0;
    }

    /** The VIP type of the user: 100001 VIP, 100004 super VIP, else none. */
    public int getVipType() {
        if (delegate != null) {
            return delegate.getVipType();
        }
        return 0;
    }

    /**
     * Writes through delegate.setSex, the same call setSex makes, so the two setters overwrite
     * each other.
     */
    public synchronized void setThemeIndex(int index) {
        if (delegate != null) {
            delegate.setSex(index);
        }
    }

    public boolean isFirstLaunch() {
        if (delegate != null) {
            return delegate.isFirstLaunch();
        }
        return false;
    }

    /**
     * Goes to delegate.setSendPhoneInfo. AppInitializer resets that same flag to false whenever
     * the app language changes.
     */
    public void setPushEnabled(boolean enabled) {
        if (delegate != null) {
            delegate.setSendPhoneInfo(enabled);
        }
    }

    /**
     * The flag is forwarded to delegate.saveDynamicVideoGuide.
     */
    public synchronized void setAutoRefresh(boolean enabled) {
        if (delegate != null) {
            delegate.saveDynamicVideoGuide(enabled);
        }
    }

    public boolean isSignedIn() {
        if (delegate != null) {
            return delegate.isSignedIn();
        }
        return false;
    }

    /**
     * Goes to delegate.setAppsFlyerId, the same call setAppsFlyerId makes.
     */
    public void setRegion(String region) {
        if (delegate != null) {
            delegate.setAppsFlyerId(region);
        }
    }

    /**
     * The flag is forwarded to delegate.setStealthFirst.
     */
    public synchronized void setDebugEnabled(boolean enabled) {
        if (delegate != null) {
            delegate.setStealthFirst(enabled);
        }
    }

    public int getPageSize() {
        if (delegate != null) {
            return delegate.getPageSize();
        }
        return -1;
    }

    /**
     * The key argument is not passed on; only delegate.notifyTimeSwitch runs.
     */
    public void refreshCache(String key) {
        if (delegate != null) {
            delegate.notifyTimeSwitch();
        }
    }

    /**
     * The list is forwarded to delegate.setGiftScore.
     */
    public synchronized void setFavoriteList(List<FavoriteItem> list) {
        if (delegate != null) {
            delegate.setGiftScore(list);
        }
    }

    public int getFontScale() {
        if (delegate != null) {
            return delegate.getFontScale();
        }
        return -1;
    }

    /**
     * Goes to delegate.saveGaid. This is not the saveDefLanguage call that AppInitializer uses for
     * the app language.
     */
    public void setLanguage(String lang) {
        if (delegate != null) {
            delegate.saveGaid(lang);
        }
    }

    /**
     * Goes to delegate.setToken, the same call setUserToken makes.
     */
    public synchronized void setSignature(String signature) {
        if (delegate != null) {
            delegate.setToken(signature);
        }
    }

    public boolean isVerified() {
        if (delegate != null) {
            return delegate.isVerified();
        }
        return false;
    }

    /**
     * The token is handed to delegate.onLoginChanged.
     */
    public void setWebToken(String token) {
        if (delegate != null) {
            delegate.onLoginChanged(token);
        }
    }

    public void setAutoSave(boolean autoSave) {
        if (delegate != null) {
            delegate.saveAutoSave(autoSave);
        }
    }

    public int getMaxRetries() {
        if (delegate != null) {
            return delegate.getMaxRetries();
        }
        return -1;
    }

    /**
     * The id is handed to delegate.onNicknameChanged.
     */
    public void setDeviceId(String deviceId) {
        if (delegate != null) {
            delegate.onNicknameChanged(deviceId);
        }
    }

    /**
     * The name is forwarded to delegate.saveUp.
     */
    public synchronized void setChannelName(String name) {
        if (delegate != null) {
            delegate.saveUp(name);
        }
    }

    public int getVersionCode() {
        if (delegate != null) {
            return delegate.getVersionCode();
        }
        return -1;
    }

    /**
     * Saved through delegate.saveMyProfile. Both getUserProfile and getUserInfo read it back
     * through delegate.getUserProfile.
     */
    public void setUserInfo(RoomRank rank) {
        if (delegate != null) {
            delegate.saveMyProfile(rank);
        }
    }

    /**
     * The key and count go together to delegate.saveUid.
     */
    public synchronized void setBadgeCount(String key, int count) {
        if (delegate != null) {
            delegate.saveUid(key, count);
        }
    }

    public boolean isNightMode() {
        if (delegate != null) {
            return delegate.isNightMode();
        }
        return false;
    }

    /**
     * The value is handed to delegate.onLogoutComplete.
     */
    public void setPlatform(String platform) {
        if (delegate != null) {
            delegate.onLogoutComplete(platform);
        }
    }

    /**
     * The timestamp is forwarded to delegate.setNewUserId.
     */
    public synchronized void setLastSyncTime(long timestamp) {
        if (delegate != null) {
            delegate.setNewUserId(timestamp);
        }
    }

    public boolean isRemindEnabled() {
        if (delegate != null) {
            return delegate.isRemindEnabled();
        }
        return false;
    }

    public synchronized void setServerHost(String host) {
        if (delegate != null) {
            delegate.setServerHost(host);
        }
    }

    /**
     * The count is forwarded to delegate.saveVersionCode.
     */
    public synchronized void setMaxConnections(int count) {
        if (delegate != null) {
            delegate.saveVersionCode(count);
        }
    }

    public boolean isTeenMode() {
        if (delegate != null) {
            return delegate.isTeenMode();
        }
        return false;
    }

    /**
     * The host is forwarded to delegate.saveAccountName.
     */
    public synchronized void setProxyHost(String host) {
        if (delegate != null) {
            delegate.saveAccountName(host);
        }
    }

    public void setUploadPath(String path) {
        if (delegate != null) {
            delegate.saveUploadPath(path);
        }
    }

    public boolean isSoundOn() {
        if (delegate != null) {
            return delegate.isSoundOn();
        }
        return false;
    }

    /**
     * The key is handed to delegate.onAccountChanged.
     */
    public void setAppKey(String key) {
        if (delegate != null) {
            delegate.onAccountChanged(key);
        }
    }

    /**
     * The timeout is forwarded to delegate.setProfileFlag.
     */
    public synchronized void setTimeout(int timeout) {
        if (delegate != null) {
            delegate.setProfileFlag(timeout);
        }
    }

    public int getFrameRate() {
        if (delegate != null) {
            return delegate.getFrameRate();
        }
        return -1;
    }

    /**
     * The count is forwarded to delegate.setCityIdAndSave.
     */
    public synchronized void setRetryCount(int count) {
        if (delegate != null) {
            delegate.setCityIdAndSave(count);
        }
    }

    public String getTokenPrefix() {
        if (delegate != null) {
            return delegate.getTokenPrefix();
        }
        return null;
    }

    public synchronized void setLogEnabled(boolean enabled) {
        if (delegate != null) {
            delegate.saveLogEnabled(enabled);
        }
    }

    public String getLocaleCode() {
        if (delegate != null) {
            return delegate.getLocaleCode();
        }
        return null;
    }

    public void setTipsEnabled(boolean enabled) {
        if (delegate != null) {
            delegate.saveTipsEnabled(enabled);
        }
    }

    /**
     * The key is forwarded to delegate.saveFacebookBirthday.
     */
    public void setSessionKey(String key) {
        if (delegate != null) {
            delegate.saveFacebookBirthday(key);
        }
    }

    public int getMemoryLimit() {
        if (delegate != null) {
            return delegate.getMemoryLimit();
        }
        return -1;
    }

    /**
     * The value is forwarded to delegate.saveFacebookEmail.
     */
    public synchronized void setChannel(String channel) {
        if (delegate != null) {
            delegate.saveFacebookEmail(channel);
        }
    }

    public boolean isReceivingPush() {
        if (delegate != null) {
            return delegate.isReceivingPush();
        }
        return false;
    }

    /**
     * The URL is forwarded to delegate.saveFacebookUuids.
     */
    public synchronized void setBaseUrl(String url) {
        if (delegate != null) {
            delegate.saveFacebookUuids(url);
        }
    }

    /**
     * The value goes to delegate.addSearchKeyword rather than to a set call.
     */
    public synchronized void setUserAgent(String userAgent) {
        if (delegate != null) {
            delegate.addSearchKeyword(userAgent);
        }
    }

    public boolean isAutoPlay() {
        if (delegate != null) {
            return delegate.isAutoPlay();
        }
        return false;
    }

    /**
     * The volume is forwarded to delegate.setProfileIpCity.
     */
    public synchronized void setVolume(int volume) {
        if (delegate != null) {
            delegate.setProfileIpCity(volume);
        }
    }

    public boolean isDownloadAllowed() {
        if (delegate != null) {
            return delegate.isDownloadAllowed();
        }
        return false;
    }

    public boolean isRoomMuted() {
        if (delegate != null) {
            return delegate.isRoomMuted();
        }
        return false;
    }

    /**
     * The flag is passed to delegate.clearFacebookAccount.
     */
    public void setEnableTrace(boolean enabled) {
        if (delegate != null) {
            delegate.clearFacebookAccount(enabled);
        }
    }

    public void setShareEnabled(boolean enabled) {
        if (delegate != null) {
            delegate.setShareEnabled(enabled);
        }
    }

    public boolean isSwitchEnabled() {
        if (delegate != null) {
            return delegate.isSwitchEnabled();
        }
        return false;
    }

    /**
     * The flag is passed to delegate.clearGoogleAccount.
     */
    public synchronized void setWifiOnly(boolean wifiOnly) {
        if (delegate != null) {
            delegate.clearGoogleAccount(wifiOnly);
        }
    }

    public void setFloatWindowEnabled(boolean enabled) {
        if (delegate != null) {
            delegate.setFloatWindowEnabled(enabled);
        }
    }

    public String getDeviceName() {
        if (delegate != null) {
            return delegate.getDeviceName();
        }
        return null;
    }

    public synchronized void setHintShown(boolean shown) {
        if (delegate != null) {
            delegate.saveHintShown(shown);
        }
    }

    /**
     * Returns null in every case and never touches the delegate.
     */
    public String getDefaultName() {
        return null;
    }

    /**
     * Runs delegate.clearSearchHistory and nothing else.
     */
    public void resetSettings() {
        if (delegate != null) {
            delegate.clearSearchHistory();
        }
    }

    public List<String> getTagList() {
        if (delegate != null) {
            return delegate.getTagList();
        }
        return null;
    }

    public void setRoomMode(int mode) {
        if (delegate != null) {
            delegate.saveRoomMode(mode);
        }
    }

    /**
     * The Boolean goes unchanged to delegate.clearInstagramAccount. setInstagramLoginFlag, by
     * contrast, turns null into false before forwarding.
     */
    public void setAgreedPolicy(Boolean agreed) {
        if (delegate != null) {
            delegate.clearInstagramAccount(agreed);
        }
    }

    public int getPriority() {
        if (delegate != null) {
            return delegate.getPriority();
        }
        return -1;
    }

    public synchronized void setLastVersion(String version) {
        if (delegate != null) {
            delegate.saveLastVersion(version);
        }
    }

    /**
     * Runs delegate.resetNotifySettings and nothing else.
     */
    public void saveSettings() {
        if (delegate != null) {
            delegate.resetNotifySettings();
        }
    }

    public String getCurrentUrl() {
        if (delegate != null) {
            return delegate.getCurrentUrl();
        }
        return null;
    }

    public void setTabState(int index, boolean state) {
        if (delegate != null) {
            delegate.saveTabState(index, state);
        }
    }

    /**
     * The Boolean goes unchanged to delegate.clearTwitterAccount.
     */
    public void setDebugOverride(Boolean override) {
        if (delegate != null) {
            delegate.clearTwitterAccount(override);
        }
    }

    public boolean isOfflineMode() {
        if (delegate != null) {
            return delegate.isOfflineMode();
        }
        return false;
    }

    public void setPlayMode(int mode) {
        if (delegate != null) {
            delegate.savePlayMode(mode);
        }
    }

    /**
     * Runs delegate.clearRoomHistory under this wrapper's lock.
     */
    public synchronized void clearSession() {
        if (delegate != null) {
            delegate.clearRoomHistory();
        }
    }

    public long getLastActiveTime() {
        if (delegate != null) {
            return delegate.getLastActiveTime();
        }
        return -1L;
    }

    public void setFilterIndex(int index) {
        if (delegate != null) {
            delegate.saveFilterIndex(index);
        }
    }

    /**
     * The level is forwarded to delegate.giftScore.
     */
    public void setLevel(int level) {
        if (delegate != null) {
            delegate.giftScore(level);
        }
    }

    public String getLocaleTag() {
        if (delegate != null) {
            return delegate.getLocaleTag();
        }
        return null;
    }

    public void setBeautyLevel(int level) {
        if (delegate != null) {
            delegate.saveBeautyLevel(level);
        }
    }

    /**
     * The version is read from delegate.firstLaunchFlag.
     */
    public String getAppVersion() {
        if (delegate != null) {
            return delegate.firstLaunchFlag();
        }
        return null;
    }

    public String getRegionCode() {
        if (delegate != null) {
            return delegate.getRegionCode();
        }
        return null;
    }

    /**
     * Writes through delegate.setStreamerFlag, which isDarkModeEnabled does not read.
     */
    public void setDarkMode(boolean enabled) {
        if (delegate != null) {
            delegate.setStreamerFlag(enabled);
        }
    }

    /**
     * The id is read from delegate.shortcutCreated.
     */
    public String getChannelId() {
        if (delegate != null) {
            return delegate.shortcutCreated();
        }
        return null;
    }

    public String getSessionId() {
        if (delegate != null) {
            return delegate.getSessionId();
        }
        return null;
    }

    /**
     * The quality is forwarded to delegate.setIpCityId.
     */
    public synchronized void setQuality(int quality) {
        if (delegate != null) {
            delegate.setIpCityId(quality);
        }
    }

    /**
     * The count is read from delegate.stealth; -1 when there is no delegate.
     */
    public int getErrorCount() {
        if (delegate != null) {
            return delegate.stealth();
        }
        return -1;
    }

    public String getAccessKey() {
        if (delegate != null) {
            return delegate.getAccessKey();
        }
        return null;
    }

    /**
     * The flag is forwarded to delegate.saveFirstLaunch.
     */
    public synchronized void setAnalyticsEnabled(boolean enabled) {
        if (delegate != null) {
            delegate.saveFirstLaunch(enabled);
        }
    }

    /**
     * The name is read from delegate.stealthFirst.
     */
    public String getUserName() {
        if (delegate != null) {
            return delegate.stealthFirst();
        }
        return null;
    }

    public long getServerTime() {
        if (delegate != null) {
            return delegate.getServerTime();
        }
        return -1L;
    }

    /**
     * The bitrate is forwarded to delegate.saveLoginType.
     */
    public synchronized void setMaxBitrate(int bitrate) {
        if (delegate != null) {
            delegate.saveLoginType(bitrate);
        }
    }

    public RoomRank getUserProfile() {
        if (delegate != null) {
            return delegate.getUserProfile();
        }
        return null;
    }

    /**
     * The delay is forwarded to delegate.setLuckyIconType.
     */
    public void setRetryDelay(int delay) {
        if (delegate != null) {
            delegate.setLuckyIconType(delay);
        }
    }

    /**
     * The code is read from delegate.twitterBound.
     */
    public int getStatusCode() {
        if (delegate != null) {
            return delegate.twitterBound();
        }
        return -1;
    }

    /**
     * One of the few synchronized getters; it locks this wrapper while reading delegate.getCookie.
     */
    public synchronized String getCookie() {
        if (delegate != null) {
            return delegate.getCookie();
        }
        return null;
    }

    /**
     * The period is forwarded to delegate.setProfileLuckyIdValue.
     */
    public synchronized void setSyncPeriod(int period) {
        if (delegate != null) {
            delegate.setProfileLuckyIdValue(period);
        }
    }

    /**
     * Reads delegate.whisperFollow, not the isLoggedIn call that isLoggedIn and isNotLoggedIn use.
     */
    public boolean isLoggedInFlag() {
        if (delegate != null) {
            return delegate.whisperFollow();
        }
        return false;
    }

    public int getLoginType() {
        if (delegate != null) {
            return delegate.getLoginType();
        }
        return -1;
    }

    /**
     * The value is forwarded to delegate.setLuckyNewIdType.
     */
    public synchronized void setMaxItems(int max) {
        if (delegate != null) {
            delegate.setLuckyNewIdType(max);
        }
    }

    /**
     * The token is read from delegate.notifyState, while setUserToken writes through
     * delegate.setToken.
     */
    public String getToken() {
        if (delegate != null) {
            return delegate.notifyState();
        }
        return null;
    }

    public int getSequence() {
        if (delegate != null) {
            return delegate.getSequence();
        }
        return -1;
    }

    /**
     * The time is forwarded to delegate.setProfileFirstLuckyValue.
     */
    public synchronized void setExpiryTime(long time) {
        if (delegate != null) {
            delegate.setProfileFirstLuckyValue(time);
        }
    }

    /**
     * The value is read from delegate.voiceState, while setEmail writes through delegate.setEmail.
     */
    public String getEmail() {
        if (delegate != null) {
            return delegate.voiceState();
        }
        return null;
    }

    public boolean isCachedItem(long id) {
        if (delegate != null) {
            return delegate.isCachedItem(id);
        }
        return false;
    }

    public synchronized void setRoomPlaybackEnabled(boolean enabled) {
        if (delegate != null) {
            delegate.saveRoomPlaybackEnabled(enabled);
        }
    }

    /**
     * The value is read from delegate.vibrateState. getPhoneNumber and getPhoneNum each read a
     * different delegate method.
     */
    public String getPhone() {
        if (delegate != null) {
            return delegate.vibrateState();
        }
        return null;
    }

    public boolean isConnected() {
        if (delegate != null) {
            return delegate.isConnected();
        }
        return false;
    }

    /**
     * Goes to delegate.saveNeedSetPassword, the same call setNeedSetPassword makes, so the two
     * setters overwrite each other.
     */
    public synchronized void setMuteAll(boolean mute) {
        if (delegate != null) {
            delegate.saveNeedSetPassword(mute);
        }
    }

    /**
     * Reads delegate.notifyStartHour, a different method from the getNotifyStartHour that the int
     * getter below calls.
     */
    public String getTimezone() {
        if (delegate != null) {
            return delegate.notifyStartHour();
        }
        return null;
    }

    /**
     * The listener is passed to delegate.requestPermission.
     */
    public void setListener(AppUtil.LoadCallback listener) {
        if (delegate != null) {
            delegate.requestPermission(listener);
        }
    }

    /**
     * The rotation is forwarded to delegate.onVoiceChanged.
     */
    public void setRotation(int rotation) {
        if (delegate != null) {
            delegate.onVoiceChanged(rotation);
        }
    }

    /**
     * The value is read from delegate.notifyStartMinute.
     */
    public String getAvatarCache() {
        if (delegate != null) {
            return delegate.notifyStartMinute();
        }
        return null;
    }

    public boolean isPaused() {
        if (delegate != null) {
            return delegate.isPaused();
        }
        return false;
    }

    /**
     * The bitrate is forwarded to delegate.onVibrateChanged.
     */
    public void setBitrate(int bitrate) {
        if (delegate != null) {
            delegate.onVibrateChanged(bitrate);
        }
    }

    /**
     * The value is read from delegate.pkRoomList.
     */
    public String getUploadToken() {
        if (delegate != null) {
            return delegate.pkRoomList();
        }
        return null;
    }

    public boolean isBackgroundMode() {
        if (delegate != null) {
            return delegate.isBackgroundMode();
        }
        return false;
    }

    /**
     * The host is forwarded to delegate.saveNewVersionName.
     */
    public synchronized void setHost(String host) {
        if (delegate != null) {
            delegate.saveNewVersionName(host);
        }
    }

    /**
     * The name is read from delegate.messageCount.
     */
    public String getCurrentRoomName() {
        if (delegate != null) {
            return delegate.messageCount();
        }
        return null;
    }

    public boolean isAutoConnect() {
        if (delegate != null) {
            return delegate.isAutoConnect();
        }
        return false;
    }

    /**
     * Goes to delegate.setNickName, the same call setNickName makes.
     */
    public synchronized void setPort(String port) {
        if (delegate != null) {
            delegate.setNickName(port);
        }
    }

    /**
     * The value is read from delegate.popularCountry.
     */
    public String getCountry() {
        if (delegate != null) {
            return delegate.popularCountry();
        }
        return null;
    }

    public boolean isPlaying() {
        if (delegate != null) {
            return delegate.isPlaying();
        }
        return false;
    }

    /**
     * All ten values go to saveNotifySettings in the order received. Neighbouring ints and
     * booleans cannot be told apart by type, so swapping frameRate and bitrate still compiles and
     * saves them swapped.
     */
    public synchronized void setConfig(boolean cameraOn, boolean muted, boolean mirrored, int frameRate, int bitrate,
                                       int width, int height, boolean saleroom, boolean pk, boolean auto) {
        if (delegate != null) {
            delegate.saveNotifySettings(cameraOn, muted, mirrored, frameRate, bitrate, width, height, saleroom, pk, auto);
        }
    }

    /**
     * Reads delegate.lastRoomId and falls back to 0, whereas getLastRoomId uses another method and
     * falls back to -1.
     */
    public int getRoomCount() {
        if (delegate != null) {
            return delegate.lastRoomId();
        }
        return 0;
    }

    public boolean isHidden() {
        if (delegate != null) {
            return delegate.isHidden();
        }
        return false;
    }

    /**
     * Calls the same saveNotifyTimeSettings as setNotifyTime, but passes the five values in the
     * order received with no swap.
     */
    public synchronized void setDisplayConfig(boolean streaming, int quality, int rotation, int face, int bookTime) {
        if (delegate != null) {
            delegate.saveNotifyTimeSettings(streaming, quality, rotation, face, bookTime);
        }
    }

    public boolean isLoggedIn() {
        if (delegate != null) {
            return delegate.isLoggedIn();
        }
        return false;
    }

    /**
     * Falls back to true when there is no delegate, so a missing delegate is treated as a visitor.
     */
    public boolean isVisitor() {
        if (delegate != null) {
            return delegate.isVisitor();
        }
        return true;
    }

    /** The user's own room, as the push room reads it (a long). */
    public long getCurrentRoomId() {
        if (delegate != null) {
            return delegate.getCurrentRoomId();
        }
        return 0;
    }

    /**
     * Returns the full long. setMoney and setBalance both write through delegate.setMoney.
     */
    public long getMoney() {
        if (delegate != null) {
            return delegate.getMoney();
        }
        return 0;
    }

    public void setMoney(long money) {
        if (delegate != null) {
            delegate.setMoney(money);
        }
    }

    /** The profile that setUserInfo saved. */
    public RoomRank getUserInfo() {
        if (delegate != null) {
            return delegate.getUserProfile();
        }
        return null;
    }

    public void clearUserInfo() {
        if (delegate != null) {
            delegate.clearUserInfo();
        }
    }

    public int getCityId() {
        if (delegate != null) {
            return delegate.getCityId();
        }
        return 0;
    }

    public String getPhoneNumber() {
        if (delegate != null) {
            return delegate.getPhoneNumber();
        }
        return null;
    }

    public boolean isStealth() {
        if (delegate != null) {
            return delegate.isStealth();
        }
        return false;
    }

    public void setAppsFlyerId(String appsFlyerId) {
        if (delegate != null) {
            delegate.setAppsFlyerId(appsFlyerId);
        }
    }

    public void setPassword(String password) {
        if (delegate != null) {
            delegate.setPassword(password);
        }
    }

    // ---- account, binding and settings screens (settings part) ----

    public boolean hasPassword() {
        // Reads delegate.hasPassword, which is a separate call from the isPasswordSet check below.
        if (delegate != null) {
            return delegate.hasPassword();
        }
        return false;
    }

    public void setHasPassword(boolean value) {
        if (delegate != null) {
            delegate.setHasPassword(value);
        }
    }

    public boolean isPasswordSet() {
        if (delegate != null) {
            return delegate.isPasswordSet();
        }
        return false;
    }

    public void setNeedSetPassword(boolean value) {
        if (delegate != null) {
            delegate.saveNeedSetPassword(value);
        }
    }

    public void setShowPasswordTip(boolean value) {
        if (delegate != null) {
            delegate.setShowPasswordTip(value);
        }
    }

    public boolean isThirdPartyAccount() {
        if (delegate != null) {
            return delegate.isThirdPartyAccount();
        }
        return false;
    }

    /**
     * Reads the same delegate.getLoginType as getLoginType, but falls back to 0 instead of -1.
     */
    public int getBindType() {
        if (delegate != null) {
            return delegate.getLoginType();
        }
        return 0;
    }

    public void unbindAccount(String account, int type) {
        if (delegate != null) {
            delegate.unbindAccount(account, type);
        }
    }

    /** The bound phone number, "" when there is none. */
    public String getPhoneNum() {
        // A null from the delegate and a missing delegate both end as "".
        String phone = delegate != null ? delegate.getPhoneNum() : null;
        return phone != null ? phone : "";
    }

    /**
     * Reads the same source as getPhoneNum but keeps null instead of turning it into "".
     */
    public String getBoundPhone() {
        if (delegate != null) {
            return delegate.getPhoneNum();
        }
        return null;
    }

    public void setBirthday(String value) {
        if (delegate != null) {
            delegate.setBirthday(value);
        }
    }

    public void setEmail(String value) {
        if (delegate != null) {
            delegate.setEmail(value);
        }
    }

    public void setNickName(String value) {
        if (delegate != null) {
            delegate.setNickName(value);
        }
    }

    public void setSex(int value) {
        if (delegate != null) {
            delegate.setSex(value);
        }
    }

    /**
     * Returns the meshow UserInfo from delegate.getUserInfo. This is a different type from the
     * RoomRank that getUserInfo returns.
     */
    public com.galmeto.meshow.struct.UserInfo getCurrentUser() {
        if (delegate != null) {
            return delegate.getUserInfo();
        }
        return null;
    }

    public boolean isFacebookBound() {
        if (delegate != null) {
            return delegate.isFacebookBound();
        }
        return false;
    }

    public boolean isGoogleBound() {
        if (delegate != null) {
            return delegate.isGoogleBound();
        }
        return false;
    }

    public boolean isTwitterBound() {
        if (delegate != null) {
            return delegate.isTwitterBound();
        }
        return false;
    }

    public boolean isInstagramBound() {
        if (delegate != null) {
            return delegate.isInstagramBound();
        }
        return false;
    }

    public void setFacebookBound(boolean value) {
        if (delegate != null) {
            delegate.setFacebookBound(value);
        }
    }

    public void setGoogleBound(boolean value) {
        if (delegate != null) {
            delegate.setGoogleBound(value);
        }
    }

    public void setTwitterBound(boolean value) {
        if (delegate != null) {
            delegate.setTwitterBound(value);
        }
    }

    public void setInstagramBound(boolean value) {
        if (delegate != null) {
            delegate.setInstagramBound(value);
        }
    }

    public String getFacebookAccount() {
        if (delegate != null) {
            return delegate.getFacebookAccount();
        }
        return null;
    }

    public String getGoogleAccount() {
        if (delegate != null) {
            return delegate.getGoogleAccount();
        }
        return null;
    }

    public String getTwitterAccount() {
        if (delegate != null) {
            return delegate.getTwitterAccount();
        }
        return null;
    }

    public String getInstagramAccount() {
        if (delegate != null) {
            return delegate.getInstagramAccount();
        }
        return null;
    }

    public void setFacebookAccount(String value) {
        if (delegate != null) {
            delegate.setFacebookAccount(value);
        }
    }

    public void setGoogleAccount(String value) {
        if (delegate != null) {
            delegate.setGoogleAccount(value);
        }
    }

    public void setTwitterAccount(String value) {
        if (delegate != null) {
            delegate.setTwitterAccount(value);
        }
    }

    public void setInstagramAccount(String value) {
        if (delegate != null) {
            delegate.setInstagramAccount(value);
        }
    }

    public void setFacebookLoginFlag(boolean value) {
        if (delegate != null) {
            delegate.setFacebookLoginFlag(value);
        }
    }

    public void setGoogleLoginFlag(boolean value) {
        if (delegate != null) {
            delegate.setGoogleLoginFlag(value);
        }
    }

    /**
     * Boolean.TRUE.equals maps both null and false to false, so a null argument cannot throw while
     * unboxing.
     */
    public void setTwitterLoginFlag(Boolean value) {
        if (delegate != null) {
            delegate.setTwitterLoginFlag(Boolean.TRUE.equals(value));
        }
    }

    /**
     * Converts null to false in the same way as setTwitterLoginFlag.
     */
    public void setInstagramLoginFlag(Boolean value) {
        if (delegate != null) {
            delegate.setInstagramLoginFlag(Boolean.TRUE.equals(value));
        }
    }

    public int getImSettingType() {
        if (delegate != null) {
            return delegate.getImSettingType();
        }
        return 0;
    }

    public void setImSettingType(int value) {
        if (delegate != null) {
            delegate.setImSettingType(value);
        }
    }

    public int getImLimitActorLevel() {
        if (delegate != null) {
            return delegate.getImLimitActorLevel();
        }
        return 0;
    }

    public void setImLimitActorLevel(int value) {
        if (delegate != null) {
            delegate.setImLimitActorLevel(value);
        }
    }

    public int getImLimitRichLevel() {
        if (delegate != null) {
            return delegate.getImLimitRichLevel();
        }
        return 0;
    }

    public void setImLimitRichLevel(int value) {
        if (delegate != null) {
            delegate.setImLimitRichLevel(value);
        }
    }

    public void setJustRegistered(boolean value) {
        if (delegate != null) {
            delegate.setJustRegistered(value);
        }
    }

    public boolean isDeviceInfoSent() {
        if (delegate != null) {
            return delegate.isDeviceInfoSent();
        }
        return false;
    }

    public void setLoginFlag(boolean value) {
        if (delegate != null) {
            delegate.setLoginFlag(value);
        }
    }

    /**
     * Goes to delegate.setToken, the same call setSignature makes.
     */
    public void setUserToken(String token) {
        if (delegate != null) {
            delegate.setToken(token);
        }
    }

    /**
     * Reads the same delegate.isNotifyTimeEnabled as isNotifyTimeEnabled, so the two always agree.
     */
    public boolean isNotifyTimeSet() {
        if (delegate != null) {
            return delegate.isNotifyTimeEnabled();
        }
        return false;
    }

    public boolean isNotifyTimeEnabled() {
        if (delegate != null) {
            return delegate.isNotifyTimeEnabled();
        }
        return false;
    }

    /** The window goes end first, then start, as NotifyTimeSetActivity hands it. */
    public void setNotifyTime(boolean enabled, int endHour, int endMinute, int startHour, int startMinute) {
        // Reorders the values to start first. For example, a 22:30 to 07:00 window passed as
        // (true, 7, 0, 22, 30) reaches the delegate as (true, 22, 30, 7, 0).
        if (delegate != null) {
            delegate.saveNotifyTimeSettings(enabled, startHour, startMinute, endHour, endMinute);
        }
    }

    public int getNotifyStartHour() {
        if (delegate != null) {
            return delegate.getNotifyStartHour();
        }
        return 0;
    }

    public int getNotifyStartMinute() {
        if (delegate != null) {
            return delegate.getNotifyStartMinute();
        }
        return 0;
    }

    public int getNotifyEndHour() {
        if (delegate != null) {
            return delegate.getNotifyEndHour();
        }
        return 0;
    }

    public int getNotifyEndMinute() {
        if (delegate != null) {
            return delegate.getNotifyEndMinute();
        }
        return 0;
    }

    /**
     * Falls back to true when there is no delegate, so a missing delegate reads as dirty.
     */
    public boolean isCacheSizeDirty() {
        if (delegate != null) {
            return delegate.isCacheSizeDirty();
        }
        return true;
    }

    public void setLoggedOut(boolean value) {
        if (delegate != null) {
            delegate.setLoggedOut(value);
        }
    }

    public boolean hasNewVersion() {
        if (delegate != null) {
            return delegate.hasNewVersion();
        }
        return false;
    }

    public String getNewVersionName() {
        if (delegate != null) {
            return delegate.getNewVersionName();
        }
        return null;
    }

    public void clearLoginState() {
        if (delegate != null) {
            delegate.clearLoginState();
        }
    }

    /**
     * This and the notify checks below all fall back to true when there is no delegate.
     */
    public boolean isNotifyOn() {
        if (delegate != null) {
            return delegate.isNotifyOn();
        }
        return true;
    }

    public boolean isNotifyVibrate() {
        if (delegate != null) {
            return delegate.isNotifyVibrate();
        }
        return true;
    }

    public boolean isNotifyVoice() {
        if (delegate != null) {
            return delegate.isNotifyVoice();
        }
        return true;
    }

    public boolean isNotifyActorLive() {
        if (delegate != null) {
            return delegate.isNotifyActorLive();
        }
        return true;
    }

    public boolean isNotifyFollow() {
        if (delegate != null) {
            return delegate.isNotifyFollow();
        }
        return true;
    }

    public boolean isNotifyAll() {
        if (delegate != null) {
            return delegate.isNotifyAll();
        }
        return true;
    }
}
