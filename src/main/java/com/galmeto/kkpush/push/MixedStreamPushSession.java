/*
 * Runs a push session whose engine is created with a 16x16 no-video config, so no real local video
 * is rendered. In room-owner mode it keeps one transcoding region per uid: its own uid is added
 * when the channel join succeeds, remote uids when they join, and uids are removed when they go
 * offline. After each change it rebuilds a LiveTranscoding holding every region and passes it to
 * the engine. switchCamera and toggleFlash switch the client role to 2 and 1. setBeauty turns
 * volume fully up or down and notifies the listener, and stopping or releasing the session empties
 * the region list.
 */
package com.galmeto.kkpush.push;

import android.content.Context;

import com.galmeto.engine.kklivepush.KKLiveEngine_Ex;
import com.galmeto.engine.kklivepush.KKPushConfig;
import com.galmeto.engine.live.BeautyFlag;
import com.galmeto.engine.render.KKImageRenderer;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.Logger;

import io.agora.rtc.live.LiveTranscoding;

import java.util.ArrayList;

/**
 * @Description 超级直播（合屏推流）
 */
public class MixedStreamPushSession extends BasePushSession {

    private static final String TAG = "g";
    /**
     * Regions keyed by uid, filled only in room-owner mode; addRegion keeps at most one entry per
     * uid, and each entry sits at the origin with the same 16x16 size as the config.
     */
    private ArrayList<LiveTranscoding.TranscodingUser> userRegions = new ArrayList<>();

    public MixedStreamPushSession(Context context, long userId, boolean roomOwnerMode, PushListener listener) {
        super(context, userId, roomOwnerMode, listener);
        init();
    }

    @Override
    protected KKPushConfig createConfig() {
        Logger.logDebug(TAG, "createConfig ** mConfig = " + config);
        // An existing config object is reused, so repeated calls overwrite the fields of the same
        // instance rather than building a fresh one.
        if (config == null) {
            config = new KKPushConfig();
        }
        config.setAppID(appId);
        config.setClientRole(roomMode);
        // 超级直播，仅需创建engine,不需要本地推流。分配16*16的小窗口，降低渲染开销
        config.setVideoHeight(16);
        config.setVideoWidth(16);
        config.setVideoBitRate(100 * 1000);
        config.setNoVideo(true);
        // The long user id is narrowed to int, so only its low 32 bits reach the config.
        config.setUid((int) userId);
        config.setChannelName(channelId);
        config.setChannelKey(tag);
        config.setPermissionKey("");
        config.setWapWidthAndHeight(true);
        return config;
    }

    @Override
    protected KKLiveEngine_Ex createLiveEngine() {
        // No render view is passed; the beauty engine flag follows the common setting, choosing
        // SenseMe when enabled and the KK engine otherwise.
        return new KKLiveEngine_Ex(null, context.getApplicationContext(), KKLiveEngine_Ex.Engine_Type.agoraengine.ordinal(), CommonSetting.getInstance().isSenseMeBeautyEnabled() ? BeautyFlag.SENSEME_ENGINE : BeautyFlag.KK_ENGINE, true);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // The local uid gets its region and the transcoding is pushed before the base class
        // handles the join.
        addRegion(uid);
        updateTranscoding();
        super.onJoinChannelSuccess(channel, uid, elapsed);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        addRegion(uid);
        updateTranscoding();
        super.onUserJoined(uid, elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        // The region is dropped before the update, so the transcoding sent next no longer contains
        // this uid.
        removeRegion(uid);
        updateTranscoding();
        super.onUserOffline(uid, reason);
    }

    @Override
    protected boolean shouldCreateEngine() {
        return true;
    }

    @Override
    protected KKImageRenderer.OnGetMixTextureListener createMixTextureListener() {
        return null;
    }

    private void addRegion(int userId) {
        Logger.logDebug(TAG, "createRegion userId = " + userId+" mIsRoomOwnerMode = "+roomOwnerMode);
        // Outside room-owner mode no regions are kept, so audience sessions never build a layout.
        if (userRegions == null || !roomOwnerMode) {
            return;
        }

        // A repeated join for a uid already in the list adds nothing, but the caller still resends
        // the same transcoding.
        boolean find = false;
        for (LiveTranscoding.TranscodingUser r : userRegions) {
            if (r.uid == userId) {
                find = true;
                break;
            }
        }

        if (!find) {
            LiveTranscoding.TranscodingUser user = new LiveTranscoding.TranscodingUser();
            user.uid = userId;
            user.x = 0;
            user.y = 0;
            user.height = 16;
            user.width = 16;
            user.zOrder = 0;
            user.alpha = 1.0f;

            userRegions.add(user);
        }
    }

    private void removeRegion(int userId) {
        Logger.logDebug(TAG, "removeRegion uid = " + userId+" userRegions = "+userRegions);
        if (userRegions == null || userRegions.size() == 0 || !roomOwnerMode) {
            return;
        }

        // Stops at the first match; since addRegion never stores a uid twice, that is the only
        // entry for it.
        int len = userRegions.size();
        for (int i = 0; i < len; i++) {
            if (userRegions.get(i).uid == userId) {
                userRegions.remove(i);
                return;
            }
        }
    }

    private void updateTranscoding() {
        Logger.logDebug(TAG, "setTranscoding mIsRoomOwnerMode = " + roomOwnerMode+" userRegions = "+userRegions);
        // Each call builds a new LiveTranscoding from the whole list with a black background;
        // after the last user leaves, an empty user list is still sent.
        if (!roomOwnerMode || userRegions == null) return;
        LiveTranscoding liveTranscoding = new LiveTranscoding();
        liveTranscoding.setBackgroundColor(0x0, 0x0, 0x0);
        liveTranscoding.setUsers(userRegions);

        engine.setLiveTranscoding(liveTranscoding);
    }

    @Override
    public void setLocalVideoState(int enabled) {
        // Only 0 mutes and 1 unmutes; any other value leaves the stream as it is.
        if (enabled == 0) {
            engine.mutedLocalStream(1, 2,true);
        } else if (enabled == 1) {
            engine.mutedLocalStream(1, 2,false);
        }
    }

    @Override
    public void switchCamera() {
        // Moves the session to client role 2 and reconfigures the engine with the updated config;
        // nothing happens if it is already in role 2 or the config or engine is missing.
        if (config == null || engine == null || roomMode == 2) return;
        roomMode = 2;
        config.setClientRole(2);
        engine.configEngine(config);
    }

    @Override
    public void toggleFlash() {
        if (config == null || engine == null || roomMode == 1) return;
        // Moves to role 1, reconfigures the engine, then mutes local video at once, so becoming
        // role 1 does not start sending video.
        roomMode = 1;
        config.setClientRole(1);
        engine.configEngine(config);
        setLocalVideoState(0);
    }

    @Override
    protected void releaseSubclassResources() {
        // Emptying the list means a later push starts with no stale regions; stopPush does the
        // same.
        if (userRegions != null && userRegions.size() != 0) {
            userRegions.clear();
        }
    }

    @Override
    public void stopPush() {
        // Base cleanup runs first; the region list is then emptied so the next push starts without
        // stale uids.
        super.stopPush();
        if (userRegions != null && userRegions.size() != 0) {
            userRegions.clear();
        }
    }

    @Override
    public void enterBackground() {
        // Only a running push is sent to the background; resumeFromBackground brings it back under the
        // same conditions.
        if (engine == null || !engineReady || !pushing) return;
        engine.enterBackGroud(true);
    }

    @Override
    public void resumeFromBackground() {
        if (engine == null || !engineReady || !pushing) return;
        engine.enterBackGroud(false);
    }

    @Override
    public void onLastmileQuality(int quality) {
    }

    @Override
    public String getActionModelPath() {
        return null;
    }

    @Override
    public void setBeauty(boolean beauty) {
        if (beauty) {
            // True sets the volume to 100 and reports sound on; false sets it to 0 and reports
            // sound off.
            setEngineVolume(1, 100);
            listener.onSoundOn();
        } else {
            setEngineVolume(1, 0);
            listener.onSoundOff();
        }
    }
}
