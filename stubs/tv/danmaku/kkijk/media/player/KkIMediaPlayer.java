/*
 * Declares the player's setup, control and query calls, plus one-method listener interfaces whose
 * callbacks are handed the player itself.
 */
package tv.danmaku.kkijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the maker's ijkplayer fork (a media player: not rebuilt here): the player
 * interface that the app's video views use.
 */
public interface KkIMediaPlayer {

    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;

    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

    void setDataSource(String path) throws IOException;

    String getDataSource();

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder holder);

    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void pause() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void seekTo(long msec) throws IllegalStateException;

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    void reset();

    void release();

    void setVolume(float leftVolume, float rightVolume);

    void setAudioStreamType(int streamType);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setLooping(boolean looping);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    interface OnPreparedListener {
        void onPrepared(KkIMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(KkIMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(KkIMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(KkIMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(KkIMediaPlayer mp, int width, int height, int sar_num, int sar_den);
    }

    interface OnErrorListener {
        boolean onError(KkIMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(KkIMediaPlayer mp, int what, int extra);
    }
}
