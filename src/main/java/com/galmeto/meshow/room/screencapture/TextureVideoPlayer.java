/*
 * Plays a MediaPlayer onto a Surface wrapped around this view's SurfaceTexture. playWhenReady
 * keeps the wish to play, and open runs on whichever comes last: startPlayback or the arrival of
 * the surface. setVideoPath has to come before playback starts, because open reads the path and
 * headers. Losing the surface releases the player but keeps the wish to play, so a returning
 * surface starts the clip again from the beginning.
 */
package com.galmeto.meshow.room.screencapture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.galmeto.kkcommon.util.Logger;

import java.util.Map;

/**
 * Plays the clip that the room's screen recorder made, in the capture popup's preview: a path (or
 * address) is set, playback starts once the view's surface is there, and with auto replay on the
 * clip starts over at its end. Unlike the moments' player it has no controller.
 */
public class TextureVideoPlayer extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "TextureVideoPlayer";

    private MediaPlayer player;
    private Surface surface;
    private String path;
    private Map<String, String> headers;
    private boolean autoReplay;
    private boolean playWhenReady;

    public TextureVideoPlayer(Context context) {
        this(context, null);
    }

    public TextureVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path, Map<String, String> headers) {
        this.path = path;
        this.headers = headers;
    }

    public void setAutoReplay(boolean autoReplay) {
        this.autoReplay = autoReplay;
        // A clip that is already playing takes the new setting at once; otherwise open applies it
        // later.
        if (player != null) {
            player.setLooping(autoReplay);
        }
    }

    public void startPlayback() {
        playWhenReady = true;
        if (surface != null) {
            open();
        }
    }

    public void stopPlayback() {
        playWhenReady = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void open() {
        stopPlayback();
        // stopPlayback clears the flag while it drops any earlier player, so the flag is set again
        // here.
        playWhenReady = true;
        try {
            player = new MediaPlayer();
            player.setDataSource(getContext(), Uri.parse(path), headers);
            player.setSurface(surface);
            player.setLooping(autoReplay);
            // Playback starts only once the asynchronous preparation finishes, so the calling
            // thread is not held while the source loads.
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (Exception e) {
            Logger.logDebug(TAG, "open " + path + " failed: " + e);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (playWhenReady) {
            open();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // stopPlayback clears the wish to play, so it is saved here and restored for the next
        // surface.
        boolean resume = playWhenReady;
        stopPlayback();
        playWhenReady = resume;
        if (surface != null) {
            surface.release();
        }
        surface = null;
        // Returning true lets TextureView release the texture, since the Surface built on it has
        // already been released.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
