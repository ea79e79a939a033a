/*
 * Plays the video described by a RoomInfo's banner in a TextureVideoPlayer, inside a frame one
 * screen tall. A blurred cover, a ProgressBar and a play icon show while the video loads or is
 * stopped. The player's integer state callback toggles those views and then passes each state to
 * the PlayControlView, which setNewData binds to the same player. Control-view clicks, seek bar
 * visibility included, reach the PlayVideoCallback given to setCallback. setNewData sizes the
 * player through adjustHeight, sets the source and starts playback, and both pausePlayback and
 * release release the player.
 */
package com.galmeto.meshow.main.profile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.BannerItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.DeviceUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;

import jp.wasabeef.glide.transformations.BlurTransformation;

import tv.danmaku.kkijk.media.player.KkIMediaPlayer;

public class PlayVideoView extends FrameLayout {
    private Context context;
    private PlayControlView controlView;
    private ImageView playIconView;
    private ProgressBar progressBar;
    private TextureVideoPlayer videoPlayer;
    private PlayVideoCallback callback;
    /**
     * Blur for the cover image, with radius 20 and sampling 3. It is created once in the
     * constructor and reused by every setNewData call.
     */
    private BlurTransformation transformation;
    private ImageView coverView;
    private int screenWidth;
    private int screenHeight;

    public PlayVideoView(@NonNull Context context) {
        this(context, null);
    }

    public PlayVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        transformation = new BlurTransformation(20, 3);
        initView();
    }

    private void initView() {
        screenWidth = DeviceUtil.getScreenWidth(context);
        screenHeight = DeviceUtil.getScreenHeight(context);
        View inflate = inflate(context, R.layout.kk_view_moment_play_video, this);
        // inflate returns this view, so the frame itself gets full width and exactly the screen
        // height.
        inflate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight));
        // A tap anywhere on the root toggles the control view's seek bar.
        inflate.findViewById(R.id.kk_play_video_root).setOnClickListener(v -> NullSafe.ifPresent(controlView, PlayControlView::toggleSeekBar));
        videoPlayer = inflate.findViewById(R.id.kk_play_video_texture);
        videoPlayer.setPlayerFullScreen(true);
        controlView = inflate.findViewById(R.id.kk_play_video_control);
        playIconView = inflate.findViewById(R.id.kk_play_video_icon);
        // The icon starts a ready player or resets a finished one. In any other state a tap does
        // nothing.
        playIconView.setOnClickListener(v -> NullSafe.ifPresent(videoPlayer, player -> {
            if (player.isReady()) {
                player.start();
            } else if (player.isFinished()) {
                player.reset();
            }
        }));
        progressBar = inflate.findViewById(R.id.kk_play_video_progress);
        coverView = inflate.findViewById(R.id.kk_play_video_cover);

        // player state codes 0..7 drive the loading, cover and play icon views
        videoPlayer.setCallback(state -> {
            // States 0 and 1 show the loading views. States 2 and 7 hide them, and 7 then shows
            // the play icon again. States 3 and 4 hide progress, with the icon hidden or shown.
            // States 5 and 6 only show progress. Other values change no views.
            switch (state) {
                case 0:
                    showLoading();
                    break;
                case 1:
                    showLoading();
                    break;
                case 2:
                    hideLoadingViews();
                    break;
                case 3:
                    progressBar.setVisibility(View.GONE);
                    playIconView.setVisibility(View.GONE);
                    break;
                case 4:
                    progressBar.setVisibility(View.GONE);
                    playIconView.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    hideLoadingViews();
                    playIconView.setVisibility(View.VISIBLE);
                    break;
            }
            // Every state, unknown ones included, reaches the control view after the local views
            // are updated.
            NullSafe.ifPresent(controlView, viewSafe -> viewSafe.onPlayStateChanged(state));
        });

        videoPlayer.setVideoPlayerStatusListener(new TextureVideoPlayer.StatusListener() {
            @Override
            public void onPreparing() {

            }

            @Override
            public void onPlaying() {

            }

            @Override
            public void onCompletion(KkIMediaPlayer mediaPlayer) {
                // On completion the player is released and started again, the same pair setNewData
                // uses to begin playback.
                videoPlayer.release();
                videoPlayer.start();
            }

            @Override
            public void onRelease() {

            }
        });

        //点击事件回调
        controlView.setCallback(new PlayControlView.PlayControlCallback() {
            // Comment maps to onPlay, share to onPause, seek bar visibility to
            // onFullscreenChanged, like to onRetry and more to onClose. Each is skipped while
            // callback is null.
            @Override
            public void onCommentClick(RoomInfo roomInfo) {
                NullSafe.ifPresent(callback, cb -> cb.onPlay(roomInfo));
            }

            @Override
            public void onShareClick(RoomInfo roomInfo) {
                NullSafe.ifPresent(callback, cb -> cb.onPause(roomInfo));
            }

            @Override
            public void onSeekBarVisibilityChanged(boolean visible) {
                NullSafe.ifPresent(callback, cb -> cb.onFullscreenChanged(visible));
            }

            @Override
            public void onLikeClick(RoomInfo roomInfo) {
                NullSafe.ifPresent(callback, cb -> cb.onRetry(roomInfo));
            }

            @Override
            public void onMoreClick(RoomInfo roomInfo) {
                NullSafe.ifPresent(callback, cb -> cb.onClose(roomInfo));
            }
        });
    }

    /**
     * Hides progress, cover and play icon together. States 2 and 7 call it.
     */
    public void hideLoadingViews() {
        progressBar.setVisibility(View.GONE);
        coverView.setVisibility(View.GONE);
        playIconView.setVisibility(View.GONE);
    }

    public interface PlayVideoCallback {

        void onPlay(RoomInfo roomInfo);

        void onPause(RoomInfo roomInfo);

        void onRetry(RoomInfo roomInfo);

        void onClose(RoomInfo roomInfo);

        void onFullscreenChanged(boolean isFullscreen);
    }

    /**
     * controlView stays assigned here, unlike in PlayImageView, so seekTo, setSpeed and the other
     * forwarding methods still reach it after release.
     */
    public void release() {
        callback = null;
        NullSafe.ifPresent(controlView, PlayControlView::release);
        NullSafe.ifPresent(videoPlayer, TextureVideoPlayer::release);
    }

    public void seekTo(int progress) {
        // Passes progress to the control view's onPlayerVisibilityChanged.
        NullSafe.ifPresent(controlView, commentView -> controlView.onPlayerVisibilityChanged(progress));
    }

    public void setCallback(PlayVideoCallback callback) {
        this.callback = callback;
    }

    /**
     * Progress is shown before the null check, so a null roomInfo leaves the bar visible. The
     * control view is bound to roomInfo and the player even when banner is null, and in that case
     * no video or cover is loaded.
     */
    public void setNewData(RoomInfo roomInfo) {
        progressBar.setVisibility(View.VISIBLE);
        if (roomInfo == null) return;
        controlView.bindPlayData(roomInfo, videoPlayer);

        BannerItem bannerItem = roomInfo.banner;
        if (bannerItem == null) return;
        // The banner fields are read this way: title is the video URL, actionUrl the cover URL,
        // count the width and position the height.
        String videoUrl = bannerItem.title;
        String imageUrl = bannerItem.actionUrl;
        int videoWidth = bannerItem.count;
        int videoHeight = bannerItem.position;
        AvatarImageLoader.loadImageWithTransform(context, imageUrl, transformation, coverView);
        //调整视屏高度
        adjustHeight(videoWidth, videoHeight);
        // The source is set first, then release and start begin playing it, and restoreVolume runs
        // after start.
        videoPlayer.setDataSource(videoUrl, null);
        videoPlayer.release();
        videoPlayer.start();
        videoPlayer.restoreVolume();
    }

    public void setSpeed(int speed) {
        NullSafe.ifPresent(controlView, commentView -> controlView.setCommentCount(speed));
    }

    public void updateLikeState(RoomInfo roomInfo) {
        NullSafe.ifPresent(controlView, view -> controlView.updateLikeState(roomInfo));
    }

    public void pausePlayback() {
        // Pausing releases the player rather than pausing it, then stops playback on the control
        // view.
        NullSafe.ifPresent(videoPlayer, TextureVideoPlayer::release);
        NullSafe.ifPresent(controlView, view -> controlView.stopPlayback());
    }

    public void adjustHeight(int videoWidth, int videoHeight) {
        // A zero width or height returns early and leaves the player's current height in place.
        // PlayImageView falls back to screen height in the same case.
        if (0 == videoWidth || 0 == videoHeight) return;
        // On a 1080x2340 screen where 140dp is 420px, a 720x1280 video gives 1280 * 1.5 = 1920.
        // That is not above the 1920 limit, so it is kept. A 1080x2000 video gives 2000, which is
        // raised to 2340.
        int realHeight = Math.round(videoHeight * ((float) screenWidth / videoWidth));
        if (realHeight > (screenHeight - AppUtil.dpToPx(140))) {
            realHeight = screenHeight;
        }
        ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
        layoutParams.height = realHeight;
        videoPlayer.setLayoutParams(layoutParams);
    }

    /**
     * Hides the play icon and shows progress and the blurred cover. States 0 and 1 call it.
     */
    public void showLoading() {
        playIconView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.VISIBLE);
    }
}
