/*
 * Shows a feed item's media in one of three lazily inflated layouts: a grid for several images, a
 * single image, or that image with an inline video player when the entry is selected. bindData
 * picks the layout, inflating each ViewStub on first use and caching the views it finds, and the
 * visibility helpers then switch the parts on and off. When a VideoPlaybackHost is set, bindData
 * can take over the host's shared player, and playVideo registers its own player with the host.
 * The status listener keeps the cover, play icon and video in step with whichever player is
 * attached.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.galmeto.meshow.dynamic.DynamicVideoFrame;
import com.galmeto.meshow.dynamic.VideoPlaybackHost;
import com.galmeto.meshow.struct.ImageInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;

import tv.danmaku.kkijk.media.player.KkIMediaPlayer;

public class DynamicImageFrameView extends FrameLayout {
    private Context context;
    private ArrayList<ImageInfo> images;
    private ViewStub nineViewStub;
    private NineGridlayout nineGridLayout;
    private ViewStub oneViewStub;
    private CustomImageView oneImage;
    private ImageView playView;
    private RoomInfo dataInfo;
    private RelativeLayout oneImageContainer;
    private ViewStub videoViewStub;
    private RelativeLayout videoRoot;
    private TextureVideoPlayer videoPlayer;
    /**
     * Shared playback host. When null, bindData keeps the inflated player, and playVideo plays it
     * without releasing or registering anything.
     */
    private VideoPlaybackHost videoManager;
    /**
     * Set by playVideo and cleared by the preparing, playing and completion callbacks. While it is
     * true, onRelease leaves the cover and play icon as they are.
     */
    private boolean loading = false;
    private DynamicImageListener listener;

    public DynamicImageFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public DynamicImageFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        if (!isInEditMode()) {
            // The layout is inflated straight into this view so the three stubs can be looked up
            // at once; in edit mode nothing is inflated and the stub fields stay null.
            LayoutInflater.from(context).inflate(com.galmeto.future.R.layout.kk_dynamic_image_frame_view, this, true);
            nineViewStub = this.findViewById(com.galmeto.future.R.id.nine_view);
            oneViewStub = this.findViewById(com.galmeto.future.R.id.one_view);
            videoViewStub = this.findViewById(R.id.video_view);
        }
    }


    /**
     * Stores both arguments, then shows the single-image layout for exactly one entry and the grid
     * for two or more. Null or empty input updates the fields but leaves the views unchanged. A
     * null single entry returns right after hiding the grid.
     */
    public void bindData(ArrayList<ImageInfo> images, RoomInfo dataInfo) {
        this.dataInfo = dataInfo;
        this.images = images;
        if (images == null || this.images.size() == 0) {
            return;
        }
        if (this.images.size() == 1) {
            setNineViewVisibility(GONE);
            ImageInfo curInfo = this.images.get(0);
            if (curInfo == null) {
                return;
            }
            // inflate() removes a stub from its parent, so a null parent means the layout already
            // exists and must not be inflated again.
            if (oneViewStub.getParent() != null) {
                oneViewStub.inflate();
            }
            if (oneImage == null) {
                oneImage = findViewById(com.galmeto.future.R.id.one_image);
            }
            if (oneImageContainer == null) {
                oneImageContainer = findViewById(com.galmeto.future.R.id.image_rl);
            }
            setOneViewVisibility(VISIBLE);
            // The container is reset to a 234dp square on each bind; for a video entry it is
            // resized again below to match the player box.
            LayoutParams params = (LayoutParams) oneImageContainer.getLayoutParams();
            params.width = AppUtil.dpToPx(234.0F);
            params.height = AppUtil.dpToPx(234.0F);
            oneImageContainer.setLayoutParams(params);
            if (playView == null) {
                playView = findViewById(com.galmeto.future.R.id.play_view);
            }
            setPlayViewVisibility(GONE);
            // A selected entry is handled as a video: its tag is used as the video URL, and
            // oneImage serves as the cover.
            if (curInfo.isSelected()) {
                setPlayViewVisibility(VISIBLE);
                playView.setImageResource(com.galmeto.future.R.drawable.kk_dynamic_play_icon);
                if (videoViewStub.getParent() != null) {
                    videoViewStub.inflate();
                }
                if (videoRoot == null) {
                    videoRoot = findViewById(com.galmeto.future.R.id.dynamic_video_root);
                }
                // The inflated player is configured only once; later binds reuse it unless the
                // handoff below replaces it.
                if (videoPlayer == null) {
                    videoPlayer = findViewById(com.galmeto.future.R.id.dynamic_video);
                    videoPlayer.setVolumeOpen(false);
                    videoPlayer.setPlayerFullScreen(false);
                }
                setVideoViewVisibility(VISIBLE);
                DynamicVideoFrame videoFrame = new DynamicVideoFrame(context);
                videoPlayer.setVideoPlayerStatusListener(playerStatusListener);
                // clickListener reads this tag to tell a video click from an image click.
                videoPlayer.setTag(R.id.glide_tag, curInfo);
                videoPlayer.setOnClickListener(clickListener);
                if (videoManager != null) {//关联不销毁已有的
                    // The host's player is taken over only when it is already on this item's URL
                    // and the host's stored position equals the room's ownerId. It is then moved
                    // into videoRoot at index 0 in place of the inflated player, with this view's
                    // controller and listener.
                    long position = videoManager.getPlaybackPosition();
                    TextureVideoPlayer player = videoManager.getVideoPlayer();
                    if (isSameVideo(player) && position == dataInfo.ownerId) {
                        videoRoot.removeView(videoPlayer);
                        // A view can have only one parent, so the shared player is detached from
                        // wherever it was shown before it is added here.
                        if (player.getParent() != null) {
                            ((ViewGroup) player.getParent()).removeView(player);
                        }
                        videoPlayer = player;
                        videoPlayer.setPlayerFullScreen(false);
                        videoPlayer.setVolumeOpen(false);
                        videoPlayer.muteVolume();
                        LayoutParams playParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        videoPlayer.setController(videoFrame);
                        videoPlayer.setVideoPlayerStatusListener(playerStatusListener);
                        videoRoot.addView(videoPlayer, 0, playParams);
                        // The shared player's state decides what shows. 0 or -1 shows the cover
                        // with the play icon; 4 or 6 shows cover and video and resets the player;
                        // 7 shows the cover with the replay icon; 3 or 5 shows only the video; any
                        // other state shows only the cover.
                        if (player.getCurrentState() == 0 || player.getCurrentState() == -1) {
                            setOneViewVisibility(VISIBLE);
                            setVideoViewVisibility(GONE);
                            setPlayViewVisibility(VISIBLE);
                            playView.setImageResource(com.galmeto.future.R.drawable.kk_dynamic_play_icon);
                        } else if (player.getCurrentState() == 4 || player.getCurrentState() == 6) {
                            setOneViewVisibility(VISIBLE);
                            setVideoViewVisibility(VISIBLE);
                            setPlayViewVisibility(GONE);
                            videoPlayer.reset();
                        } else if (player.getCurrentState() == 7) {
                            setOneViewVisibility(VISIBLE);
                            setVideoViewVisibility(GONE);
                            setPlayViewVisibility(VISIBLE);
                            playView.setImageResource(com.galmeto.future.R.drawable.kk_dynamic_replay_icon);
                        } else if (player.getCurrentState() == 3 || player.getCurrentState() == 5) {
                            setOneViewVisibility(GONE);
                            setVideoViewVisibility(VISIBLE);
                            setPlayViewVisibility(GONE);
                        } else {
                            setOneViewVisibility(VISIBLE);
                            setVideoViewVisibility(GONE);
                            setPlayViewVisibility(GONE);
                        }
                    }
                    // If videoRoot is left with no child, the host's player is released and a
                    // fresh muted player with this view's controller and listener is added in its
                    // place.
                    if (videoRoot.getChildCount() == 0) {
                        if (player != null) {
                            player.release();
                        }
                        videoPlayer = new TextureVideoPlayer(context);
                        videoPlayer.setTag(context);
                        videoPlayer.setVolumeOpen(false);
                        videoPlayer.muteVolume();
                        videoPlayer.setPlayerFullScreen(false);
                        videoPlayer.setController(videoFrame);
                        videoPlayer.setVideoPlayerStatusListener(playerStatusListener);
                        LayoutParams playParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        videoRoot.addView(videoPlayer, 0, playParams);
                    }
                }
                LayoutParams layoutParams = (LayoutParams) videoRoot.getLayoutParams();
                int w = curInfo.getWidth();
                int h = curInfo.getHeight();
                int width, height;
                // The video box fits a 196dp square while keeping the entry's aspect ratio. If
                // 196dp is 588px, a 1920x1080 entry gives 588 by (int)(1080/1920*588) = 330, and a
                // 1080x1920 entry gives 330 by 588. Doubles keep the ratio from being cut to 0 by
                // integer division.
                if (w >= h) {
                    width = AppUtil.dpToPx(196.0F);
                    height = (int) (1.0 * h / (1.0 * w) * AppUtil.dpToPx(196.0F));
                } else {
                    width = (int) (1.0 * w / (1.0 * h) * AppUtil.dpToPx(196.0F));
                    height = AppUtil.dpToPx(196.0F);
                }
                layoutParams.width = width;
                layoutParams.height = height;
                videoRoot.setLayoutParams(layoutParams);
                // The cover container takes the same size, so the cover and the video overlap
                // exactly.
                LayoutParams p = (LayoutParams) oneImageContainer.getLayoutParams();
                p.width = width;
                p.height = height;
                oneImageContainer.setLayoutParams(p);
            } else {
                setPlayViewVisibility(GONE);
                setVideoViewVisibility(GONE);
            }
            oneImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image is requested at the 234dp square size with a default placeholder; an empty
            // URL shows the default drawable directly.
            if (!TextUtils.isEmpty(curInfo.getUrl())) {
                ImageLoader.with(context).load(curInfo.getUrl()).override(AppUtil.dpToPxWithContext(context, 234.0F), AppUtil.dpToPxWithContext(context, 234.0F)).placeholder(com.galmeto.future.R.drawable.kk_dynamic_img_default).into(oneImage);
            } else {
                oneImage.setImageResource(com.galmeto.future.R.drawable.kk_dynamic_img_default);
            }
            // The cover carries the same tag as the player, so tapping the cover of a video entry
            // also reports a video click.
            oneImage.setTag(R.id.glide_tag, curInfo);
            oneImage.setOnClickListener(clickListener);
        } else {
            if (nineViewStub.getParent() != null) {
                nineViewStub.inflate();
            }
            setNineViewVisibility(VISIBLE);
            setOneViewVisibility(GONE);
            setVideoViewVisibility(GONE);
            // The listener is handed to the grid only when the grid is first looked up, so a
            // listener set after the first multi-image bind never reaches it.
            if (nineGridLayout == null) {
                nineGridLayout = findViewById(com.galmeto.future.R.id.nine_grid);
                nineGridLayout.setDynamicImageListen(listener);
            }
            nineGridLayout.setImagesData(images);
        }
    }

    /**
     * Reads the ImageInfo stored under glide_tag on the tapped view. A selected entry reports the
     * player's current position (0 without a player); any other entry reports the whole list with
     * index 0. Views without the tag, or taps while no listener is set, are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            ImageInfo imageInfo = (ImageInfo) v.getTag(R.id.glide_tag);
            if (imageInfo != null && listener != null) {
                if (imageInfo.isSelected()) {
                    listener.onVideoClick(videoPlayer == null? 0 : videoPlayer.getCurrentPosition());
                } else {
                    listener.onImageClick(images, 0);
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Each callback first checks that this view's player, and the host's player if there is one,
     * are on this item's URL. That way, events from a shared player now serving another item leave
     * this view alone.
     */
    private TextureVideoPlayer.StatusListener playerStatusListener = new TextureVideoPlayer.StatusListener() {
        @Override
        public void onPreparing() {
            if (!isSameVideo(videoPlayer)) {
                return;
            }
            if (videoManager != null && videoManager.getVideoPlayer() != null) {
                if (!isSameVideo(videoManager.getVideoPlayer())) {
                    return;
                }
            }
            // Preparation has begun, so a later release may again restore the cover.
            loading = false;
        }

        @Override
        public void onRelease() {
            if (!isSameVideo(videoPlayer)) {
                return;
            }
            if (videoManager != null && videoManager.getVideoPlayer() != null) {
                if (!isSameVideo(videoManager.getVideoPlayer())) {
                    return;
                }
            }
            // While loading is true, set by playVideo before it releases the host's previous
            // player, a release leaves the video view showing.
            if (!loading) {
                loading = false;
                setOneViewVisibility(VISIBLE);
                setPlayViewVisibility(VISIBLE);
                setVideoViewVisibility(GONE);
                if (playView != null) {
                    playView.setImageResource(com.galmeto.future.R.drawable.kk_dynamic_play_icon);
                }
            }
        }

        @Override
        public void onPlaying() {
            if (!isSameVideo(videoPlayer)) {
                return;
            }
            if (videoManager != null && videoManager.getVideoPlayer() != null) {
                if (!isSameVideo(videoManager.getVideoPlayer())) {
                    return;
                }
            }
            setOneViewVisibility(GONE);
            setPlayViewVisibility(GONE);
            setVideoViewVisibility(VISIBLE);
            loading = false;
        }

        @Override
        public void onCompletion(KkIMediaPlayer mp) {
            if (!isSameVideo(videoPlayer)) {
                return;
            }
            if (videoManager != null && videoManager.getVideoPlayer() != null) {
                if (!isSameVideo(videoManager.getVideoPlayer())) {
                    return;
                }
            }
            // Completion shows the cover with the replay icon; binding again while the player is
            // in state 7 gives the same look.
            setVideoViewVisibility(GONE);
            setOneViewVisibility(VISIBLE);
            setPlayViewVisibility(VISIBLE);
            if (playView != null) {
                playView.setImageResource(com.galmeto.future.R.drawable.kk_dynamic_replay_icon);
            }
            loading = false;
        }
    };

    /**
     * True only when the player's URL equals the first entry's tag. A null player, no images, a
     * null first entry or an empty tag all give false.
     */
    private boolean isSameVideo(TextureVideoPlayer player) {
        if (player == null || images == null || images.isEmpty()) {
            return false;
        }
        ImageInfo imageInfo = images.get(0);
        if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getTag()) && imageInfo.getTag().equals(player.getUrl())) {
            return true;
        }
        return false;
    }

    /**
     * The stub is only touched after inflation has detached it, so this helper never inflates it,
     * even with VISIBLE. The cached grid gets the same visibility once it is found.
     */
    private void setNineViewVisibility(int visibility) {
        if (nineViewStub.getParent() == null) {
            nineViewStub.setVisibility(visibility);
        }
        if (nineGridLayout != null) {
            nineGridLayout.setVisibility(visibility);
        }
    }

    /**
     * Same pattern as the grid helper, applied to the single-image stub and its container.
     */
    private void setOneViewVisibility(int visibility) {
        if (oneViewStub.getParent() == null) {
            oneViewStub.setVisibility(visibility);
        }
        if (oneImageContainer != null) {
            oneImageContainer.setVisibility(visibility);
        }
    }

    private void setPlayViewVisibility(int visibility) {
        if (playView != null) {
            playView.setVisibility(visibility);
        }
    }

    private void setVideoViewVisibility(int visibility) {
        if (videoViewStub.getParent() == null) {
            videoViewStub.setVisibility(visibility);
        }
        if (videoRoot != null) {
            videoRoot.setVisibility(visibility);
        }
    }


    /**
     * Starts this item's video on the current player, from playPosition when it is positive and
     * from the start otherwise. It needs a prior bindData with at least one entry, and does
     * nothing without a player or when the first entry has no tag.
     */
    public void playVideo(long playPosition) {
        if (videoPlayer == null) {
            return;
        }

        ImageInfo imageInfo = images.get(0);
        // The tag is the video URL; without one, nothing is played.
        if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getTag())) {
            // the same video is already attached and needs no restart
            if (isSameVideo(videoPlayer) && (videoManager == null || videoManager.getVideoPlayer() == null || isSameVideo(videoManager.getVideoPlayer())) &&
                    !videoPlayer.isReady() && !videoPlayer.isError() && !videoPlayer.isCompleted()) {
                return;
            }
            // The cover stays visible over the video until onPlaying hides it.
            setVideoViewVisibility(VISIBLE);
            setPlayViewVisibility(GONE);
            setOneViewVisibility(VISIBLE);
            loading = true;
            videoPlayer.setDataSource(imageInfo.getTag(), null);
            if (videoManager != null) {//不论如何必须播放最新的
                if (videoManager.getVideoPlayer() != null) {
                    videoManager.getVideoPlayer().release();
                }
                // Registers this player with the room's ownerId as its position, the value
                // bindData later compares with getPlaybackPosition to decide whether to take this
                // player over.
                videoManager.playFromPosition(videoPlayer, dataInfo.ownerId);
            }
            if (playPosition > 0) {
                videoPlayer.prepareFromPosition(playPosition);
            } else {
                videoPlayer.prepare();
            }
        }
    }

    /**
     * After a handoff, this is the host's shared player rather than the inflated one.
     */
    public TextureVideoPlayer getDynamicVideoPlayer() {
        return videoPlayer;
    }

    public long getVideoPlayTime() {
        if(videoPlayer != null) {
            return videoPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Returns 0 without a player, the same value bindData answers with the play icon.
     */
    public int getVideoPlayerStatus() {
        if(videoPlayer != null) {
            return videoPlayer.getCurrentState();
        }
        return 0;
    }

    /**
     * Counts every state except 0, -1 and 7 as playing, so states such as 4 or 6 also return true.
     */
    public boolean isVideoPlaying() {
        if(videoPlayer == null) {
            return false;
        } else {
            int currentState = videoPlayer.getCurrentState();
            if (currentState != 0 && currentState != -1 && currentState != 7) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Simulates a tap on the player, so whatever click listener it carries runs.
     */
    public void clickVideo() {
        if(videoPlayer != null) {
            videoPlayer.performClick();
        }
    }

    public void setDynamicImageListen(DynamicImageListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the playback host that bindData uses for the handoff and playVideo uses for
     * registration; null turns both off.
     */
    public void setOnDynamicClickListener(VideoPlaybackHost clickListener) {
        this.videoManager = clickListener;
    }

    /**
     * onImageClick gets the whole list and an index, always 0 from the single-image layout;
     * onVideoClick gets the player's current position, or 0.
     */
    public interface DynamicImageListener {
        void onImageClick(ArrayList<ImageInfo> imagesList, int index);

        void onVideoClick(long playPosition);
    }
}
