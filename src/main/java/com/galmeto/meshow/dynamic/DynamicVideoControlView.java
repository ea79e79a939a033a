/*
 * Overlay of playback controls drawn over a video frame. It inflates the control layout, sends
 * taps on its buttons either to a VideoPlayer or to a VideoControlListener, and turns player state
 * codes passed to setVideoSize into button icons, a loading spinner, an end-of-play panel and a
 * cover image. Two timers share the view's state: a 3-second CountDownTimer collapses the expanded
 * controls while playing, and a java.util.Timer posts progress refreshes to the UI thread every 50
 * ms. setDynamicVideoPlayer must be called before taps on the play controls, before visible
 * controls are requested and before progress polling starts, because those paths use the player
 * without a null check.
 */
package com.galmeto.meshow.dynamic;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.StatisticsUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@NBSInstrumented
public class DynamicVideoControlView extends DynamicVideoFrame implements View.OnClickListener {
	public final static String TAG = DynamicVideoControlView.class.getSimpleName();
	private Context context;
	private VideoPlayer videoPlayer;
	private CountDownTimer hideTimer;
	/**
	 * True while the expanded bottom bar (seek bar with time labels) is shown; a tap on the view
	 * itself toggles it.
	 */
	private boolean topBottomVisible;

	public TextView seeLiveButton;
	private ImageView playButton;
	private ImageView bottomPlayButton;
	private LinearLayout endPlayLayout;
	public ImageView frameImage;
	private ImageView replayButton;
	private ImageView nextVideoButton;
	private ProgressBar bottomProgressLine;
	private SeekBar bottomProgressBar;
	private ProgressBar loadingProgress;
	private LinearLayout shareTransLayout;
	/**
	 * Set by setShareLayoutVisible. While it is false, setTopBottomVisible leaves the share row
	 * alone instead of showing it opposite to the bottom bar.
	 */
	private boolean shareLayoutShown = true;

	private RelativeLayout bottomProgressMix;
	private TextView bottomProgressText;
	private TextView bottomProgressTotalText;
	public TextView followText;
	public TextView commentText;
	public ImageView followImage;

	private Timer progressTimer;
	private TimerTask progressTask;

	private VideoControlListener listener;

	/**
	 * Callbacks to the hosting screen. Every call site checks the listener for null, so leaving it
	 * unset just drops these events.
	 */
	public interface VideoControlListener {
		void onSeeLiveClick();
        void onDoubleTap();

		void onNextVideoClick();

		void onTopBottomVisibilityChanged(boolean visible);

        void onShareClick();

        void onFollowClick();

        void onCommentClick();

        void onMoreClick();

	}

	private LinearLayout followLayout;
	private LinearLayout commentLayout;
	private LinearLayout shareLayout;
	private LinearLayout moreLayout;

	public DynamicVideoControlView(Context context) {
		super(context);
		this.context = context;
		initViews();
		new Handler(context.getMainLooper());
	}

	/**
	 * Stops a pending auto-hide but keeps the timer object, so startHideTimer can start it again.
	 */
	private void cancelHideTimer() {
		if (hideTimer != null) {
			hideTimer.cancel();
		}
	}

	/**
	 * Both fields are nulled because a cancelled java.util.Timer cannot schedule again and a
	 * TimerTask cannot be scheduled twice; startProgressUpdates relies on this to build fresh
	 * ones.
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

    /**
     * Time of the first tap of a possible double tap, or 0 when no tap is pending.
     */
    long lastTapTime = 0;
    /**
     * Detects a double tap across successive clicks on the view. A second tap within 350 ms of the
     * first fires onDoubleTap and clears the pending tap, so a third quick tap starts a new pair;
     * a slower second tap becomes the new first tap. For example, taps at 1000 and 1300 ms fire,
     * while taps at 1000 and 1400 ms do not.
     */
    private void handleTap() {
        if (lastTapTime == 0) {
            lastTapTime = System.currentTimeMillis();
        } else {
            if ((System.currentTimeMillis() - lastTapTime) <= 350) {
                if (listener != null) {
                    listener.onDoubleTap();
                }
                lastTapTime = 0;
            } else {
                lastTapTime = System.currentTimeMillis();
            }
        }
    }

	/**
	 * Formats milliseconds as clock text. 65000 gives "01:05", and 3725000 is 3725 s, or 1 h, 2
	 * min and 5 s, printed as "1:02:05". Zero, negative values, anything from 24 hours up and a
	 * formatting failure all return "00:00".
	 */
	public static String formatTime(long time) {
		if (time <= 0 || time >= 24 * 3600 * 1000) {
			return "00:00";
		}
		long totalSeconds = time / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		StringBuilder stringBuilder = new StringBuilder();
		// A new Formatter per call writes into its own builder, so no text from earlier calls
		// leaks in; the finally block closes it on every path.
		Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
		try {
			if (hours > 0) {
				return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
			} else {
				return mFormatter.format("%02d:%02d", minutes, seconds).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mFormatter.close();
		}
		return "00:00";
	}

    /**
     * Called once from the constructor. The listeners set here route every button, the four
     * share-row entries and taps on the view itself into onClick.
     */
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.kk_dynamic_video_view_detail_control, this, true);
        seeLiveButton = findViewById(R.id.see_live_btn);
        playButton = findViewById(R.id.play_btn);
        bottomPlayButton = findViewById(R.id.bottom_play_btn);
        endPlayLayout = findViewById(R.id.end_play_ly);
        replayButton = findViewById(R.id.replay_btn);
        frameImage = findViewById(R.id.frame_img);
        nextVideoButton = findViewById(R.id.next_video_btn);
        nextVideoButton.setVisibility(View.GONE);
        bottomProgressLine = findViewById(R.id.bottom_progress_line);
        bottomProgressBar = findViewById(R.id.bottom_progress);
        loadingProgress = findViewById(com.galmeto.future.R.id.loading_progress);
        shareTransLayout = findViewById(R.id.share_trans_layout);
        followLayout = findViewById(R.id.white_share_follow_ly);
        commentLayout = findViewById(R.id.white_share_comment_ly);
        shareLayout = findViewById(R.id.white_share_share_ly);
        moreLayout = findViewById(R.id.white_share_more_ly);

        followLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);

        bottomProgressMix = findViewById(R.id.bottom_progress_mix);
        bottomProgressText = findViewById(R.id.bottom_progress_tv);
        bottomProgressTotalText = findViewById(R.id.bottom_progress_tv_2);
        followText = findViewById(R.id.white_share_follow_tv);
        commentText = findViewById(R.id.white_share_comment_tv);
        followImage = findViewById(R.id.white_share_follow_img);

        guideLayout = findViewById(R.id.guide_view);
        guideBigRing = findViewById(R.id.guide_big_ring);
        guideSmallRing = findViewById(R.id.guide_small_ring);
        guideHand = findViewById(R.id.guide_hand);

		seeLiveButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		bottomPlayButton.setOnClickListener(this);
		replayButton.setOnClickListener(this);
		nextVideoButton.setOnClickListener(this);
		// Registering the view itself lets taps on the bare video area reach onClick, where they
		// toggle the controls.
		this.setOnClickListener(this);

		bottomProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Seeks only when the finger is lifted and treats the bar's progress as a percent of
			// the duration: progress 25 on a 200000 ms video seeks to 50000 ms.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (videoPlayer != null) {
					videoPlayer.seekTo((long) (videoPlayer.getDuration() * seekBar.getProgress() / 100.0f));
				}
			}
		});
	}

	/**
	 * Restarts one 3-second countdown that collapses the expanded controls. The timer is built
	 * once and reused, and its tick interval equals its length, so onTick has no work to do.
	 */
	private void startHideTimer() {
		cancelHideTimer();
		if (hideTimer == null) {
			hideTimer = new CountDownTimer(3000, 3000) {
				@Override
				public void onFinish() {
					setTopBottomVisible(false);
				}

				@Override
				public void onTick(long millisUntilFinished) {
				}
			};
		}
		hideTimer.start();
	}

	/**
	 * Runs on the UI thread, posted by the progress timer. One percent value feeds both the thin
	 * line and the seek bar: 30000 ms of 120000 ms gives 25. If the position has passed the
	 * reported duration, the total label shows the position, so it never reads less than the
	 * elapsed label.
	 */
	private void updateProgress() {
		long curPosition = videoPlayer.getCurrentPosition();
		long total = videoPlayer.getDuration();
		int percent = (int) (curPosition * 100.0f / total);
		bottomProgressLine.setProgress(percent);
		bottomProgressBar.setProgress(percent);
        bottomProgressText.setText(formatTime(curPosition));
        if (curPosition > total) {
            bottomProgressTotalText.setText(formatTime(curPosition));
        } else {
            bottomProgressTotalText.setText(formatTime(total));
        }
	}

	/**
	 * Switches between two bottom layouts. Visible shows the seek bar with time labels and hides
	 * the thin progress line and the share row; not visible does the opposite. Showing starts the
	 * auto-hide countdown only while the player is neither finished nor paused, which needs a
	 * non-null player; hiding cancels it. The listener hears every call, including repeats.
	 */
	private void setTopBottomVisible(boolean visible) {
		if (shareLayoutShown) {
			shareTransLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
		}

		bottomProgressLine.setVisibility(visible ? View.GONE : View.VISIBLE);
		bottomProgressMix.setVisibility(visible ? View.VISIBLE : View.GONE);

		topBottomVisible = visible;
		if (visible) {
			boolean stopped = videoPlayer.isFinished() || videoPlayer.isPaused();
			if (!stopped)
				startHideTimer();
		} else {
			cancelHideTimer();
		}
		if (listener != null) {
			listener.onTopBottomVisibilityChanged(visible);
		}
	}

	/**
	 * Resets the overlay for reuse: both timers stop, both progress widgets are zeroed, the
	 * controls collapse, and the end panel, play button and spinner are hidden.
	 * setTopBottomVisible(false) already shows the thin line, and it is set visible again
	 * afterwards.
	 */
	@Override
	public void release() {
		if (frameImage != null)
			frameImage.setVisibility(View.GONE);

		topBottomVisible = false;
		cancelProgressTimer();
		cancelHideTimer();
		
		bottomProgressLine.setProgress(0);
		bottomProgressLine.setSecondaryProgress(0);
		bottomProgressBar.setProgress(0);
		bottomProgressBar.setSecondaryProgress(0);
		
		setTopBottomVisible(false);
		shareLayout.setVisibility(View.VISIBLE);
		bottomProgressLine.setVisibility(View.VISIBLE);
		endPlayLayout.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
		endPlayLayout.setVisibility(View.GONE);
		loadingProgress.setVisibility(View.GONE);
		cancelProgressTimer();
	}

	/**
	 * Reacts to player state codes; mode is not read. -1 stops polling and collapses the controls.
	 * The others are logged as 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 buffering
	 * while playing, 6 buffering while paused and 7 completed. Any other code is ignored.
	 */
	@Override
	public void setVideoSize(int mode, int state) {
		switch (state) {
		case -1:
			cancelProgressTimer();
			setTopBottomVisible(false);
			break;
		case 0:
			frameImage.setVisibility(View.VISIBLE);
			resetProgress();
			LogUtil.d(TAG, "idle");
			break;
		case 1:
			LogUtil.d(TAG, "preparing");
			resetProgress();
			frameImage.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.VISIBLE);
			break;
		case 2:
			LogUtil.d(TAG, "prepared");
			resetProgress();
			endPlayLayout.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
			// Polling starts once the player is prepared, before playing, so the bar is already
			// live when state 3 arrives.
			startProgressUpdates();
			break;
		case 3:
			LogUtil.d(TAG, "playing");
			frameImage.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
			endPlayLayout.setVisibility(View.GONE);
			bottomPlayButton.setImageResource(R.drawable.kk_dynamic_video_pause_small_normal);
			playButton.setVisibility(View.GONE);
			// Playing and buffering-while-playing restart the auto-hide countdown; both paused
			// states cancel it, so the controls stay up.
			startHideTimer();
			break;
		case 4:
			LogUtil.d(TAG, "paused");
			loadingProgress.setVisibility(View.GONE);
			bottomPlayButton.setImageResource(R.drawable.kk_dynamic_video_play_small_normal);
			playButton.setVisibility(View.VISIBLE);
			cancelHideTimer();
			break;
		case 5:
			LogUtil.d(TAG, "buffering_playing");
			loadingProgress.setVisibility(View.VISIBLE);
			bottomPlayButton.setImageResource(R.drawable.kk_dynamic_video_pause_small_normal);
			startHideTimer();
			break;
		case 6:
			LogUtil.d(TAG, "buffering_paused");
			loadingProgress.setVisibility(View.VISIBLE);
			bottomPlayButton.setImageResource(R.drawable.kk_dynamic_video_play_small_normal);
			cancelHideTimer();
			break;
		case 7:
			LogUtil.d(TAG, "completed");
			frameImage.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			// On completion, polling stops, the controls collapse, the thin line that
			// setTopBottomVisible just showed is hidden, and the end panel with replay appears
			// over the cover frame.
			cancelProgressTimer();
			setTopBottomVisible(false);
			bottomProgressLine.setVisibility(View.GONE);
			bottomPlayButton.setImageResource(R.drawable.kk_dynamic_video_play_small_normal);
			endPlayLayout.setVisibility(View.VISIBLE);
			if (guideAnimatorSet != null) {
			    guideAnimatorSet.isRunning();
            }
			break;
		default:
			break;
		}
	}

	private ObjectAnimator guideAnimator1, guideAnimator2, guideAnimator3, guideAnimator4, guideAnimator5, guideAnimator6, guideAnimator7;
	private AnimatorSet guideAnimatorSet;
	private ImageView guideHand;
	private ImageView guideBigRing;
	private ImageView guideSmallRing;
	private RelativeLayout guideLayout;

	/**
	 * Ends a running guide animation, then drops every animator reference.
	 */
	public void releaseAnimators() {
        if (guideAnimatorSet != null && guideAnimatorSet.isRunning()) {
            guideAnimatorSet.end();
        }
		guideAnimatorSet = null;
		if (guideAnimator1 != null) {
			guideAnimator1 = null;
		}
		if (guideAnimator2 != null) {
			guideAnimator2 = null;
		}
		if (guideAnimator3 != null) {
			guideAnimator3 = null;
		}
		if (guideAnimator4 != null) {
			guideAnimator4 = null;
		}
		if (guideAnimator5 != null) {
			guideAnimator5 = null;
		}
		if (guideAnimator6 != null) {
			guideAnimator6 = null;
		}
		if (guideAnimator7 != null) {
			guideAnimator7 = null;
		}
	}

	/**
	 * Zeroes both progress widgets and shows the thin line; the time labels keep their text until
	 * the next updateProgress.
	 */
	public void resetProgress() {
		bottomProgressBar.setProgress(0);
		bottomProgressLine.setProgress(0);
		bottomProgressLine.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces any earlier polling with a new Timer that fires at once and then every 50 ms. The
	 * TimerTask runs on the Timer's background thread, so it only posts updateProgress to the
	 * view's UI thread and never touches widgets itself.
	 */
	public void startProgressUpdates() {
		cancelProgressTimer();

		if (progressTimer == null) {
			progressTimer = new Timer();
		}

		if (progressTask == null) {
			progressTask = new TimerTask() {
				@Override
				public void run() {
					post(new Runnable() {
						@Override
						public void run() {
							updateProgress();
						}
					});
				}
			};
		}
		progressTimer.schedule(progressTask, 0, 50);
	}

    /**
     * Hides the first-use guide and clears the stored flag so the guide is not shown again; the
     * flag is written only while it is set.
     */
    public void hideGuide() {
        if (CommonSetting.getInstance().getDynamicVideoGuideFlag()) {
            CommonSetting.getInstance().saveDynamicVideoGuideFlag(false);
        }
        if (guideAnimatorSet != null && guideAnimatorSet.isRunning()) {
            guideAnimatorSet.end();
        }
        if (guideLayout != null) {
            guideLayout.setVisibility(View.GONE);
        }
	}

	/**
	 * The first if-chain handles player controls. The centre button starts a ready player or
	 * resets a finished one. Replay releases and then starts the player and reports a statistics
	 * event. The bottom button pauses while playing or buffering, and otherwise resets a finished
	 * or paused player. A tap on the view toggles the controls and feeds double-tap detection, but
	 * only once playback has begun. The share-row checks are separate ifs, but each matches a
	 * different view.
	 */
	@Override
	public void onClick(View v) {
		// The instrumentation enter and exit calls wrap the whole handler and must stay paired.
		NBSActionInstrumentation.onClickEventEnter(v, this);
		if (v == seeLiveButton) {
			if (listener != null) {
				listener.onSeeLiveClick();
			}
		} else if (v == playButton) {
			if (videoPlayer.isReady()) {
				videoPlayer.start();
			} else if (videoPlayer.isFinished()) {
				videoPlayer.reset();
			}
		} else if (v == replayButton) {
			videoPlayer.release();
			videoPlayer.start();
			StatisticsUtil.report("197","19712");
		} else if (v == nextVideoButton) {
			if (listener != null) {
				listener.onNextVideoClick();
			}
		} else if (v == bottomPlayButton) {
			boolean playing = videoPlayer.isPlaying() || videoPlayer.isBuffering();
			if (playing) {
				videoPlayer.pause();
			} else {
				if (videoPlayer.isFinished() || videoPlayer.isPaused())
					videoPlayer.reset();
			}
		} else if (v == this) {
			boolean started = videoPlayer.isPlaying() || videoPlayer.isFinished() || videoPlayer.isBuffering() || videoPlayer.isPaused();
			if (started) {
				setTopBottomVisible(!topBottomVisible);
                handleTap();
			}
		}
        if (v == followLayout) {
            if (listener != null) listener.onFollowClick();
        }
        if (v == commentLayout) {
            if (listener != null) listener.onCommentClick();
        }
        if (v == shareLayout) {
            if (listener != null) listener.onShareClick();
        }
        if (v == moreLayout) {
            if (listener != null) listener.onMoreClick();
        }
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Stores the player that every control drives; the call reads it at once, so it must be
	 * non-null.
	 */
	@Override
	public void setDynamicVideoPlayer(VideoPlayer player) {
		videoPlayer = player;
		videoPlayer.isReady();
	}

	public void setListener(VideoControlListener listener) {
		this.listener = listener;
	}
	
	/**
	 * When the row is hidden, the see-live button is lifted by its own height to close the gap the
	 * share row leaves. getHeight returns 0 before layout, so calling this earlier moves nothing.
	 */
	public void setShareLayoutVisible(boolean visible) {
		if (visible) {
			shareLayoutShown = true;
			shareTransLayout.setVisibility(View.VISIBLE);
			seeLiveButton.setTranslationY(0);
		} else {
			shareLayoutShown = false;
			shareTransLayout.setVisibility(View.GONE);
			float diffH = -seeLiveButton.getHeight();
			seeLiveButton.setTranslationY(diffH);
		}

	}
}
