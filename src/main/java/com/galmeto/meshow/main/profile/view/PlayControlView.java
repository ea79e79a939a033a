/*
 * A control strip for a moment: caption, like and comment counts, share and more buttons, and for
 * video a thin progress bar that swaps places with a seek row. bindPlayData wires in a
 * TextureVideoPlayer, and callers then report player states through onPlayStateChanged. The
 * prepared state starts a 50 ms Timer whose ticks post updateProgress to the UI thread, and
 * playing states arm a 3 s countdown that hides the seek row again. Clicks go to the
 * PlayControlCallback with the bound RoomInfo; stopPlayback and release cancel the timer, the
 * countdown and any pending share animation.
 */
package com.galmeto.meshow.main.profile.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.apng.AnimatedPngDrawable;
import com.galmeto.kkcommon.util.apng.AnimatedPngLoader;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PlayControlView extends LinearLayout {

    private final static String TAG = PlayControlView.class.getSimpleName();

    private Context context;

    private TextView contentView;
    private ImageView likeImage;
    private TextView likeCount;
    private TextView commentCount;

    private ImageView playImage;
    private SeekBar seekBar;
    private TextureVideoPlayer videoPlayer;
    private ProgressBar progressBar;
    private TextView startText;
    private TextView endText;
    private CountDownTimer hideSeekBarCountdown;
    private Timer progressTimer;
    private TimerTask progressTask;

    private View seekView;
    private View barView;
    private View likeView;
    private View commentView;
    private View shareView;
    private View moreView;

    private RoomInfo moment;
    /**
     * Holds the last value given to setSeekBarVisible; toggleSeekBar flips it.
     */
    private boolean seekBarVisible;

    /**
     * Created lazily by playShareAnim and cleared by stopShareAnim, so null means no delayed share
     * animation is pending.
     */
    private volatile Runnable shareAnimRunnable;

    ImageView shareImage;
    AnimatedPngDrawable shareAnimDrawable;
    private String shareAnimUrl = "assets://kktv/res/kk_moment_share_anim.png";

    private PlayControlCallback callback;

    public PlayControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Hiding the seek row also cancels the countdown. The progress timer is stopped separately,
     * then both bars return to zero.
     */
    private void resetState() {
        setSeekBarVisible(false);
        cancelHideCountdown();
        cancelProgressTimer();
        seekBar.setProgress(0);
        progressBar.setProgress(0);
    }

    private void startHideCountdown() {
        // Cancelling first makes repeated calls restart the full 3 s window on the one reused
        // CountDownTimer. Its tick interval equals the total, so only onFinish matters.
        cancelHideCountdown();
        if (hideSeekBarCountdown == null) {
            hideSeekBarCountdown = new CountDownTimer(3000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    setSeekBarVisible(false);
                }
            };
        }
        hideSeekBarCountdown.start();
    }

    private void updateProgress() {
        // Progress is a whole percent, so pos 1500 with total 6000 gives 25. When pos overruns
        // total, the end label shows pos so it is never earlier than the start label.
        long pos = videoPlayer.getCurrentPosition();
        long total = videoPlayer.getDuration();
        int progress = (int) (1f * pos / total * 100);
        progressBar.setProgress(progress);

        seekBar.setProgress(progress);
        startText.setText(formatTime(pos));
        if(pos > total) {
            endText.setText(formatTime(pos));
        } else {
            endText.setText(formatTime(total));
        }
    }

    /**
     * Both fields are nulled because a cancelled java.util.Timer cannot schedule again and a
     * TimerTask cannot be rescheduled. startProgressTimer relies on this to build fresh ones.
     */
    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    private void cancelHideCountdown() {
        // The instance is kept so startHideCountdown can start it again.
        if (hideSeekBarCountdown != null) {
            hideSeekBarCountdown.cancel();
        }
    }

    /**
     * Outside that range the result is 00:00. Hours appear only when non-zero and are not padded:
     * 3,725,000 ms gives 1:02:05, and 65,000 ms gives 01:05. A new Formatter is built for each
     * call and closed in finally.
     */
    public static String formatTime(long millis) {
        // only positive durations below one day are formatted
        if (millis <= 0 || millis >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        final String timeFormat = "%02d:%02d";
        final String timeHourFormat = "%d:%02d:%02d";
        long seconds = millis / 1000;
        seconds = seconds % 60;
        long minutes = (millis / 1000 / 60) % 60;
        long hours = millis / 1000 / 3600;
        try {
            if (hours > 0) {
                return mFormatter.format(timeHourFormat, hours, minutes, seconds).toString();
            } else {
                return mFormatter.format(timeFormat, minutes, seconds).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "00:00";
        } finally {
            mFormatter.close();
        }
    }

    private void initViews() {
        // Inflating with this as the parent attaches the layout, so every lookup below searches
        // this view.
        View root = inflate(context, R.layout.kk_view_moment_play_control, this);
        contentView = root.findViewById(R.id.kk_moment_play_content);
        barView = root.findViewById(R.id.kk_moment_bar_view);
        likeImage = root.findViewById(R.id.kk_moment_play_like_img);
        likeCount = root.findViewById(R.id.kk_moment_play_like_count);
        commentCount = root.findViewById(R.id.kk_moment_play_comment_count);
        playImage = root.findViewById(R.id.kk_play_control_play);
        // Playing or buffering pauses the player, while finished or paused calls reset on it. Any
        // other state, or no bound player, does nothing.
        playImage.setOnClickListener(v -> NullSafe.ifPresent(videoPlayer, player -> {
            if (player.isPlaying() || player.isBuffering()) {
                player.pause();
            } else if (player.isFinished() || player.isPaused()) {
                player.reset();
            }
        }));

        seekBar = root.findViewById(R.id.kk_play_control_seek);
        progressBar = root.findViewById(R.id.kk_play_control_progress);
        startText = root.findViewById(R.id.kk_play_control_start);
        endText = root.findViewById(R.id.kk_play_control_end);

        seekView = root.findViewById(R.id.kk_play_control_seek_view);
        likeView = root.findViewById(R.id.kk_moment_play_like_view);
        commentView = root.findViewById(R.id.kk_moment_play_comment_view);
        shareView = root.findViewById(R.id.kk_moment_play_share_view);
        shareImage = root.findViewById(R.id.kk_moment_play_share_img);
        moreView = root.findViewById(R.id.kk_moment_play_more_view);

        // Each button passes the currently bound moment, which is null before any bind. Clicks are
        // dropped while no callback is set.
        likeView.setOnClickListener(v -> NullSafe.ifPresent(callback, callback -> callback.onLikeClick(moment)));
        commentView.setOnClickListener(v -> NullSafe.ifPresent(callback, callback -> callback.onCommentClick(moment)));
        shareView.setOnClickListener(v -> NullSafe.ifPresent(callback, callback -> callback.onShareClick(moment)));
        moreView.setOnClickListener(v -> NullSafe.ifPresent(callback, callback -> callback.onMoreClick(moment)));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps the 0 to 100 seek position onto the duration: a 60,000 ms video at progress
                // 30 seeks to 18,000 ms. Only releasing the thumb seeks, not dragging it.
                NullSafe.ifPresent(videoPlayer, player -> {
                    long duration = player.getDuration();
                    final long seekTo = (long) (duration * seekBar.getProgress() / 100f);
                    player.seekTo(seekTo);
                });
            }
        });
    }

    /**
     * The seek row and the pair of bar view and thin progress bar are shown alternately. The
     * auto-hide countdown starts only when the player is neither finished nor paused, so the seek
     * row stays up while paused. The callback hears every call, even when nothing changed.
     */
    private void setSeekBarVisible(boolean visible) {
        if (seekView == null || barView == null || progressBar == null) {
            return;
        }
        seekView.setVisibility(visible ? VISIBLE : GONE);
        barView.setVisibility(visible ? GONE : VISIBLE);
        progressBar.setVisibility(visible ? GONE : VISIBLE);
        seekBarVisible = visible;
        if (visible) {
            NullSafe.ifPresent(videoPlayer, player -> {
                if (!player.isFinished() && !player.isPaused()) {
                    startHideCountdown();
                }
            });
        } else {
            cancelHideCountdown();
        }
        if (callback != null) {
            callback.onSeekBarVisibilityChanged(visible);
        }
    }

    public void playShareAnim() {
        if (shareAnimRunnable == null) {
            shareAnimRunnable = () -> {
                // Inside the lambda, this is the PlayControlView that is handed to the listener.
                // Until shareAnimDrawable is set the image is loaded from assets; after that the
                // stored drawable is reused and restarted.
                if (null == shareAnimDrawable) {
                    AnimatedPngLoader.getInstance().display(shareAnimUrl, shareImage, new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.NONE_SAFE).build(),
                            new AnimatedPngLoader.PlayConfig(1, true, false), new PlayControlListener(this));
                } else {
                    shareImage.setImageDrawable(shareAnimDrawable);
                    shareAnimDrawable.start();
                }
            };
        }
        // Removing before posting makes repeated calls restart the 1.5 s delay instead of queuing
        // several runs.
        removeCallbacks(shareAnimRunnable);
        postDelayed(shareAnimRunnable, 1500);
    }

    public void setCommentCount(long count) {
        if (commentCount != null) {
            // Zero shows the comment label string instead of a number.
            commentCount.setText(count == 0 ? context.getString(R.string.comment) : String.valueOf(count));
        }
    }

    public void updateLikeState(RoomInfo moment) {
        boolean followed = moment.followed;
        if (likeImage != null) {
            likeImage.setImageResource(followed
                    ? R.drawable.kk_moment_like_h_icon : R.drawable.kk_moment_like_n_icon);
        }
        // flag is used as the like count, and zero shows the zan label string.
        int likeNum = moment.flag;
        if (likeCount != null) {
            likeCount.setText(likeNum == 0 ? context.getString(R.string.zan) : String.valueOf(likeNum));
        }
    }

    public void stopPlayback() {
        stopShareAnim();
        cancelHideCountdown();
        cancelProgressTimer();
    }

    /**
     * 播放完成状态
     */
    public void showCompleted() {
        // Progress is set to 100 directly here rather than computed from the player position.
        cancelProgressTimer();
        cancelHideCountdown();
        seekBar.setProgress(100);
        progressBar.setProgress(100);
    }

    public void bindPlayData(RoomInfo moment, TextureVideoPlayer player) {
        // A null moment leaves the previous binding, player included, in place. The comment count
        // is the number of tags, so null tags show the comment label.
        if (moment == null) {
            return;
        }
        this.moment = moment;
        videoPlayer = player;
        contentView.setText(moment.description);
        progressBar.setVisibility(VISIBLE);
        updateLikeState(moment);
        List<ChatItem> comments = moment.tags;
        setCommentCount(comments == null ? 0 : comments.size());

        // resetState runs after binding, so the new item starts with the seek row hidden, no
        // timers and zero progress. The share animation then waits 1.5 s.
        resetState();
        playShareAnim();
    }

    public void startProgressTimer() {
        // The cancel nulls both fields, so the null checks below always create a new Timer and
        // TimerTask.
        cancelProgressTimer();
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's background thread, and post moves the view
                    // updates onto the UI thread. The first run is immediate, then one follows
                    // every 50 ms.
                    post(() -> updateProgress());
                }
            };
        }
        progressTimer.schedule(progressTask, 0, 50);
    }

    public void toggleSeekBar() {
        if (videoPlayer == null) {
            return;
        }

        // Idle, preparing, error and other states leave the seek row as it is.
        if (videoPlayer.isPlaying() || videoPlayer.isFinished() ||
                videoPlayer.isBuffering() || videoPlayer.isPaused()) {
            setSeekBarVisible(!seekBarVisible);
        }
    }

    /**
     * 停止转发闪动动画
     */
    public void stopShareAnim() {
        // Nulling the runnable makes the next playShareAnim build a new one. The drawable is only
        // stopped and is kept for reuse.
        if (shareAnimRunnable != null) {
            removeCallbacks(shareAnimRunnable);
            shareAnimRunnable = null;
        }
        if (null != shareAnimDrawable) {
            shareAnimDrawable.stop();
        }
    }

    public void resetProgress() {
        seekBar.setProgress(0);
        progressBar.setProgress(0);
    }

    public void setCallback(PlayControlCallback callback) {
        this.callback = callback;
    }

    /**
     * Image counterpart of bindPlayData: the progress bar is hidden, videoPlayer is neither set
     * nor cleared, and resetState is not called.
     */
    public void setNewImageData(RoomInfo newsBean) {
        if (newsBean == null) {
            return;
        }
        moment = newsBean;
        contentView.setText(newsBean.description);
        progressBar.setVisibility(GONE);
        updateLikeState(newsBean);
        List<ChatItem> comments = newsBean.tags;
        setCommentCount(comments == null ? 0 : comments.size());
        playShareAnim();
    }

    /**
     * After this, clicks no longer reach a callback.
     */
    public void release() {
        stopPlayback();
        callback = null;
        context = null;
    }

    /**
     * Codes as logged: 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 buffering while
     * playing, 6 buffering while paused, 7 completed, -1 error; unknown codes are ignored. Only
     * prepared starts the progress timer, pausing keeps it ticking, and completion and error
     * cancel it.
     */
    public void onPlayStateChanged(int playerState) {
        switch (playerState) {
            case 0:
                resetProgress();
                Logger.logVerbose(TAG, "idle");
                break;
            case 1:
                Logger.logVerbose(TAG, "preparing");
                resetProgress();
                break;
            case 2:
                Logger.logVerbose(TAG, "prepared");
                resetProgress();
                startProgressTimer();
                break;
            case 3:
                Logger.logVerbose(TAG, "playing");
                playImage.setImageResource(R.drawable.kk_dynamic_video_pause_small_normal);
                startHideCountdown();
                break;
            case 4:
                Logger.logVerbose(TAG, "paused");
                playImage.setImageResource(R.drawable.kk_dynamic_video_play_small_normal);
                cancelHideCountdown();
                break;
            case 5:
                Logger.logVerbose(TAG, "buffering_playing");
                playImage.setImageResource(R.drawable.kk_dynamic_video_pause_small_normal);
                startHideCountdown();
                break;
            case 6:
                Logger.logVerbose(TAG, "buffering_paused");
                playImage.setImageResource(R.drawable.kk_dynamic_video_play_small_normal);
                cancelHideCountdown();
                break;
            case 7:
                Logger.logVerbose(TAG, "completed");
                // Hiding first cancels the countdown and notifies the callback before both bars
                // are filled.
                setSeekBarVisible(false);
                showCompleted();
                playImage.setImageResource(R.drawable.kk_dynamic_video_play_small_normal);
                break;
            case -1:
                Logger.logDebug(TAG, "play state error");
                cancelProgressTimer();
                setSeekBarVisible(false);
                break;
            default:
                break;
        }
    }

    /**
     * 0 starts the delayed share animation, 1 and 2 stop it, and other values are ignored.
     */
    public void onPlayerVisibilityChanged(int state) {
        switch (state) {
            case 1:
            case 2:
                // stop animation
                stopShareAnim();
                break;
            case 0:
                // play animation
                playShareAnim();
                break;
            default:
                break;
        }
    }

    /**
     * Each click method receives the currently bound moment, which may be null before any bind.
     */
    public interface PlayControlCallback {

        void onSeekBarVisibilityChanged(boolean visible);

        void onLikeClick(RoomInfo moment);

        void onCommentClick(RoomInfo moment);

        void onShareClick(RoomInfo moment);

        void onMoreClick(RoomInfo moment);

    }
}
