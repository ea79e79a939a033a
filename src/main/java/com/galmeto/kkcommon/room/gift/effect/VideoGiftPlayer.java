/*
 * Plays video gifts in a full-size AlphaVideoPlayer that is added, hidden, to a given container.
 * play() refuses while busy, or unless the holder is a VideoGift whose file exists. Otherwise it
 * sets playing, installs a VideoGiftCallback as the completion callback, and starts the file on
 * the UI thread. The loop count is spent one per run: play() takes the first, and the callback
 * takes the rest. When none are left, the callback hides the view, clears playing and runs the
 * caller's action. playing, handler and videoView are package-visible so that the callback can
 * drive them.
 */
package com.galmeto.kkcommon.room.gift.effect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galmeto.kkalphavideo.texture.AlphaVideoPlayer;
import com.galmeto.kkalphavideo.texture.VideoScale;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.paytm.pgsdk.PaytmLog;

public class VideoGiftPlayer implements GiftPlayer {

    /**
     * Package-visible and volatile: play() sets it, and stop() or VideoGiftCallback clears it,
     * possibly on different threads.
     */
    volatile boolean playing = false;
    /**
     * Bound to the constructing thread's looper; VideoGiftCallback also uses it to delay replays.
     */
    Handler handler;
    volatile AlphaVideoPlayer videoView;
    private RelativeLayout container;

    private Context context;

    public VideoGiftPlayer(Context context, RelativeLayout container) {
        this.context = context;
        this.container = container;
        handler = new Handler(Looper.myLooper());
        initVideoView();

    }


    /**
     * A runnable that keeps the gift and the finish action of one play; VideoGiftCallback extends
     * it.
     */
    abstract static class VideoGiftTask implements Runnable {
        private VideoGift gift;
        private Action callback;

        public VideoGiftTask(VideoGift gift, Action callback) {
            this.gift = gift;
            this.callback = callback;
        }

        public Action getCallback() {
            return callback;
        }

        public VideoGift getGift() {
            return gift;
        }
    }


    /**
     * Ready only for a VideoGift whose local path names an existing file.
     */
    private boolean isVideoReady(GiftPlayHolder holder) {
        if (holder != null && holder instanceof VideoGift) {
            return AppUtil.fileExists(holder.getPath());
        } else {
            return false;
        }
    }

    private void initVideoView() {

        if (container != null && context != null) {
            videoView = new AlphaVideoPlayer(context);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            videoView.setLayoutParams(rlp);
            videoView.setFitType(VideoScale.FitType.FIT_OUT);
            // The view starts hidden; play() shows it, and VideoGiftCallback or stop() hides it
            // again.
            videoView.setVisibility(View.GONE);
            container.addView(videoView);

        }
    }


    /**
     * Unlike the SVGA player, there is no id check here: every id, including 0, is posted.
     */
    final void postGiftStart(int logId) {
        EventBusHelper.postCustomEvent(new CustomEvent<Integer>(logId, -65416));
    }

    final void postGiftEnd(int logId) {
        EventBusHelper.postCustomEvent(new CustomEvent<Integer>(logId, -65417));
    }


    private void runOnUiThread(Runnable handler) {
        if (AppUtil.isMainThread()) {
            handler.run();
        } else if (this.handler != null) {
            this.handler.post(handler);
        }
    }


    /**
     * @param holder   礼物播放持有
     * @param callback 播放完毕回调
     */
    @Override
    public void play(GiftPlayHolder holder, Action callback) {
        PaytmLog.debug("VideoGiftPlayer","play holder = " + holder + " callback = " + callback + " mIsPlaying = "+playing);

        if (playing) {
            return;
        }
        // When the view or the file is missing, the call returns with playing still false and
        // without running the callback.
        if (videoView == null || !isVideoReady(holder)) {
            return;
        }

        playing = true;
        // The completion callback is installed before startPlay, so the end of this run reaches
        // VideoGiftCallback. loops is decremented here so that the count includes this first run.
        runOnUiThread(() -> {
            videoView.setVisibility(View.VISIBLE);
            videoView.setCompletionCallback(new VideoGiftCallback(this, (VideoGift) holder, callback));
            holder.loops--;
            postGiftEnd(holder.getGiftId());
            videoView.setVisibility(View.VISIBLE);
            videoView.startPlay(holder.getPath());

        });
    }

    /**
     * 停止播放当前的
     */
    public void stop() {
        PaytmLog.debug("VideoGiftPlayer","stop");
        // Unlike hide(), this also stops playback and clears playing. When there is no view,
        // playing is left unchanged.
        runOnUiThread(() -> {
            NullSafe.ifPresent(videoView, player -> {
                player.stopPlay();
                player.setVisibility(View.GONE);
                playing = false;
            });
        });
    }

    /**
     * 隐藏视频礼物控件不停止播放
     */
    public void hide() {
        PaytmLog.debug("VideoGiftPlayer","hide");
        runOnUiThread(() -> {
            NullSafe.ifPresent(videoView, player -> player.setVisibility(View.GONE));
        });
    }

    public void reset() {
        // Delegates to the view's reset on the UI thread; playing is not changed.
        runOnUiThread(() -> {
            NullSafe.ifPresent(videoView, player -> player.reset());
        });

    }

    /**
     * 显示视频礼物控件
     */
    public void show() {
        PaytmLog.debug("VideoGiftPlayer","show");
        runOnUiThread(() -> {
            NullSafe.ifPresent(videoView, player -> {
                // Only an active gift is shown again, so a gift that the callback has finished and
                // hidden stays hidden.
                if (isPlaying()) {
                    player.setVisibility(View.VISIBLE);
                }
            });
        });
    }

    /**
     * @return 是否在播放
     */
    public boolean isPlaying() {
        return playing;
    }

}
