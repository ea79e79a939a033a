/*
 * Plays one stream path at a time into a TextureView that it adds to itself, and reports player
 * events to a single PlayerCallback. setVideoPath stores the path, and openVideo builds a fresh
 * player, wires its listeners and prepares it asynchronously; the prepared listener then starts
 * playback if targetState still asks for it. currentState tracks what the player has reached and
 * targetState tracks what callers asked for, so a start or pause issued during preparation takes
 * effect later. The Surface comes from the texture listener and is attached whenever both it and a
 * player exist, in either order.
 */
package com.galmeto.kkcommon.ijkplayer.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.galmeto.kkcommon.surface.ConnectionManager;
import com.galmeto.kkcommon.util.Logger;

import tv.danmaku.kkijk.media.player.KkIMediaPlayer;
import tv.danmaku.kkijk.media.player.KkIjkMediaPlayer;

/**
 * The room's video: plays a stream URL into a texture view and tells its callback when the player
 * is prepared, buffers, shows its first frame (the stream is got) and fails.
 */
public class IjkVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final String TAG = "IjkVideoView";

    /**
     * Values for currentState and targetState; isInPlaybackState accepts only PREPARED, PLAYING
     * and PAUSED.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;

    /** What the room hears of its player. */
    public interface PlayerCallback {
        void onBufferingUpdate(int percent);

        void onPrepared();

        /** The first frame of the stream shows. */
        void onStreamGot();

        void onPlayError();
    }

    /** The room's listener of its stream. */
    public interface StreamStateListener extends PlayerCallback {
    }

    private TextureView textureView;
    private Surface surface;
    private KkIMediaPlayer mediaPlayer;
    private PlayerCallback playerCallback;
    private String path;
    /**
     * currentState is what the player has reached; targetState is what callers last asked for, and
     * the prepared listener reads it to decide whether to start.
     */
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    /**
     * The room type last given to bindRoom, kept only so getSurfaceType can return it.
     */
    private ConnectionManager surfaceType;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The texture view is added at construction, so its surface can be ready before any path
        // is set.
        initRender();
    }

    /** Puts a texture view to render into, where there is none. */
    public void initRender() {
        // This guard stops a second call from stacking another texture view; after resetView the
        // field is null and a new view is added.
        if (textureView != null) {
            return;
        }
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setPlayerCallback(PlayerCallback callback) {
        playerCallback = callback;
    }

    public void releaseCallbacks() {
        playerCallback = null;
    }

    /** Lays the video out by the room's type, and plays it when play is set. */
    public void bindRoom(ConnectionManager type, boolean play) {
        surfaceType = type;
        if (textureView != null && type != null) {
            LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
            // Example: a vertical room with ASPECT_FIT pins the video to the top centre; a
            // horizontal room or any other aspect centres it.
            lp.gravity = type.isVertical() && type.getAspect() == ConnectionManager.ASPECT_FIT
                    ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
            textureView.setLayoutParams(lp);
        }
        if (play) {
            start();
        }
    }

    public ConnectionManager getSurfaceType() {
        return surfaceType;
    }

    public void setVideoPath(String path) {
        this.path = path;
        openVideo();
    }

    private void openVideo() {
        if (path == null) {
            return;
        }
        // Any earlier player is dropped first; targetState survives here, though a successful open
        // sets it to playing below.
        release(false);
        KkIMediaPlayer player = new KkIjkMediaPlayer();
        // The field is set before the listeners are attached, so each listener's mp != mediaPlayer
        // check treats this player as current and any replaced one as stale.
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            if (mp != mediaPlayer) {
                return;
            }
            currentState = STATE_PREPARED;
            if (playerCallback != null) {
                playerCallback.onPrepared();
            }
            // A start called while preparing only recorded targetState; it is carried out here
            // once the player is ready.
            if (targetState == STATE_PLAYING) {
                start();
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (mp == mediaPlayer && what == KkIMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && playerCallback != null) {
                playerCallback.onStreamGot();
            }
            // Every info event is reported as handled, whichever player sent it.
            return true;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (mp == mediaPlayer && playerCallback != null) {
                playerCallback.onBufferingUpdate(percent);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            // The error is logged before the stale check, so errors from replaced players still
            // appear in the log.
            Logger.logWarning(TAG, "play error " + what + "/" + extra);
            if (mp != mediaPlayer) {
                return true;
            }
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (playerCallback != null) {
                playerCallback.onPlayError();
            }
            return true;
        });
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
            // If the texture is not available yet, the surface is attached later in
            // onSurfaceTextureAvailable.
            if (surface != null) {
                player.setSurface(surface);
            }
            player.setDataSource(path);
            player.prepareAsync();
            // Both states are set only after prepareAsync returns, and targetState becomes
            // playing, so a newly set path plays once prepared even without a call to start; a
            // throw from any step above leaves both states at error instead.
            currentState = STATE_PREPARING;
            targetState = STATE_PLAYING;
        } catch (Exception e) {
            Logger.logException(TAG, "openVideo " + path, e);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (playerCallback != null) {
                playerCallback.onPlayError();
            }
        }
    }

    /**
     * False when there is no player or while it is idle, preparing or failed; start and pause
     * touch the player only when this holds.
     */
    public boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        // This is recorded even when the player is not ready, so the prepared listener starts it
        // later.
        targetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        // Recorded even when nothing was playing, so a player still preparing will not auto-start
        // when it becomes ready.
        targetState = STATE_PAUSED;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /** Stops the player and drops it, keeping the path. */
    public void suspend() {
        // The path survives, so resume can reopen it, and on success the reopened player plays
        // once prepared.
        release(false);
    }

    /** Opens the player again at the path that suspend kept. */
    public void resume() {
        openVideo();
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            try {
                // stop can throw IllegalStateException when the player is in the wrong state; it
                // is logged so that the release below still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Logger.logException(TAG, "stopPlayback", e);
            }
        }
        release(true);
    }

    /** Releases the player; clearTargetState also forgets that it should play. */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            KkIMediaPlayer player = mediaPlayer;
            // The field is cleared before reset and release, so any listener fired during them
            // sees a stale player and returns early.
            mediaPlayer = null;
            player.reset();
            player.release();
        }
        currentState = STATE_IDLE;
        if (clearTargetState) {
            targetState = STATE_IDLE;
        }
    }

    /** Drops the texture view, so the next stream starts on a clean one. */
    public void resetView() {
        // Nothing is added back here; initRender must be called again before a later stream can
        // render.
        if (textureView != null) {
            removeView(textureView);
            textureView = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    public void setSurfaceVisible(boolean visible) {
        if (textureView != null) {
            textureView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Releases everything; the view plays nothing after this. */
    public void destroy() {
        // Callbacks are dropped first so nothing is reported during teardown; path is cleared
        // last, so a later resume finds no path and does nothing.
        releaseCallbacks();
        release(true);
        resetView();
        path = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A player created earlier receives the surface now; a player created later receives it in
        // openVideo.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture; before that, the player
        // is detached and the wrapping Surface is released so nothing renders into it.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
