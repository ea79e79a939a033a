/*
 * Puts one pusher, picked by pushType, and one PushUrlManager behind a single object, and forwards
 * each call to one of them. Both constructors store their arguments and then call init, which
 * builds the pusher and the URL manager once; nothing rebuilds them later. Streaming needs a push
 * URL first. requestUrl or requestPushUrl asks the URL manager, and only once getPushUrl returns a
 * non-empty value does startPushStream hand that URL to the pusher. Every forwarding method checks
 * for null, so after release, or when construction made no pusher, calls do nothing and queries
 * return false, null or -1.
 */
package com.galmeto.kkpush.preview;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.galmeto.engine.render.KkGLSurfaceView;
import com.galmeto.kkcommon.MessageKindFlags;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkpush.push.LivePushController;
import com.galmeto.kkpush.push.MixedStreamPushSession;
import com.galmeto.kkpush.push.VideoPushSession;
import com.galmeto.kkpush.room.BaseKKPushRoom.PushModeQuery;
import com.galmeto.kkpush.room.PushRoomCallback;

public class PushManager2 {

    private static final String TAG = "v";

    private Context context;

    private PushManager pusher;

    private PushRoomCallback callback;

    private PushUrlManager urlManager;

    private long roomId;

    /**
     * Selects the pusher class in createPusher; only the values 0 to 4 produce a pusher.
     */
    private int pushType = 0;

    /**
     * Stays PUSH_PORTRAIT with the four-argument constructor, which takes no quality.
     */
    private int quality = MessageKindFlags.PUSH_PORTRAIT;

    /**
     * Set only by the seven-argument constructor, like roomListener; with the four-argument one
     * both stay null.
     */
    private KkGLSurfaceView surfaceView;

    /**
     * Only the pushers built for types 2 and 4 receive it, through their setters.
     */
    private PushModeQuery roomListener;

    /**
     * Leaves surfaceView and roomListener null, so pushType 0 ends up with no pusher and types 2
     * and 4 are built with a null surface.
     */
    public PushManager2(Context context, long roomId, int pushType, PushRoomCallback callback) {
        this.context = context;
        this.roomId = roomId;
        this.pushType = pushType;
        this.callback = callback;

        init();
    }

    /**
     * The surface, quality and room listener are assigned before init runs, so createPusher sees
     * them.
     */
    public PushManager2(Context context,
            long roomId,
            int pushType,
            KkGLSurfaceView surfaceView,
            int quality,
            PushRoomCallback callback,
            PushModeQuery roomListener) {
        this.context = context;
        this.roomId = roomId;
        this.pushType = pushType;
        this.callback = callback;

        this.quality = quality;
        this.surfaceView = surfaceView;
        this.roomListener = roomListener;

        init();
    }

    private void init() {
        createPusher();
        createUrlManager();
    }

    /**
     * A null context leaves pusher null. Any pushType outside 0 to 4 does too, because the switch
     * has no default, and every pusher call below then becomes a no-op.
     */
    private void createPusher() {
        if (context == null) {
            return;
        }

        switch (pushType) {
            case 0:
                // Type 0 is the only case that checks the surface; without one it makes no pusher.
                if (surfaceView == null) {
                    return;
                }
                pusher = new PushVideoLive(context,
                        surfaceView,
                        quality,
                        callback);
                break;
            case 2:
                LivePushController livePusher = new LivePushController(context,
                        roomId,
                        true,
                        surfaceView,
                        quality,
                        callback);
                // The room listener is attached by setter after construction, here and for type 4.
                livePusher.setRoomListener(roomListener);

                pusher = livePusher;
                break;
            case 1:
                pusher = new KkPushEngine(context, callback);
                break;
            case 4:
                VideoPushSession ffmpegPusher = new VideoPushSession(context,
                        roomId,
                        true,
                        surfaceView,
                        quality,
                        callback);
                ffmpegPusher.setRoomListener(roomListener);
                pusher = ffmpegPusher;
                break;
            case 3:
                pusher = new MixedStreamPushSession(context,
                        roomId,
                        true,
                        callback);
                break;
        }
    }

    /**
     * Keeps an existing manager on a second call. A null context leaves it null, and the URL
     * methods below then return null or false.
     */
    private void createUrlManager() {
        if (urlManager == null && context != null) {
            urlManager = new PushUrlManager(context, roomId, callback);
        }
    }

    /* manager methods start */

    public void notifyPushReady() {
        // Reports only to the callback and touches neither the pusher nor the URL manager.
        if (callback != null) {
            callback.onPushReady();
        }
    }

    public void requestUrl() {
        if (urlManager != null) {
            urlManager.requestPushUrl();
        }
    }

    public void requestSocketUrl() {
        if (urlManager != null) {
            urlManager.requestSocketUrl();
        }
    }

    /**
     * Clears the stored push URL before asking for a new one; with true it also asks for the
     * socket URL, which keeps isRequesting true until that reply arrives.
     */
    public void requestPushUrl(boolean requestSocketUrl) {
        if (urlManager != null) {
            urlManager.refresh(requestSocketUrl);
        }
    }

    public String getPushUrl() {
        if (urlManager != null) {
            return urlManager.getPushUrl();
        }
        return null;
    }

    /**
     * Reflects only the socket URL request, because the push URL request never sets the flag.
     */
    public boolean isRequesting() {
        if (urlManager != null) {
            return urlManager.isRequesting();
        }
        return false;
    }

    /* manager methods end */

    public void startPreview() {
        Logger.logDebug(TAG, "PushManager startPreview");
        if (pusher != null) {
            pusher.startPreview();
        }
    }

    public void enterBackground() {
        if (pusher != null) {
            pusher.enterBackground();
        }
    }

    public void startPushStream() {
        // The URL must already be stored. A call made before the URL reply arrives, or right after
        // requestPushUrl cleared it, is dropped rather than queued.
        if (urlManager == null || TextUtils.isEmpty(urlManager.getPushUrl())) {
            return;
        }

        if (pusher != null) {
            pusher.startPush(urlManager.getPushUrl());
        }
    }

    public void stopPush() {
        // The callback is told before the pusher is stopped.
        if (callback != null) {
            callback.onPushWarning();
        }

        if (pusher != null) {
            pusher.stopPush();
        }
    }

    public void resumeFromBackground() {
        if (pusher != null) {
            pusher.resumeFromBackground();
        }
    }

    public void pausePush() {
        if (pusher != null) {
            pusher.onPushFailed();
        }
    }

    public void resumePush() {
        if (pusher != null) {
            pusher.onNetworkBlocked();
        }
    }

    public void switchCamera() {
        if (pusher == null) {
            return;
        }
        pusher.switchCamera();
    }

    public void toggleFlash() {
        if (pusher != null) {
            pusher.toggleFlashLight();
        }
    }

    /**
     * Mutes the microphone, or unmutes it when it is muted.
     */
    public void toggleMic() {
        if (pusher != null) {
            pusher.toggleMute();
        }
    }

    /**
     * Mirrors the preview, or stops mirroring it.
     */
    public void toggleFlip() {
        if (pusher != null) {
            pusher.toggleFlip();
        }
    }

    /**
     * Whether the pusher's mic is muted (what toggleMic toggles); false without a pusher.
     */
    public boolean isMicMuted() {
        return pusher != null && pusher.isPushMuted();
    }

    public void muteAudio() {
        // Reads the current state first, so unlike toggleMic, calling it twice still leaves the
        // mic muted.
        if (pusher != null && !pusher.isPushMuted()) {
            pusher.toggleMute();
        }
    }

    public void unmuteAudio() {
        // Toggles only when muted, so repeated calls keep the mic unmuted.
        if (pusher != null && pusher.isPushMuted()) {
            pusher.toggleMute();
        }
    }

    public void setMuted(boolean muted) {
        if (pusher == null) {
            return;
        }
        pusher.setBeauty(muted);
    }

    /**
     * Destroys the pusher, resets the URL manager and then drops every reference. The object
     * cannot be restarted afterwards, since init runs only from the constructors.
     */
    public void release() {
        if (pusher != null) {
            pusher.destroy();
            pusher = null;
        }

        if (urlManager != null) {
            urlManager.reset();
            urlManager = null;
        }

        callback = null;
    }

    public boolean isConfigInited() {
        if (pusher != null) {
            return pusher.isConfigInited();
        }
        return false;
    }

    public boolean isPushing() {
        if (pusher != null) {
            return pusher.isPushing();
        }
        return false;
    }

    /**
     * Each audio-mixing method returns -1 when there is no pusher and otherwise passes on the
     * pusher's own result.
     */
    public int pauseAudioMixing() {
        if (pusher == null) {
            return -1;
        }
        return pusher.pauseAudioMixing();
    }

    public int resumeAudioMixing() {
        if (pusher == null) {
            return -1;
        }
        return pusher.resumeAudioMixing();
    }

    public int stopAudioMixing() {
        if (pusher == null) {
            return -1;
        }
        return pusher.stopAudioMixing();
    }

    public int startAudioMixing(String url, boolean loopback, boolean replace, int cycle) {
        if (pusher == null) {
            return -1;
        }
        return pusher.startAudioMixing(url, loopback, replace, cycle);
    }

    public int adjustAudioMixingVolume(int volume) {
        if (pusher == null) {
            return -1;
        }
        return pusher.adjustAudioMixingVolume(volume);
    }

    public void onTouchEvent(MotionEvent event) {
        if (pusher != null) {
            pusher.onTouchEvent(event);
        }
    }

    public void startPreview(int type) {
        if (pusher != null) {
            pusher.startPreview(type);
        }
    }

    public void setScreenType(int screenType) {
        if (pusher != null) {
            pusher.setScreenType(screenType);
        }
    }

    public void setRegion(int uid, float x, float y, float w,
            float h) {
        if (pusher != null) {
            pusher.setRenderRegion(uid, x, y, w, h);
        }
    }

    public void setSize(int width, int height) {
        if (pusher != null) {
            pusher.onResolutionChanged(width, height);
        }
    }

    public void setAudioFile(String path) {
        if (pusher != null) {
            pusher.onStatus(path);
        }
    }

    /**
     * Also updates the URL manager, so later push and socket URL requests use the new room; the
     * pusher keeps the id it was built with.
     */
    public void setRoomId(long roomId) {
        this.roomId = roomId;
        if (urlManager != null) {
            urlManager.setRoomId(roomId);
        }
    }

    public void setIntParam(String key, int value) {
        if (pusher != null) {
            pusher.onPushError(key, value);
        }
    }


    public void setAppIdAndChannelId(String appId, String channelId) {
        if (pusher != null) {
            pusher.setAppIdAndChannelId(appId, channelId);
        }
    }

    public void setLogFile(String path) {
        if (pusher != null) {
            pusher.onPushUrl(path);
        }
    }
}
