/*
 * Full-screen player for a news video whose URL and duration come from the launching intent. A
 * VideoPlayer is registered as the SurfaceView holder callback, and its listener drives the
 * loading spinner, error and replay overlays. A shared Handler hides the bottom controls three
 * seconds after they appear (message 2) and reposts a progress poller every 50 ms while playing.
 * onPause saves the position, then stops and resets the player; the next onPrepared starts
 * playback through onVideoPlayClick and seeks back to that position. Other audio is told to pause
 * when the activity is created and to resume when it is destroyed.
 */
package com.galmeto.meshow.dynamic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.room.audio.AudioFocusManager;
import com.galmeto.meshow.util.MediaPlayerListener;
import com.galmeto.meshow.util.PlayerState;
import com.galmeto.meshow.util.VideoPlayer;
import com.galmeto.meshow.util.widget.AnimLoadingBar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.Formatter;
import java.util.Locale;

@NBSInstrumented
public class NewsVideoPlayerActivity extends BaseActivity {
    /**
     * Passed to the player both in initView as the data source and on every play.
     */
    String mediaUrl = "";
    /**
     * Overwritten in onCreate from the "mediaDur" extra (0 if absent) before initView shows it.
     */
    int mediaDuration = 1000000;
    /**
     * Position in ms saved by onPause; onPrepared seeks to it once and resets it to 0.
     */
    private int savedPosition = 0;
    ImageView smallPlayButton;
    private View bigPlayButton;
    private View refreshView;
    private TextView refreshText;
    private SeekBar progressBar;
    private TextView timeText;
    private View bottomView;

    SurfaceView videoArea;
    RelativeLayout videoBase;

    private AnimLoadingBar loadingBar;
    StringBuilder timeBuilder;
    Formatter timeFormatter;
    VideoPlayer player;
    /**
     * Set by the close button before stopping the player, so late onError or onCompletion
     * callbacks skip updating views of a finishing activity.
     */
    boolean closed = false;

    /**
     * Handles only ACTION_DOWN and returns false, so the touch is not consumed here. Two downs
     * within 300 ms count as a double tap.
     */
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {

        private long lastTouchTime;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Any tap cancels a pending auto-hide; the branches below either schedule a
                    // new one or hide the bar at once.
                    handler.removeMessages(2);
                    long currentTouch = System.currentTimeMillis();
                    // A single tap toggles the control bar. Showing it schedules a hide 3000 ms
                    // later, so the bar disappears unless it is touched again.
                    if (currentTouch - lastTouchTime > 300) {
                        lastTouchTime = currentTouch;
                        if (bottomView.getVisibility() == View.GONE) {
                            bottomView.setVisibility(View.VISIBLE);
                            handler.sendEmptyMessageDelayed(2, 3000);
                        } else {
                            bottomView.setVisibility(View.GONE);
                            break;
                        }
                    } else {
                        // 双击切换播放/暂停
                        lastTouchTime = 0;
                        onVideoPlayClick(null);
                    }
                    break;
            }
            return false;
        }
    };

    private MediaPlayerListener playerListener = new MediaPlayerListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            resizeVideo(width, height);
        }

        @Override
        public boolean onError(String message) {
            if (!closed) {
                smallPlayButton.setImageDrawable(NewsVideoPlayerActivity.this.getResources().getDrawable(
                        R.drawable.kk_small_play_btn_selector));
                refreshText.setText(R.string.kk_video_error_replay);
                refreshView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.INVISIBLE);
                loadingBar.stopAnim();
            }
            return false;
        }

        @Override
        public boolean onBufferingStart() {
            loadingBar.setVisibility(View.VISIBLE);
            loadingBar.startAnim();
            return false;
        }

        @Override
        public boolean onBufferingEnd() {
            loadingBar.setVisibility(View.INVISIBLE);
            loadingBar.stopAnim();
            return false;
        }

        // Hides the spinner and goes through onVideoPlayClick, which calls play when the state is
        // not Playing. It then restores the position saved by onPause, for example seeking to
        // 42000 ms after pausing there.
        @Override
        public void onPrepared() {
            loadingBar.setVisibility(View.INVISIBLE);
            loadingBar.stopAnim();
            onVideoPlayClick(null);
            if (savedPosition != 0) {
                player.seekTo(savedPosition);
                savedPosition = 0;
            }
        }

        @Override
        public void onCompletion() {
            // Completion reported while the spinner is showing (buffering or not yet prepared) is
            // ignored.
            if (loadingBar.getVisibility() == View.VISIBLE) {
                return;
            }
            // Stops progress polling, rewinds to 0 and shows the replay overlay with the full
            // duration. The bar is kept visible by cancelling its pending auto-hide.
            handler.removeCallbacks(progressUpdater);
            if (!closed) {
                smallPlayButton.setImageDrawable(NewsVideoPlayerActivity.this.getResources().getDrawable(
                        R.drawable.kk_small_play_btn_selector));
                refreshView.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                timeText.setText(formatTime(player.getDuration()));
                player.seekTo(0);
                handler.removeMessages(2);
                bottomView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Poll period in ms for progressUpdater.
     */
    private int progressInterval = 50;

    // 消息 2：隐藏底部控制栏
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    bottomView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Polls the player on each tick: the bar's max is reset to the current duration and the label
     * shows the time left. For example, duration 125000 and position 5000 give 120000, shown as
     * "-02:00". It reposts itself until removeCallbacks runs or player becomes null.
     */
    Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (player != null) {
                progressBar.setMax(player.getDuration());
                int pos = player.getCurrentPosition();
                progressBar.setProgress(pos);
                int remaining = player.getDuration() - pos;
                timeText.setText(formatTime(remaining));
                handler.postDelayed(this, progressInterval);
            }
        }
    };

    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user seek, not the setProgress calls from progressUpdater; each
            // drag restarts the 3-second hide timer.
            if (fromUser) {
                handler.removeMessages(2);
                player.seekTo(progress);
                handler.sendEmptyMessageDelayed(2, 3000);
            }
        }
    };

    private void initView() {
        // Taps anywhere on the root view go to touchListener for show/hide and double tap.
        findViewById(com.galmeto.bangim.R.id.root_view).setOnTouchListener(touchListener);
        bottomView = findViewById(R.id.bottom_view);

        videoArea = (SurfaceView) findViewById(R.id.video_area);
        ((ImageView) findViewById(com.galmeto.bangim.R.id.btn_close)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Set first so listener callbacks fired by stop and reset see the activity as
                // closed.
                closed = true;
                player.stop();
                player.reset();
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        smallPlayButton = (ImageView) findViewById(R.id.small_videoplay);
        // Starts with the stop icon because playback begins on its own once prepared.
        smallPlayButton.setImageDrawable(NewsVideoPlayerActivity.this.getResources().getDrawable(
                R.drawable.kk_video_stop_btn_selector));

        bigPlayButton = findViewById(R.id.big_videoplay);
        refreshView = findViewById(R.id.refresh_view);
        refreshView.setVisibility(View.GONE);
        refreshText = (TextView) findViewById(R.id.refresh_text);
        progressBar = (SeekBar) findViewById(R.id.video_progress);
        progressBar.setOnSeekBarChangeListener(seekListener);

        //显示时间
        timeText = (TextView) findViewById(R.id.video_player_time);
        timeText.setText(formatTime(mediaDuration));

        videoBase = (RelativeLayout) findViewById(R.id.video_base);
        player = new VideoPlayer();
        // The player receives surface lifecycle callbacks from the SurfaceView holder.
        videoArea.getHolder().addCallback(player);
        player.setListener(playerListener);
        player.setDataSource(mediaUrl);

        // Built in code and centered in videoBase; it stays visible until onPrepared or
        // onBufferingEnd hides it.
        loadingBar = new AnimLoadingBar(this, AnimLoadingBar.STYLE_DEFAULT);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingBar.setLayoutParams(loadingParams);
        loadingBar.setVisibility(View.VISIBLE);
        videoBase.addView(loadingBar);
    }

    /**
     * Scales the video to fit the screen while keeping its aspect ratio, dividing both sides by
     * the larger size ratio. For example, 1280x720 on a 1080x1920 screen gives ratios 1.185 and
     * 0.375, so the size becomes 1080x608.
     */
    private void resizeVideo(int videoWidth, int videoHeight) {
        DisplayMetrics dm = new DisplayMetrics();
        int width;
        int height;
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float rateWidth = videoWidth / (float) dm.widthPixels;
        float rateHeight = videoHeight / (float) dm.heightPixels;
        if (rateHeight > rateWidth) {
            height = (int) Math.ceil(videoHeight / rateHeight);
            width = (int) Math.ceil(videoWidth / rateHeight);
        } else {
            height = (int) Math.ceil(videoHeight / rateWidth);
            width = (int) Math.ceil(videoWidth / rateWidth);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoArea.setLayoutParams(lp);
    }

    /**
     * Turns milliseconds into a minus-prefixed clock string, for example 3725000 gives "-1:02:05"
     * and 65000 gives "-01:05".
     */
    private String formatTime(int remaining) {
        remaining /= 1000;
        int seconds = remaining % 60;
        int minutes = (remaining / 60) % 60;
        int hours = remaining / 3600;

        // timeFormatter writes into timeBuilder, so the builder is cleared first, or each result
        // would include all earlier ones.
        timeBuilder.setLength(0);
        if (hours > 0) {
            return timeFormatter.format("-%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return timeFormatter.format("-%02d:%02d", minutes, seconds).toString();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NewsVideoPlayerActivity.class.getName());
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            mediaDuration = getIntent().getIntExtra("mediaDur", 0);
            mediaUrl = getIntent().getStringExtra("mediaUrl");
            getIntent().getStringExtra("imageUrl");
        }
        setContentView(R.layout.kk_news_video_player);

        // Created before initView, because initView calls formatTime, which uses both.
        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

        initView();
        // Other audio is told to pause while the video is open; onDestroy sends the matching
        // resume.
        AudioFocusManager.getInstance().notifyVideoPause();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioFocusManager.getInstance().notifyVideoResume();
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
        }
        // Nulling player after release also stops progressUpdater, whose run checks player !=
        // null.
        player.release();
        player = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Position is read before stop and reset, which would otherwise lose it; onPrepared
        // restores it.
        savedPosition = player.getCurrentPosition();
        videoArea.setVisibility(View.GONE);
        player.stop();
        player.reset();
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
        }
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NewsVideoPlayerActivity.class.getName());
        super.onResume();
        // Shows the SurfaceView again after onPause hid it, and requests audio focus for playback.
        videoArea.setVisibility(View.VISIBLE);
        AudioFocusManager.getInstance().requestFocus();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Toggles between pause and play. The view argument is unused, so touchListener and onPrepared
     * pass null.
     */
    public void onVideoPlayClick(View view) {
        handler.removeMessages(2);
        boolean isPlaying = player.getState() == PlayerState.Playing;
        if (isPlaying) {
            smallPlayButton.setImageDrawable(NewsVideoPlayerActivity.this.getResources().getDrawable(
                    R.drawable.kk_small_play_btn_selector));
            // Pausing leaves the bar visible, because the pending hide was cancelled above and
            // none is rescheduled.
            player.pause();
            bigPlayButton.setVisibility(View.VISIBLE);
            if (bottomView.getVisibility() == View.GONE) {
                bottomView.setVisibility(View.VISIBLE);
            }
        } else {
            smallPlayButton.setImageDrawable(NewsVideoPlayerActivity.this.getResources().getDrawable(
                    R.drawable.kk_video_stop_btn_selector));
            // Restarts polling and schedules the bar to hide 3000 ms later. The overlay text is
            // reset so a later completion shows the normal replay prompt and not the error text.
            player.play(mediaUrl);
            handler.postDelayed(progressUpdater, progressInterval);
            bigPlayButton.setVisibility(View.GONE);
            refreshView.setVisibility(View.GONE);
            refreshText.setText(R.string.kk_video_replay);
            handler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, NewsVideoPlayerActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(NewsVideoPlayerActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NewsVideoPlayerActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NewsVideoPlayerActivity.class.getName());
        super.onStop();
    }
}
