/*
 * Wraps an Android MediaPlayer that draws into a SurfaceHolder and keeps its own PlayerState next
 * to it. As the surface callback, it builds a fresh player when the surface appears, applies the
 * stored data source and starts asynchronous preparation; when the surface goes away, it stops the
 * player. MediaPlayer events become state changes and are forwarded to a MediaPlayerListener. A
 * caller stores a path with setDataSource before the surface exists, or calls play with a new
 * path, and then calls play again after onPrepared to start playback.
 */
package com.galmeto.meshow.util;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.galmeto.kkcommon.util.Logger;

import java.io.IOException;

public class VideoPlayer implements SurfaceHolder.Callback {

    private final String TAG = VideoPlayer.class.getSimpleName();

    private MediaPlayer mediaPlayer;
    MediaPlayerListener listener;
    private String dataSource;

    SurfaceHolder surfaceHolder;

    /**
     * Marks Completed, a state from which play() can start again and stop() does nothing.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (listener != null)
                listener.onCompletion();

            state = PlayerState.Completed;
        }
    };

    /**
     * The state changes only when a listener is set. With no listener, false is returned, and
     * MediaPlayer then calls the completion listener, which sets Completed.
     */
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (listener != null) {
                String msg = getErrorMessage(mp, what, extra);
                state = PlayerState.Error;
                // Stops the player after the error; the listener's result becomes MediaPlayer's
                // handled flag.
                mediaPlayer.stop();
                return listener.onError(msg);
            }
            return false;
        }
    };

    MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (listener != null) {
                // Only buffering start and end are forwarded; other info codes are reported as
                // unhandled.
                switch (what) {
                    case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        return listener.onBufferingStart();
                    case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        return listener.onBufferingEnd();
                }
            }
            return false;
        }
    };

    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            state = PlayerState.Prepared;
            if (listener != null) {
                listener.onPrepared();
            }
        }
    };

    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (listener != null) {
                // The sizes are read back from the player rather than taken from the callback's
                // arguments.
                listener.onVideoSizeChanged(mp.getVideoWidth(), mp.getVideoHeight());
            }
        }
    };

    /**
     * Starts as Idle and is then updated by the listeners above and the control methods below.
     */
    private PlayerState state = PlayerState.Idle;

    private String getErrorMessage(MediaPlayer mp, int what, int extra) {
        // The same text is given for every what/extra pair.
        return "发生什么事情了？";
    }

    /**
     * The state becomes Preparing only if prepareAsync did not throw, which it can, for example,
     * when no data source was set. On failure the state keeps its value and false is returned.
     * Prepared arrives later through preparedListener.
     */
    private boolean prepareMediaPlayer() {
        try {
            mediaPlayer.prepareAsync();// 准备播放，异步
            state = PlayerState.Preparing;
            Logger.logDebug(TAG, "prepare ok");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logDebug(TAG, "prepare failed");
            return false;
        }
        return true;
    }

    /**
     * Stops first, then frees the native player. Until initPlayer runs again, every method that
     * checks mediaPlayer returns false or 0.
     */
    public void release() {
        stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = PlayerState.End;
    }

    public int getDuration() {
        // Returns 0 in Error and Preparing without asking MediaPlayer, which has no valid duration
        // in those states.
        if (this.state == PlayerState.Error || this.state == PlayerState.Preparing)
            return 0;
        else if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public int getCurrentPosition() {
        // Uses the same guard as getDuration.
        if (this.state == PlayerState.Error || this.state == PlayerState.Preparing)
            return 0;
        else if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public PlayerState getState() {
        return state;
    }

    public boolean initPlayer() {
        // Needs the holder kept by surfaceCreated, so a call before the surface exists returns
        // false and leaves any old player in place.
        if (surfaceHolder == null) {
            return false;
        }
        if (mediaPlayer != null) {
            // The earlier player is freed before it is replaced, so only one native player is held
            // at a time.
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        state = PlayerState.Idle;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        }

        mediaPlayer.setDisplay(surfaceHolder);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        return true;
    }

    public boolean pause() {
        if (mediaPlayer == null) {
            return false;
        }
        // Pausing is allowed only from Playing, so a second call returns false.
        if (state != PlayerState.Playing) {
            return false;
        }
        try {
            mediaPlayer.pause();
            state = PlayerState.Paused;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void reset() {
        if (mediaPlayer != null) {
            // Returns MediaPlayer to its idle state so a new data source can be set; PlayerState
            // is not changed here.
            mediaPlayer.reset();
        }
    }

    public void setListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    public void applyDataSource(String dataSourcePath) {
        // Returns before storing anything when there is no player, so a path given now is lost;
        // setDataSource stores a path regardless.
        if (mediaPlayer == null)
            return;

        // An empty or null argument keeps the stored path, so applyDataSource(null) applies the
        // previous path again.
        if (dataSourcePath != null && dataSourcePath.length() > 0) {
            this.dataSource = dataSourcePath;
        }

        if (dataSource != null && dataSource.length() != 0) {
            // Failures are printed and swallowed, and they surface later when prepareAsync throws
            // in prepareMediaPlayer.
            try {
                mediaPlayer.setDataSource(this.dataSource);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setDataSource(String dataSourcePath) {
        // Only stores the path; it reaches the player on the next surfaceCreated or
        // applyDataSource call.
        this.dataSource = dataSourcePath;

    }

    public boolean play(String dataSource) {

        if (mediaPlayer == null) {
            return false;
        }

        // Example: with "a.mp4" stored, play("b.mp4") resets the player, sets b, starts preparing
        // and returns false. play with null, "" or "a.mp4" skips this branch and tries to start.
        if (!TextUtils.isEmpty(dataSource) && !dataSource.equals(this.dataSource)) {
            mediaPlayer.reset();
            state = PlayerState.Idle;
            applyDataSource(dataSource);
            prepareMediaPlayer();
            return false;
        }

        // Starting is allowed from Paused, Completed or Prepared. In other states, such as
        // Preparing, the method returns false, and the caller retries after onPrepared.
        if (state == PlayerState.Paused || state == PlayerState.Completed || state == PlayerState.Prepared) {
            try {
                mediaPlayer.start();
                state = PlayerState.Playing;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean stop() {
        if (mediaPlayer == null) {
            return false;
        }

        // Stopping is skipped while preparing and after completion, and both cases return false.
        if (state == PlayerState.Preparing)
            return false;

        if (state == PlayerState.Completed) {
            return false;
        }

        try {
            mediaPlayer.stop();// 停止
            state = PlayerState.Stop;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean seekTo(int msec) {
        // Only Error blocks seeking. In other states the call reaches MediaPlayer, whose
        // exceptions are caught and give false.
        if (state == PlayerState.Error) {
            return false;
        }

        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(msec);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // With no stored path nothing happens, and the holder is not kept either.
        if (!TextUtils.isEmpty(dataSource)) {
            this.surfaceHolder = holder;
            initPlayer();
            applyDataSource(dataSource);
            // initPlayer has just set Idle, so this branch starts preparation.
            if (state == PlayerState.Idle) {
                try {
                    prepareMediaPlayer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (state == PlayerState.Stop) {
                prepareMediaPlayer();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // The player is stopped in both branches, and it is also reset back to MediaPlayer's
            // idle state when it was not playing.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            } else {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        }
    }
}
