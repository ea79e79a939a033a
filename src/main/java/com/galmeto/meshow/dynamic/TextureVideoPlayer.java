/*
 * Plays a single network video inside a FrameLayout, using either the ijk or the Android
 * KkIMediaPlayer and drawing through a ScalableTextureView. The video and a DynamicVideoFrame
 * controller sit on a black container. setDataSource only stores the url. start, prepare or the
 * *FromPosition methods create the player and texture view, and the video is actually opened once
 * the texture's surface becomes available. From then on, the player's prepared, info, completion
 * and error listeners move playState. Each transition is pushed to controller.setVideoSize and to
 * the optional StateCallback. release tears everything down and returns to STATE_IDLE so the cycle
 * can start again.
 */
package com.galmeto.meshow.dynamic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.kkcommon.util.NullSafe;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.kkijk.media.player.KkAndroidMediaPlayer;
import tv.danmaku.kkijk.media.player.KkIMediaPlayer;
import tv.danmaku.kkijk.media.player.KkIjkMediaPlayer;

public class TextureVideoPlayer extends FrameLayout implements VideoPlayer, TextureView.SurfaceTextureListener {

    private static final String TAG = TextureVideoPlayer.class.getSimpleName();

    // Playback states
    private static final int STATE_ERROR = -1;
    /**
     * STATE_IDLE is both the start state and the state release() returns to. Most entry points
     * only build a player from IDLE, ERROR or COMPLETED.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_BUFFERING_PLAYING = 5;
    private static final int STATE_BUFFERING_PAUSED = 6;
    private static final int STATE_COMPLETED = 7;

    // Screen modes
    private static final int SCREEN_NORMAL = 10;
    private static final int SCREEN_FULL = 11;

    // Player implementations
    private static final int PLAYER_TYPE_IJK = 111;
    private static final int PLAYER_TYPE_ANDROID = 222;

    // Info codes reported by the media player
    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    private static final int MEDIA_INFO_BUFFERING_START = 701;
    private static final int MEDIA_INFO_BUFFERING_END = 702;
    private static final int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;

    private Context context;
    private Map<String, String> headers;
    private String url;
    private KkIMediaPlayer mediaPlayer;
    private StateCallback callback;
    /**
     * Any value other than PLAYER_TYPE_ANDROID creates the ijk player. A change only takes effect
     * when createPlayer next runs with no player.
     */
    private int playerType = PLAYER_TYPE_IJK;
    private int playState = STATE_IDLE;
    private int screenMode = SCREEN_NORMAL;
    private boolean volumeOpen = false;
    private int rotation = 0;
    /**
     * Stays 0 unless a *FromPosition call gets a positive position. It is applied in onPrepared
     * and cleared again on completion, error and release.
     */
    private long seekPosition = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int bufferPercent;
    /**
     * Holds the first surface texture received and keeps it across detach and re-attach of the
     * TextureView; only release() drops it.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    private StatusListener statusListener = null;

    protected FrameLayout container;
    protected ScalableTextureView textureView;
    private DynamicVideoFrame controller;
    private Runnable fullScreenRunnable = null;
    /**
     * Reapplies the fit or crop sizing on every global layout of the texture view's tree.
     * release() removes it before dropping the view.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updateVideoLayout();
        }
    };


    public TextureVideoPlayer(Context context) {
        this(context, null);
    }

    public TextureVideoPlayer(Context context, AttributeSet attrs) {
        // initContainer makes the black container this view's only child; the texture view and the
        // controller are later added inside it.
        super(context, attrs);
        this.context = context;
        initContainer();
    }

    /**
     * Runs only from the first onSurfaceTextureAvailable, once the controller exists. With no
     * player or an empty url it does nothing. On IOException playState becomes ERROR.
     */
    private void openVideo() {
        if (mediaPlayer == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            mediaPlayer.setDataSource(context.getApplicationContext(), Uri.parse(url), headers);
            // The Surface wraps the kept SurfaceTexture and is released in release() after the
            // player.
            surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
            playState = STATE_PREPARING;
            // Announces STATE_PREPARING; the move to PREPARED happens later in preparedListener.
            controller.setVideoSize(screenMode, playState);

            NullSafe.ifPresent(callback, (target) -> callback.onStateChanged(playState));
            if (statusListener != null) {
                statusListener.onPreparing();
            }
            LogUtil.d(TAG, "STATE_PREPARING");
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.d(TAG, "打开播放器发生错误---" + e);
            playState = STATE_ERROR;
            controller.setVideoSize(screenMode, playState);
            NullSafe.ifPresent(callback, (target) -> callback.onStateChanged(playState));
        }
    }


    /**
     * Does nothing until a non-zero video size has arrived. Full-screen mode crops to fill, while
     * normal mode fits inside the view; both use the rotation last reported by the player.
     */
    private void updateVideoLayout() {
        if (videoWidth != 0 && videoHeight != 0) {
            if (textureView != null) {
                if (screenMode == SCREEN_FULL) {
                    textureView.cropVideoSize(videoWidth, videoHeight, rotation);
                } else {
                    textureView.fitVideoSize(videoWidth, videoHeight, rotation);
                }
            }
        }
    }

    private void attachTextureView() {
        // Removing first lets start be called again without adding the same view twice. Index 0
        // keeps the video beneath the controller, which is added on top.
        container.removeView(textureView);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(textureView, 0, params);
    }

    private void initContainer() {
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(container, params);
    }

    private void createPlayer() {
        // Builds the player only when none exists; after release() has nulled it, the next start
        // builds a new one with fresh listeners.
        if (mediaPlayer == null) {
            if (playerType != PLAYER_TYPE_ANDROID) {
                mediaPlayer = new KkIjkMediaPlayer();
            } else {
                mediaPlayer = new KkAndroidMediaPlayer();
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            // The player starts muted unless setVolumeOpen(true) was called. In that case
            // onPrepared restores the volume.
            if (!volumeOpen) {
                muteVolume();
            }
            mediaPlayer.setOnSeekCompleteListener(new KkIMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(KkIMediaPlayer kkIMediaPlayer) {
                    LogUtil.info(TAG, "getCurrentPosition ==> " + kkIMediaPlayer.getCurrentPosition());
                }
            });
        }
    }

    private void createTextureView() {
        if (textureView == null) {
            textureView = new ScalableTextureView(context);
            // Registering this object as the listener is what later triggers openVideo through
            // onSurfaceTextureAvailable.
            textureView.setSurfaceTextureListener(this);

            textureView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public boolean isReady() {
        // True only in STATE_IDLE, i.e. before the first start or after release().
        return playState == STATE_IDLE;
    }

    public boolean isCompleted() {
        return playState == STATE_COMPLETED;
    }

    public boolean isError() {
        return playState == STATE_ERROR;
    }

    @Override
    public boolean isFinished() {
        // True only in STATE_PAUSED, which pause() sets from preparing, prepared or playing.
        return playState == STATE_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    @Override
    public boolean isPaused() {
        // True only in STATE_BUFFERING_PAUSED, set when playback is paused during a buffering
        // stall.
        return playState == STATE_BUFFERING_PAUSED;
    }

    @Override
    public boolean isBuffering() {
        return playState == STATE_BUFFERING_PLAYING;
    }

    @Override
    public long getDuration() {
        // Returns 0 while no player exists, e.g. before start or after release().
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        return bufferPercent;
    }

    public int getCurrentState() {
        return playState;
    }

    /**
     * Only stores the values. They are read when openVideo runs on the first available surface
     * texture.
     */
    public void setDataSource(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    @Override
    public void start() {
        // Only prepares objects; no playback call is made here. Opening waits for the surface, and
        // playback begins in onPrepared.
        if (playState == STATE_IDLE || playState == STATE_ERROR || playState == STATE_COMPLETED) {
            createPlayer();
            createTextureView();
            attachTextureView();
        }
    }

    public void prepare() {
        if (playState == STATE_IDLE || playState == STATE_ERROR || playState == STATE_COMPLETED) {
            createPlayer();
            createTextureView();
            attachTextureView();
        }
    }

    /**
     * A position of 0 or less leaves any earlier seekPosition unchanged. With 5000, onPrepared
     * seeks to 5000 after starting.
     */
    public void prepareFromPosition(long position) {
        if (playState == STATE_IDLE || playState == STATE_ERROR || playState == STATE_COMPLETED) {
            if (position > 0) {
                seekPosition = position;
            }
            createPlayer();
            createTextureView();
            attachTextureView();
        }
    }

    @Override
    public void reset() {
        if (playState == STATE_PAUSED) {
            mediaPlayer.start();
            playState = STATE_PLAYING;
            controller.setVideoSize(screenMode, playState);
            if (statusListener != null) {
                statusListener.onPlaying();
            }
            LogUtil.d(TAG, "STATE_PLAYING");
        }
        if (playState == STATE_BUFFERING_PAUSED) {
            mediaPlayer.start();
            playState = STATE_BUFFERING_PLAYING;
            controller.setVideoSize(screenMode, playState);
            if (statusListener != null) {
                statusListener.onPlaying();
            }
            LogUtil.d(TAG, "STATE_BUFFERING_PLAYING");
        }
        NullSafe.ifPresent(callback, (target) -> callback.onStateChanged(playState));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a pending full-screen relayout so it cannot run after the view leaves the
        // window.
        if (fullScreenRunnable != null) {
            removeCallbacks(fullScreenRunnable);
            fullScreenRunnable = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        LogUtil.d(TAG, "onSurfaceTextureAvailable");
        // Only the first surface texture is kept and opens the video. Later ones, after
        // re-attaching, are replaced by the kept texture so the player's existing Surface keeps
        // drawing.
        if (this.surfaceTexture == null) {
            this.surfaceTexture = surfaceTexture;
            // A default controller is created when setController was never called. openVideo and
            // the player listeners call controller.setVideoSize without checking it for null.
            if (controller == null) {
                controller  = new DynamicVideoFrame(context);
            }
            openVideo();
        } else {
            try {
                textureView.setSurfaceTexture(this.surfaceTexture);
            } catch (Exception e) {
                LogUtil.error("TextureVideoPlayer", "Exception e:" + e.toString());
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtil.d(TAG, "onSurfaceTextureDestroyed");
        // Returning false while a texture is held tells TextureView not to release it, so it can
        // be reused on re-attach. After release() has nulled it, the texture is released normally.
        return this.surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        LogUtil.d(TAG, "onSurfaceTextureSizeChanged");
    }


    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void pause() {
        // Preparing, prepared and playing go to PAUSED. Because that first block has already moved
        // preparing and prepared to PAUSED, the second block only acts on STATE_BUFFERING_PLAYING.
        // The callback fires on every call.
        if (playState == STATE_PREPARING || playState == STATE_PREPARED || playState == STATE_PLAYING) {
            mediaPlayer.pause();
            playState = STATE_PAUSED;
            controller.setVideoSize(screenMode, playState);
            LogUtil.d(TAG, "STATE_PAUSED");
        }
        if (playState == STATE_PREPARING || playState == STATE_PREPARED || playState == STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();
            playState = STATE_BUFFERING_PAUSED;
            controller.setVideoSize(screenMode, playState);
            LogUtil.d(TAG, "STATE_BUFFERING_PAUSED");
        }
        NullSafe.ifPresent(callback, (target) -> callback.onStateChanged(playState));
    }

    @Override
    public void release() {
        // The player is released before the Surface and SurfaceTexture it draws into. The
        // controller is released but stays attached and referenced. Ending in STATE_IDLE lets
        // start rebuild everything.
        LogUtil.d(TAG, "release");
        if (statusListener != null) {
            statusListener.onRelease();
        }
        seekPosition = 0;

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (textureView != null) {
            textureView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        container.removeView(textureView);
        if (textureView != null) {
            textureView = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (controller != null) {
            controller.release();
        }
        playState = STATE_IDLE;
    }

    @Override
    public void seekTo(long pos) {
        // Seeks are ignored while no player exists; use the *FromPosition methods to seek before
        // preparing.
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    public void setCallback(StateCallback callback) {
        this.callback = callback;
    }

    public void setController(DynamicVideoFrame controller) {
        // The parent is cast to FrameLayout to detach it from its old player. The previous
        // controller is released and replaced, and the new one is added last so it sits above the
        // video.
        if (controller.getParent() != null) {
            FrameLayout playerContainer = (FrameLayout) controller.getParent();
            playerContainer.removeView(controller);
        }
        if (this.controller != null) {
            this.controller.release();
        }
        container.removeView(this.controller);
        this.controller = controller;
        this.controller.setDynamicVideoPlayer(this);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(this.controller, params);
    }

    public void setPlayerFullScreen(boolean fullScreen) {
        if (fullScreen) {
            screenMode = SCREEN_FULL;
        } else {
            screenMode = SCREEN_NORMAL;
        }
        // The same runnable is reused, and the relayout runs 100 ms later so it applies the new
        // mode after the resize has happened.
        if (fullScreenRunnable == null) {
            fullScreenRunnable = new Runnable() {
                @Override
                public void run() {
                    updateVideoLayout();
                }
            };
        }
        postDelayed(fullScreenRunnable, 100);
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setVideoPlayerStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    public void setVolumeOpen(boolean volumeOpen) {
        this.volumeOpen = volumeOpen;
    }

    public void restoreVolume() {
        if (mediaPlayer != null) {
            // Both channels are set to the current music stream volume value read from
            // AudioManager. The call does nothing without a player.
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setVolume(am.getStreamVolume(AudioManager.STREAM_MUSIC),
                    am.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    public void muteVolume() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0f, 0f);
        }
    }

    /**
     * Returns screenMode, i.e. SCREEN_NORMAL (10) or SCREEN_FULL (11), not playState.
     */
    public int getPlayerState() {
        return screenMode;
    }

    public String getUrl() {
        return url;
    }

    public void resumeFromPosition(long position) {
        // Behaves exactly like prepareFromPosition: it saves a positive position and builds the
        // player, view and texture attachment from IDLE, ERROR or COMPLETED.
        if (playState == STATE_IDLE || playState == STATE_ERROR || playState == STATE_COMPLETED) {
            if (position > 0) {
                seekPosition = position;
            }
            createPlayer();
            createTextureView();
            attachTextureView();
        }
    }

    private KkIMediaPlayer.OnPreparedListener preparedListener = new KkIMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(KkIMediaPlayer mp) {
            // The player is always started first. If pause() ran while preparing, the state is
            // already PAUSED or BUFFERING_PAUSED, so it is paused again at once and that state
            // kept. Otherwise the saved seek and volume are applied and the state becomes
            // PREPARED, then PLAYING once rendering starts.
            mp.start();
            if (playState != STATE_PAUSED && playState != STATE_BUFFERING_PAUSED) {
                if (seekPosition > 0) {
                    mp.seekTo(seekPosition);
                }
                if (volumeOpen) {
                    restoreVolume();
                }
                playState = STATE_PREPARED;
                controller.setVideoSize(screenMode, playState);
                NullSafe.ifPresent(callback, (target) -> callback.onStateChanged(playState));
            } else {
                mp.pause();
                controller.setVideoSize(screenMode, playState);
                NullSafe.ifPresent(callback, (target) -> callback.onStateChanged(playState));
            }
        }
    };

    private KkIMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new KkIMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(KkIMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            // Zero sizes are ignored, keeping the last known size for layout.
            if (width != 0 && height != 0) {
                videoWidth = width;
                videoHeight = height;
                updateVideoLayout();
            }
        }
    };

    private KkIMediaPlayer.OnCompletionListener completionListener = new KkIMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(KkIMediaPlayer mp) {
            // Clearing seekPosition means a restart after completion begins at 0 unless a new
            // position is given.
            playState = STATE_COMPLETED;
            controller.setVideoSize(screenMode, playState);
            NullSafe.ifPresent(callback, (target) -> callback.onStateChanged(playState));
            if (statusListener != null) {
                statusListener.onCompletion(mp);
            }
            seekPosition = 0;
            LogUtil.d(TAG, "onCompletion ——> STATE_COMPLETED");
        }
    };

    private KkIMediaPlayer.OnErrorListener errorListener = new KkIMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(KkIMediaPlayer mp, int what, int extra) {
            // Errors drop any saved seek; start can rebuild from STATE_ERROR.
            playState = STATE_ERROR;
            seekPosition = 0;
            controller.setVideoSize(screenMode, playState);
            NullSafe.ifPresent(callback, (target) -> callback.onStateChanged(playState));
            LogUtil.d(TAG, "onError ——> STATE_ERROR ———— what：" + what);
            return true;
        }
    };

    private KkIMediaPlayer.OnInfoListener infoListener = new KkIMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(KkIMediaPlayer mp, int what, int extra) {
            switch (what) {
                case MEDIA_INFO_BUFFERING_START:
                    // A stall keeps the paused-or-playing distinction: paused states become
                    // BUFFERING_PAUSED and any other state becomes BUFFERING_PLAYING.
                    if (playState != STATE_PAUSED && playState != STATE_BUFFERING_PAUSED) {
                        playState = STATE_BUFFERING_PLAYING;
                        LogUtil.d(TAG, "onInfo ——> MEDIA_INFO_BUFFERING_START：STATE_BUFFERING_PLAYING");
                    } else {
                        playState = STATE_BUFFERING_PAUSED;
                        LogUtil.d(TAG, "onInfo ——> MEDIA_INFO_BUFFERING_START：STATE_BUFFERING_PAUSED");
                    }
                    controller.setVideoSize(screenMode, playState);
                    NullSafe.ifPresent(callback, (target) -> callback.onStateChanged(playState));
                    break;
                case MEDIA_INFO_BUFFERING_END:
                    // Buffering end undoes the stall: BUFFERING_PLAYING goes to PLAYING,
                    // BUFFERING_PAUSED to PAUSED, and other states stay unchanged.
                    if (playState == STATE_BUFFERING_PLAYING) {
                        playState = STATE_PLAYING;
                        controller.setVideoSize(screenMode, playState);
                        NullSafe.ifPresent(callback, (target) -> callback.onStateChanged(playState));
                        if (statusListener != null) {
                            statusListener.onPlaying();
                        }
                        LogUtil.d(TAG, "onInfo ——> MEDIA_INFO_BUFFERING_END： STATE_PLAYING");
                    }
                    if (playState == STATE_BUFFERING_PAUSED) {
                        playState = STATE_PAUSED;
                        controller.setVideoSize(screenMode, playState);
                        NullSafe.ifPresent(callback, (target) -> callback.onStateChanged(playState));
                        LogUtil.d(TAG, "onInfo ——> MEDIA_INFO_BUFFERING_END： STATE_PAUSED");
                    }
                    break;
                case MEDIA_INFO_VIDEO_RENDERING_START:
                    // The first rendered frame moves the state to PLAYING from whatever it was,
                    // which is how PREPARED becomes PLAYING.
                    playState = STATE_PLAYING;
                    controller.setVideoSize(screenMode, playState);
                    NullSafe.ifPresent(callback, (target) -> callback.onStateChanged(playState));
                    if (statusListener != null) {
                        statusListener.onPlaying();
                    }
                    LogUtil.d(TAG, "onInfo ——> MEDIA_INFO_VIDEO_RENDERING_START：STATE_PLAYING");
                    break;
                case MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    if (textureView != null) {
                        LogUtil.d(TAG, "onInfo ——> MEDIA_INFO_VIDEO_ROTATION_CHANGED： rotate = " + rotation);
                        // The log prints the previous rotation because it runs before the
                        // assignment. The new value is only used at the next updateVideoLayout.
                        rotation = extra;
                    }
                    break;
            }
            // Every info code, handled or not, is reported back to the player as consumed.
            return true;
        }
    };

    private KkIMediaPlayer.OnBufferingUpdateListener bufferingListener = new KkIMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(KkIMediaPlayer mp, int percent) {
            // Stores the player's latest buffered percentage, which getBufferPercentage returns.
            bufferPercent = percent;
        }
    };

    /**
     * onPreparing comes from openVideo; onPlaying from reset, buffering end and rendering start;
     * onRelease from release; onCompletion at the end of playback.
     */
    public interface StatusListener {
        void onPreparing();

        void onPlaying();

        void onRelease();

        void onCompletion(KkIMediaPlayer mp);
    }

    /**
     * Receives the raw playState value after each transition; it is set through setCallback and
     * may stay null.
     */
    public interface StateCallback {
        void onStateChanged(int state);
    }
}
