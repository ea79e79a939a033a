package com.galmeto.kkalphavideo.texture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.galmeto.kkcommon.util.Logger;

/**
 * Plays a gift video file in a texture view and runs the completion callback when it ends or
 * fails, so that whoever waits for the effect goes on. Stand-in for the alpha-channel renderer:
 * the video is drawn as it is, with no transparency and no fitting; the fit type is only kept.
 */
public class AlphaVideoPlayer extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "AlphaVideoPlayer";

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private Runnable completionCallback;
    private VideoScale.FitType fitType = VideoScale.FitType.FIT_IN;

    public AlphaVideoPlayer(Context context) {
        this(context, null);
    }

    public AlphaVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    public void setFitType(VideoScale.FitType fitType) {
        this.fitType = fitType;
    }

    public VideoScale.FitType getFitType() {
        return fitType;
    }

    /** Runs once each time a play ends, well or not. */
    public void setCompletionCallback(Runnable callback) {
        this.completionCallback = callback;
    }

    /** Plays the file from its start; a file that cannot play ends at once. */
    public void startPlay(String path) {
        releasePlayer();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnCompletionListener(mp -> onEnd(mp));
        player.setOnErrorListener((mp, what, extra) -> {
            Logger.logWarning(TAG, "play error " + what + "/" + extra + " " + path);
            onEnd(mp);
            return true;
        });
        try {
            if (surface != null) {
                player.setSurface(surface);
            }
            player.setDataSource(path);
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (Exception e) {
            Logger.logException(TAG, "startPlay " + path, e);
            onEnd(player);
        }
    }

    /** Stops the play without running the completion callback. */
    public void stopPlay() {
        releasePlayer();
    }

    /** Stops any play and forgets the completion callback. */
    public void reset() {
        releasePlayer();
        completionCallback = null;
    }

    private void onEnd(MediaPlayer player) {
        if (player != mediaPlayer) {
            return;
        }
        releasePlayer();
        post(() -> {
            if (completionCallback != null) {
                completionCallback.run();
            }
        });
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            try {
                player.release();
            } catch (Exception e) {
                Logger.logException(TAG, "release", e);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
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

    @Override
    protected void onDetachedFromWindow() {
        releasePlayer();
        super.onDetachedFromWindow();
    }
}
