/*
 * Singleton that drives a live room's video playback. setupRoom binds the room's IjkVideoView and
 * registers for app messages. switchRoom, prepareRoom and onRoomChanged clear the cached URLs and
 * ask RoomUrlManager for a preview stream URL and a socket URL, while onResult2 receives messages
 * that pause or start playback or carry a stream URL. Both the preview response and a URL message
 * end in setVideoSource, which schedules the URL and posts a VideoPathTask to the handler. Fields
 * such as videoUrl, offlineMode, stoppedByOtherRoom and playType are shared by these asynchronous
 * paths and decide which source is used.
 */
package com.galmeto.kkcommon.video;

import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galmeto.kkcommon.RoomTypeUtil;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.surface.ConnectionManager;
import com.galmeto.kkcommon.ijkplayer.services.MediaPlayerService;
import com.galmeto.kkcommon.ijkplayer.widget.media.IjkVideoView;
import com.galmeto.kkcommon.okhttp.bean.RoomSocketRes;
import com.galmeto.kkcommon.okhttp.bean.RoomStreamRes;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.parser2.RedirectParser;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.UrlUtil;

import java.util.Map;

import tv.danmaku.kkijk.media.player.KkIjkMediaPlayer;

public class VideoManager implements Callback2<ResponseParser> {

    private static final String TAG = "f";

    /**
     * Stream URL from the preview request, picked by streamLevel; cleared together with videoUrl
     * whenever the room changes.
     */
    protected String previewUrl;
    /**
     * The URL last passed to setVideoSource or taken from a URL message. While it is non-empty, a
     * preview response does not replace it, and onUrlMessage overwrites it only on a redirect.
     */
    String videoUrl;
    /**
     * When non-empty, urls[urlIndex] is the base that onUrlMessage passes to UrlUtil.resolveUrl
     * together with the message URL.
     */
    private String[] urls;
    private int urlIndex = 0;

    /**
     * The no-argument constructor binds the handler to the looper of the thread that first calls
     * getInstance. refreshPlayer, resetPlayer, releaseAsync and every VideoPathTask run their view
     * work on that thread.
     */
    private Handler handler = new Handler();
    IjkVideoView videoView;

    /**
     * Serializes onUrlMessage, so two URL messages cannot interleave their reads and writes of
     * videoUrl and hasRedirect.
     */
    Object messageLock = new Object();

    /**
     * Key from CallbackManager.registerWithTag; while it is non-null this instance receives
     * onResult2. setupRoom registers only when it is null, and reset unregisters it and clears it.
     */
    String connectionKey;

    /**
     * Set by hangup only when the view was playing, so resumeFromHangup resumes only a view that
     * hangup suspended.
     */
    boolean hangedUp;
    /**
     * Set when message type -65503 pauses playback; read through isCallInterrupted.
     */
    private boolean callInterrupted;
    private boolean hasRedirect;

    /**
     * A value of 10 selects the level10 URL in applyLevelUrl and any other value selects level7;
     * it is also passed to RoomStreamRes.getUrl.
     */
    private int streamLevel;
    /**
     * While true, URL messages, preview responses and VideoPathTask change nothing; every room
     * entry point except switchRoom and onActorChanged clears it.
     */
    boolean offlineMode = false;

    /**
     * Set by setupRoom. onUrlMessage ignores URL messages for 0 and for the listed types; the
     * value 2 sets the last argument of resolveUrl to true.
     */
    private int playType = 2;

    /**
     * reset sets it to 0 and resetState to -1; setupRoom compares it with the requested room to
     * decide whether to tear everything down.
     */
    public long roomId = 0L;
    /**
     * Set when the socket response names a room other than the one requested; preview responses
     * are then dropped until switchRoom or prepareRoom clears it.
     */
    private boolean stoppedByOtherRoom;
    private int roomSource;

    ConnectionManager roomInfo;
    /**
     * Held by VideoPathTask while it hands a path to the view.
     */
    Object playerLock = new Object();

    /**
     * Room-screen callbacks: setupRoom fires onRelease before tearing down for a new room, and
     * requestSocketUrl fires the other four.
     */
    public interface VideoListener{
        void onSwitch();


        void onRoomRedirect(long roomId, int roomSource, int streamType);


        void onSocketUrl(String socketUrl);


        void onError(long code);

        void onRelease();
    }

    /**
     * Nulled by releaseView and by reset, so no callbacks fire after a release.
     */
    VideoListener listener;

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    /**
     * Reuses the stored view, source and level; a roomId different from the stored one makes
     * setupRoom call reset first.
     */
    public void startRoom(long roomId, int playType) {
        offlineMode = false;
        setupRoom(videoView, roomSource, streamLevel, roomId, playType);
    }

    /**
     * Posts reloadVideo instead of calling it, so the view is stopped on the handler's thread
     * whichever thread calls this.
     */
    public void resetPlayer(){
        if (videoView != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reloadVideo();
                }
            });
        }
    }

    public void pausePlay() {
        if (videoView != null) {
            videoView.pause();
        } else {
            // With no bound view, the global player from MediaPlayerService is paused instead.
            MediaPlayerService.getPlayer().pause();
        }
    }

    public void releaseView() {
        listener = null;
        if (videoView != null) {
            videoView.releaseCallbacks();
        }
    }

    /**
     * resetState runs last, so roomId ends as -1 rather than the 0 that reset leaves, and a later
     * setupRoom for any room id of 0 or above tears down again.
     */
    public void release() {
        releaseView();
        reset();
        resetState();
    }

    /** The same as {@link #release()}. */
    public void releaseAll() {
        release();
    }

    /**
     * Runs on the handler thread. Unlike release, it keeps connectionKey registered and does
     * not end native profiling.
     */
    public void releaseAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                releaseView();
                resetState();
                if (videoView != null) {
                    // Destroying and nulling the view makes later start and pause calls go to
                    // MediaPlayerService's player.
                    videoView.destroy();
                    videoView = null;
                }
                offlineMode = false;
            }
        });
    }

    /**
     * Synchronized on the instance, like hangup and resumeFromHangup.
     */
    public synchronized void reset() {
        roomId = 0L;
        playType = 0;
        videoUrl = null;
        previewUrl = null;
        offlineMode = false;
        if (connectionKey != null) {
            // Unregistering stops further onResult2 deliveries for the old room.
            CallbackManager.getInstance().unregister(connectionKey);
            connectionKey = null;
        }
        listener = null;
        // With a view, it is stopped, released and destroyed; without one, only the service's
        // player reference is cleared.
        if (videoView != null) {
            reloadVideo();
            videoView.destroy();
            videoView = null;
        } else {
            MediaPlayerService.setPlayer(null);
        }
        // Ends the native profiling that loadLibraries begins.
        KkIjkMediaPlayer.native_profileEnd();
    }

    public void hideSurface() {
        if (videoView != null) {
            videoView.setSurfaceVisible(false);
        }
    }


    public void showSurface() {
        if (videoView != null) {
            videoView.setSurfaceVisible(true);
        }
    }

    public void startPlay() {
        if (videoView != null) {
            videoView.start();
        } else {
            MediaPlayerService.getPlayer().start();
        }
    }

    public void loadLibraries() {
        KkIjkMediaPlayer.loadLibrariesOnce(null);
        KkIjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }


    /**
     * Class initialization runs once, on the first getInstance call, which creates the single
     * instance.
     */
    private static class InstanceHolder {
        public static VideoManager INSTANCE = new VideoManager();
    }

    public static VideoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private VideoManager() {}

    private void resetState() {
        hangedUp = false;
        roomId = -1L;
    }

    /**
     * Example: with roomId 5 stored, setupRoom(view, s, l, 7, 2) fires onRelease, then reset
     * clears the listener, URLs and key and destroys the old view; afterwards playType 2 and the
     * view are stored and a new key is registered. This method never stores roomId itself, so
     * roomId stays at the 0 that reset set.
     */
    public void setupRoom(IjkVideoView pVideoView,int roomSource, int streamLevel, long roomId, int playType) {
        this.streamLevel = streamLevel;
        this.roomSource = roomSource;
        offlineMode = false;
        if (this.roomId != roomId) {
            if (listener != null)
                listener.onRelease();
            reset();
        }
        this.playType = playType;
        if (pVideoView != null)
            videoView = pVideoView;
        if (connectionKey == null)
            connectionKey = CallbackManager.getInstance().registerWithTag(this, "VideoLive");
    }

    public void onRoomChanged(boolean refreshOnly, long roomId, int roomSource) {
        // refreshOnly stops the view without changing the room or requesting a new URL.
        if (refreshOnly) {
            refreshPlayer();
        } else {
            this.roomId = roomId;
            videoUrl = null;
            previewUrl = null;
            onRoomIdSet(roomId);
            // refreshPlayer is posted, so its own clearing of the URLs runs after this method
            // returns.
            refreshPlayer();
            if (roomSource != 13)
                requestPreviewUrl(roomId, roomSource);
        }
    }

    /**
     * roomId moves to toRoomId, but the preview is requested for fromRoomId.
     */
    public void onActorChanged(long fromRoomId, long toRoomId, int roomSource) {
        Logger.logDebug(TAG,"========== onProgRoomActorChanged");
        this.roomId = toRoomId;
        videoUrl = null;
        previewUrl = null;
        refreshPlayer();
        if(roomSource != 13)
            requestPreviewUrl(fromRoomId, roomSource);
    }

    /**
     * The room is entered again while its socket is down: asks for the room's socket URL anew.
     */
    public void onRoomEnter(long userId, long roomId, int roomSource) {
        Logger.logDebug(TAG, "onRoomEnter userId = " + userId + " roomId = " + roomId);
        requestSocketUrl(roomId, roomId, roomSource);
    }

    public void onRoomIdSet(long roomId){

    }

    /**
     * stoppedByOtherRoom is cleared first so responses for the new room are not dropped.
     */
    public void switchRoom(long fromRoomId, long toRoomId, int roomSource) {
        stoppedByOtherRoom = false;
        videoUrl = null;
        previewUrl = null;
        this.roomId = toRoomId;
        refreshPlayer();
        // requestSocketUrl fires listener.onSwitch before its request goes out.
        requestSocketUrl(fromRoomId, toRoomId, roomSource);
        onRoomIdSet(toRoomId);
        // these room sources do not request a preview url
        if (roomSource != 13 && roomSource != 30 && roomSource != 14 && roomSource != 17 && roomSource != 23
                && roomSource != 24 && roomSource != 31 && roomSource != 33 && roomSource != 27) {
            requestPreviewUrl(toRoomId, roomSource);
        }
    }

    /**
     * Same requests as switchRoom without stopping the view or calling onRoomIdSet, and it also
     * leaves offline mode; the preview request is issued before the socket request.
     */
    public void prepareRoom(long fromRoomId, long toRoomId, int roomSource) {
        videoUrl = null;
        previewUrl = null;
        this.roomId = toRoomId;
        stoppedByOtherRoom = false;
        offlineMode = false;
        // these room sources do not request a preview url
        if (roomSource != 13 && roomSource != 30 && roomSource != 14 && roomSource != 17 && roomSource != 23
                && roomSource != 24 && roomSource != 31 && roomSource != 33 && roomSource != 27) {
            requestPreviewUrl(toRoomId, roomSource);
        }
        requestSocketUrl(fromRoomId, toRoomId, roomSource);
    }

    @Override
    public void onResult2(final ResponseParser response) {
        // Anything that is not a CallMessage is ignored, as are message types not listed below.
        if(response == null || !(response instanceof CallMessage)){
            return;
        }

        CallMessage message = (CallMessage) response;

        switch (message.getType()) {
            case -65514:
                // An idle phone resumes playback and a ringing one pauses it; an off-hook state
                // changes nothing.
                switch (message.getCallState()){
                    case TelephonyManager.CALL_STATE_IDLE:
                        Logger.logVerbose("hsw","CALL_STATE_IDLE");
                        startPlay();
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        Logger.logVerbose("hsw","CALL_STATE_RINGING");
                        pausePlay();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Logger.logVerbose("hsw","CALL_STATE_OFFHOOK");
                        break;
                }
                break;
            case -65512:
                startPlay();
                break;
            case -65513:
                pausePlay();
                break;
            case -65535:
                onUrlMessage(message);
                break;
            case -65503:
                pausePlay();
                callInterrupted = true;
                break;
        }
    }

    /**
     * Example: playType 2, videoUrl null, no redirect. The parser URL is taken, replaced by the
     * level7 or level10 URL if present, resolved against urls[urlIndex] if urls is non-empty, and
     * passed to setVideoSource. With videoUrl already set and no redirect, the message changes
     * nothing.
     */
    private void onUrlMessage(CallMessage message) {
        synchronized (messageLock) {
            if (offlineMode){
                return;
            }
            if(playType == 0
                    || RoomTypeUtil.isSpecialRoomType(playType)
                    || playType == 14
                    || playType == 17
                    || playType == 16
                    || playType == 23
                    || playType == 24
                    || playType == 31
                    || playType == 33
                    || playType == 27){
                return;
            }
            hasRedirect = message.isRedirect();

            if (videoUrl == null || hasRedirect) {
                final RedirectParser parser = (RedirectParser) message.getParser();
                videoUrl = parser.getUrl();
                Logger.logVerbose("hsw","VideoManager getUrl "+videoUrl);
                applyLevelUrl(parser.getLevelUrls());
                // All values are read from the parser before it is recycled.
                parser.recycle();
                if (!TextUtils.isEmpty(videoUrl)) {
                    if (urls != null && urls.length > 0) {
                        String url = UrlUtil.resolveUrl(urls[urlIndex], videoUrl, playType == 2);
                        if (!TextUtils.isEmpty(url))
                            videoUrl = url;
                    }
                    Logger.logVerbose(TAG,"==========1202 KKType.AppMessageType.TYPE_ROOM_URL = " + videoUrl);

                    // On a redirect the current stream is stopped (posted to the handler) before
                    // the new source is set.
                    if (hasRedirect)
                        resetPlayer();
                    setVideoSource(videoUrl);
                }
            }
        }
    }

    /**
     * An absent or empty level entry keeps the parser URL. Example: with {level7: a, level10: b},
     * streamLevel 10 gives b and streamLevel 5 gives a.
     */
    private void applyLevelUrl(Map<String,String> urls){
        if (urls == null || urls.size() <= 0) {
            return;
        }

        if (streamLevel != 10){
            if (!TextUtils.isEmpty(urls.get("level7"))){
                videoUrl = urls.get("level7");
            }
        }else {
            if (!TextUtils.isEmpty(urls.get("level10"))){
                videoUrl = urls.get("level10");
            }
        }
    }

    /**
     * Does the same steps as reloadVideo on the handler thread, then also clears both URLs.
     */
    public void refreshPlayer() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (videoView != null){
                    final int oldType = AppSettings.serverType;
                    videoView.stopPlayback();
                    videoView.release(true);
                    videoView.resetView();
                }
                videoUrl = null;
                previewUrl = null;
            }
        });
    }

    /**
     * roomId is only logged; the view is suspended, and hangedUp set, only if it is playing.
     */
    public synchronized void hangup(long roomId) {
        Logger.logVerbose("hsw", "=====> hangup roomid=" + roomId);
        if (isPlaying()) {
            hangedUp = true;
            stopVideoView();
        }
    }

    private void stopVideoView(){
        if (videoView != null) {
            videoView.suspend();
        }
    }

    public boolean isPlaying() {
        if (videoView == null) {
            return false;
        }

        return videoView.isPlaying();
    }

    public synchronized void resumeFromHangup() {
        Logger.logVerbose("hsw", "=====> resume hangup roomid=" + roomId);
        if (hangedUp) {
            hangedUp = false;
            if (videoView != null)
                videoView.resume();
        }
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public boolean isHangedUp() {
        return hangedUp;
    }

    public boolean isCallInterrupted(){
        return callInterrupted;
    }

    public void reloadVideo(){
        if (videoView == null)
            return;
        videoView.stopPlayback();
        videoView.release(true);
        videoView.resetView();
    }

    /**
     * The response is dropped when the socket named another room, in offline mode, or when it is
     * null.
     */
    public void requestPreviewUrl(long roomId, int roomSource) {
        Logger.logVerbose(TAG,"requestPreviewUrl roomid = " + roomId + " roomSource = "
                + roomSource + "room time node request preview " + System.currentTimeMillis() % 100000);
        RoomUrlManager.getInstance().getStreamUrl(roomId, roomSource, new ResponseCallback<RoomStreamRes>() {
            @Override
            public void onSuccess(RoomStreamRes roomStreamRes) {
                Logger.logDebug(TAG,"requestPreviewUrl onResult stopByOtherRoom = " + stoppedByOtherRoom +
                        " isOffLineMode = " + offlineMode  + " roomStreamRes = " + roomStreamRes);
                if (stoppedByOtherRoom)
                    return;
                if (offlineMode)
                    return;
                if (roomStreamRes == null){
                    return;
                }

                previewUrl = roomStreamRes.getUrl(streamLevel);
                Logger.logVerbose(TAG,"==========1202 PreviewUrl = " + previewUrl);

                // For type 2 or lower with redirect 1, the URL is expected from the socket: a set
                // videoUrl is kept, and otherwise the empty videoUrl is passed, so nothing is
                // scheduled. In the other case previewUrl is played only if no URL has arrived
                // yet.
                if (roomStreamRes.type <= 2 && roomStreamRes.redirect == 1) {
                    if (!TextUtils.isEmpty(videoUrl)) {
                        Logger.logVerbose(TAG,"======513 ip already got from socket");
                        return;
                    }
                    Logger.logVerbose(TAG,"======513 ip  redirect");
                    setVideoSource(videoUrl);
                } else {
                    if (!TextUtils.isEmpty(videoUrl)) {
                        return;
                    }
                    setVideoSource(previewUrl);
                    Logger.logVerbose(TAG,"======513 ip not redirect");
                }
            }

            @Override
            public void onError(long code, String msg) {
            }
        });
    }

    /**
     * Fires onSwitch first. On success, a room mismatch reported by AppUtil evicts the cached
     * socket, blocks later preview responses and asks the listener to redirect; otherwise a
     * non-empty ws URL goes to onSocketUrl.
     */
    public void requestSocketUrl(long fromRoomId, long toRoomId, int roomSource) {
        Logger.logVerbose("hsw","==========1202  request SocketUrl mListener==null->" + (listener == null));
        if (listener != null)
            listener.onSwitch();
        RoomUrlManager.getInstance().getWsUrl(toRoomId, new ResponseCallback<RoomSocketRes>() {

            @Override
            public void onSuccess(RoomSocketRes roomSocketRes) {
                if (roomSocketRes == null)
                    return;

                if (AppUtil.reportUnexpectedSocketRoom(toRoomId, roomSource, roomSocketRes.roomId, roomSocketRes.roomSource, roomSocketRes.toString())) {
                    RoomUrlManager.getInstance().removeInvalidSocket(toRoomId);
                    stoppedByOtherRoom = true;
                    if (listener != null)
                        listener.onRoomRedirect(roomSocketRes.roomId, roomSocketRes.roomSource, roomSocketRes.streamType);
                    return;
                }
                if(!TextUtils.isEmpty(roomSocketRes.ws)){
                    if (listener != null)
                        listener.onSocketUrl(roomSocketRes.ws);
                }
            }

            @Override
            public void onError(long code, String msg) {
                // The evicted cached socket is the one for the requested room (toRoomId).
                RoomUrlManager.getInstance().removeInvalidSocket(toRoomId);
                if (listener != null)
                    listener.onError(code);
            }
        });
    }


    /**
     * Differs from bindRoomAndPlay only in passing false to the view's bindRoom.
     */
    public void bindRoom(ConnectionManager roomInfo) {
        this.roomInfo = roomInfo;
        if (videoView != null)
            videoView.bindRoom(roomInfo, false);
    }

    public void bindRoomAndPlay(ConnectionManager roomInfo) {
        this.roomInfo = roomInfo;
        if (videoView != null)
            videoView.bindRoom(roomInfo, true);
    }

    /**
     * videoUrl is stored even when the path is empty, but only a non-empty path is scheduled. The
     * scheduled URL reaches the view through a VideoPathTask on the handler thread.
     */
    public void setVideoSource(String path) {
        Logger.logVerbose(TAG,"===setVideoSource = " + offlineMode + " === url = " + path);

        videoUrl = path;
        if (TextUtils.isEmpty(path))
            return;

        RoomUrlManager.getInstance().requestIpSchedule(path, scheduledUrl -> {
            Logger.logVerbose(TAG,"===setVideoSource =  scheduledUrl = " + scheduledUrl);
            handler.post(new VideoPathTask(this, scheduledUrl));
        });
    }

    public void setPlayerCallback(IjkVideoView.PlayerCallback callback) {
        if (videoView != null) {
            videoView.setPlayerCallback(callback);
        }
    }
}
