/*
 * Drives the detail screen of a video post as a RecyclerView list. Row 0 is a header holding the
 * video player, its controls, the post text and the like and comment counts; one row per loaded
 * comment follows, then an optional load-more row and a fixed bottom row. setData installs a post
 * and resets the comment list, and appendItems adds pages of comments. Every refresh rebinds the
 * header through bindHeader, which either takes over the VideoPlaybackHost's player when it
 * already holds this post's video or sets up its own. Taps from the header and from the shared
 * DynamicVideoControlView are forwarded to one DynamicVideoListener, and setDynamicInfo swaps in
 * updated post data, arms a one-shot like animation and submits a request carrying the like state.
 */
package com.galmeto.meshow.dynamic.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.room.flyway.LinkSpan;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.struct.BannerItem;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.ItemRecord;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.DeviceUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.StatusBarUtil2;
import com.galmeto.meshow.dynamic.DynamicVideoControlView;
import com.galmeto.meshow.dynamic.RatioChecker;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.galmeto.meshow.dynamic.TopicActivity;
import com.galmeto.meshow.dynamic.VideoPlaybackHost;
import com.galmeto.meshow.struct.MessageInfo;
import com.galmeto.meshow.widget.EllipsizingTextView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import tv.danmaku.kkijk.media.player.KkIMediaPlayer;

public class DynamicVideoAdapter extends DynamicDetailAdapter {
    public static final String TAG = DynamicVideoAdapter.class.getSimpleName();
    /**
     * Receives every header, controller and comment action; each call is null-checked, so actions
     * are dropped until setListener runs.
     */
    protected DynamicVideoListener listener;
    /**
     * Set by setDynamicInfo and cleared by the next bindHeader, so the like animation plays at
     * most once per update and only when the post is liked.
     */
    public boolean praiseAnimationPending = false;

    /**
     * Callbacks raised by header buttons, controller gestures and comment rows; onSeek receives
     * the tapped commenter's roomId, and onFullScreenChange receives true when the controller
     * hides its top and bottom bars.
     */
    public interface DynamicVideoListener {
        void onShare();

        void onSeek(long memberId);

        void onItemClick(ChatItem item, int position);

        void onMore();

        void onComment();

        void onFollow();

        void onDelete();

        void onFullScreenChange(boolean isFullScreen);

        void onVideoPlay();

        void onVideoReplay();
    }

    /**
     * One controller shared by every HeaderHolder and by whichever player the header ends up
     * using; created lazily in the HeaderHolder constructor and reconfigured on each bindHeader.
     */
    private DynamicVideoControlView videoController;
    /**
     * Last header holder built by onCreateViewHolder; playerCompletionListener and releaseVideo
     * act on its player.
     */
    private HeaderHolder headerHolder;
    /**
     * Blur applied to the cover image shown behind the video, with radius 15 and sampling 3.
     */
    private BlurTransformation roundedTransform;
    /**
     * Full-screen mode passed to the player when the header is bound; replaced by setData.
     */
    public boolean fullScreen = true;
    /**
     * Position handed to resumeFromPosition on the first header bind when the host's player is not
     * taken over.
     */
    public long startPosition = 0;
    /**
     * loadedCount mirrors comments.size() after each page and totalCount comes from fansCount in
     * setData; appendItems compares the two to set hasMore.
     */
    public int loadedCount;
    public int totalCount;

    /**
     * Ordinals double as view-type ids: header 0, item 1, bottom 2, load more 3. getItemViewType
     * returns these ordinals and onCreateViewHolder compares against them.
     */
    public enum ItemType {
        ITEM_TYPE_HEADER,
        ITEM_TYPE_ITEM,
        ITEM_TYPE_BOTTOM,
        ITEM_TYPE_LOAD_MORE
    }

    /**
     * Holds the header views; the constructor wires the collapsed and expanded text pair, the
     * action buttons and the shared controller onto the layout's player.
     */
    @NBSInstrumented
    public class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout headerLayout;
        ImageView videoBackground;
        TextureVideoPlayer videoPlayer;
        EllipsizingTextView contentText;
        EllipsizingTextView contentAllText;
        RelativeLayout videoRoot;
        TextView timeText;
        TextView deleteText;
        LinearLayout shareLayout;
        LinearLayout followLayout;
        LinearLayout commentLayout;
        LinearLayout shareButtonLayout;
        LinearLayout moreLayout;
        ImageView followImage;
        TextView followText;
        TextView commentText;
        TextView shareText;
        TextView contentTitleText;
        View headerTopLayout;

        HeaderHolder(View itemView) {
            super(itemView);
            headerTopLayout = itemView.findViewById(R.id.header_top_layout);
            videoBackground = itemView.findViewById(R.id.kk_dynamic_video_bg);
            headerLayout = itemView.findViewById(R.id.header_layout);
            videoPlayer = itemView.findViewById(R.id.dynamic_video);
            videoPlayer.setVideoPlayerStatusListener(playerCompletionListener);
            contentText = itemView.findViewById(com.galmeto.future.R.id.content);
            // Post text starts collapsed to four lines in contentText; tapping it swaps in
            // contentAllText, which has no line limit, and nothing swaps back.
            contentText.setMaxLines(4);
            contentText.setVisibility(View.VISIBLE);
            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    contentText.setVisibility(View.GONE);
                    contentAllText.setVisibility(View.VISIBLE);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            contentAllText = itemView.findViewById(R.id.content_all);
            contentAllText.setMaxLines(Integer.MAX_VALUE);
            contentAllText.setVisibility(View.GONE);
            videoRoot = itemView.findViewById(R.id.dynamic_video_root);
            timeText = itemView.findViewById(com.galmeto.future.R.id.time);
            deleteText = itemView.findViewById(R.id.delete_tv);
            shareLayout = itemView.findViewById(R.id.share_white_layout);
            followLayout = itemView.findViewById(R.id.white_share_follow_ly);
            commentLayout = itemView.findViewById(R.id.white_share_comment_ly);
            shareButtonLayout = itemView.findViewById(R.id.white_share_share_ly);
            moreLayout = itemView.findViewById(R.id.white_share_more_ly);
            followLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareButtonLayout.setOnClickListener(this);
            moreLayout.setOnClickListener(this);
            deleteText.setOnClickListener(this);
            followImage = itemView.findViewById(R.id.white_share_follow_img);
            followText = itemView.findViewById(R.id.white_share_follow_tv);
            commentText = itemView.findViewById(R.id.white_share_comment_tv);
            shareText = itemView.findViewById(R.id.white_share_share_tv);
            contentTitleText = itemView.findViewById(R.id.content_title_tv);
            videoPlayer.setVolumeOpen(true);
            // Created only by the first header holder; later holders reuse the same instance after
            // release(), so every header player reports to one controller.
            if (videoController == null) {
                videoController = new DynamicVideoControlView(context);
            }
            videoController.release();
            videoPlayer.setController(videoController);
        }

        /**
         * Routes each header button to its listener method by view identity; taps on any other
         * view produce no callback.
         */
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v == commentLayout) {
                if (listener != null) {
                    listener.onComment();
                }
            } else if (v == followLayout) {
                if (listener != null) {
                    listener.onFollow();
                }
            } else if (v == shareButtonLayout) {
                if (listener != null) {
                    listener.onShare();
                }
            } else if (v == moreLayout) {
                if (listener != null) {
                    listener.onMore();
                }
            } else if (v == deleteText) {
                if (listener != null) {
                    listener.onDelete();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * True until the first header bind; it gates the seek to startPosition and the restart of a
     * taken-over player.
     */
    public boolean firstBind = true;

    /**
     * On completion the header's video restarts through release then start, but only on Wi-Fi and
     * while the player still has a URL, so playback loops on Wi-Fi and stops at the end otherwise.
     */
    private TextureVideoPlayer.StatusListener playerCompletionListener = new TextureVideoPlayer.StatusListener() {
        @Override
        public void onCompletion(KkIMediaPlayer videoPlayer) {
            if (headerHolder.videoPlayer != null && !TextUtils.isEmpty(headerHolder.videoPlayer.getUrl()) && AppUtil.isWifiNetwork()) {
                headerHolder.videoPlayer.release();
                headerHolder.videoPlayer.start();
            }
        }

        @Override
        public void onPlaying() {

        }

        @Override
        public void onPreparing() {

        }

        @Override
        public void onRelease() {

        }
    };

    private VideoPlaybackHost playbackHost;

    /**
     * Keeps the playback host so bindHeader can take over the player it already holds.
     */
    public DynamicVideoAdapter(Context context, RecyclerView recyclerView, VideoPlaybackHost playbackHost) {
        super(context, recyclerView, playbackHost);
        this.playbackHost = playbackHost;
        roundedTransform = new BlurTransformation(15, 3);
    }

    /**
     * Binds in a fixed order: layout size, counts and like state, post text, controller callbacks,
     * then player setup. It returns before any of it when the post has no banner, which carries
     * the cover, the video URL and the video size.
     */
    private void bindHeader(HeaderHolder headerHolder, final int position) {

        if (dynamicInfo.banner == null)
            return;
        // Player height is the screen height minus the status bar, read from StatusBarUtil2 and
        // falling back to DeviceUtil when that reports 0; e.g. a 2340 px screen with an 80 px bar
        // gives 2260.
        int height = StatusBarUtil2.getStatusBarHeight(context);
        int playerHeight;
        if (height == 0)
            playerHeight = DeviceUtil.getScreenHeight(context) - DeviceUtil.getStatusBarHeight(context);
        else
            playerHeight = DeviceUtil.getScreenHeight(context) - height;
        int width = DeviceUtil.getScreenWidth(context);

        BannerItem bannerItem = dynamicInfo.banner;
        if (bannerItem == null)
            return;
        ImageLoader.with(context)
                .load(bannerItem.url)
                .transform(roundedTransform)
                .placeholder(R.drawable.kk_dynamic_video_detail_bg)
                .into(headerHolder.videoBackground);
        // The banner's count and position fields carry the video's width and height.
        int videoWidth = bannerItem.count;
        int videoHeight = bannerItem.position;
        // Videos whose ratio RatioChecker accepts get a 16:9 header (width 1080 gives (int)(1080 /
        // 1.777…) = 607 px) with the share bar under the video. Others fill playerHeight, move
        // sharing into the controller, hide the top bar and play full screen only when the video
        // is at least as tall as playerHeight.
        if (RatioChecker.isRatioInRange(videoWidth, videoHeight)) {
            ViewGroup.LayoutParams params = headerHolder.headerLayout.getLayoutParams();
            params.height = (int) (width / (16.0d / 9.0d));
            headerHolder.headerLayout.setLayoutParams(params);
            headerHolder.shareLayout.setVisibility(View.VISIBLE);
            videoController.setShareLayoutVisible(false);
            headerHolder.headerTopLayout.setVisibility(View.VISIBLE);
            headerHolder.videoPlayer.setPlayerFullScreen(true);
        } else {
            ViewGroup.LayoutParams params = headerHolder.headerLayout.getLayoutParams();
            params.height = playerHeight;
            headerHolder.headerLayout.setLayoutParams(params);
            headerHolder.shareLayout.setVisibility(View.GONE);
            videoController.setShareLayoutVisible(true);
            headerHolder.headerTopLayout.setVisibility(View.GONE);
            headerHolder.videoPlayer.setPlayerFullScreen(videoHeight >= playerHeight);
        }
        // flag holds the like count: a positive value is shown as a number on both the header and
        // the controller, otherwise the like label is shown.
        if (dynamicInfo.flag > 0) {
            headerHolder.followText.setText(String.valueOf(dynamicInfo.flag));
            videoController.followText.setText(String.valueOf(dynamicInfo.flag));
        } else {
            headerHolder.followText.setText(context.getString(R.string.zan));
            videoController.followText.setText(context.getString(R.string.zan));
        }
        // followed is the liked state and picks both the heart icon and the text color.
        Drawable followDrawable = dynamicInfo.followed ? context.getResources().getDrawable(R.drawable.kk_white_share_heart_pressed)
                : context.getResources().getDrawable(R.drawable.kk_white_share_heart_normal);

        headerHolder.followImage.setImageDrawable(followDrawable);

        headerHolder.followText.setTextColor(dynamicInfo.followed ? context.getResources().getColor(com.galmeto.bangim.R.color.kk_da298b) : context.getResources().getColor(com.galmeto.bangim.R.color.kk_999999));

        // The animation runs only for a liked state delivered through setDynamicInfo; clearing the
        // flag on every bind keeps later rebinds from replaying it.
        if (dynamicInfo.followed && praiseAnimationPending) {
            playLikeAnimation(headerHolder.followImage);
        }
        praiseAnimationPending = false;

        Drawable controllerFollowDrawable = dynamicInfo.followed ? context.getResources().getDrawable(R.drawable.kk_white_share_heart_pressed)
                : context.getResources().getDrawable(R.drawable.kk_white_share_heart_normal);
        videoController.followImage.setImageDrawable(controllerFollowDrawable);
        // The see-live button shows only when mode is 1.
        videoController.seeLiveButton.setVisibility(dynamicInfo.mode == 1 ? View.VISIBLE : View.GONE);

        // banner.tag is loaded as the controller's frame image, using the same placeholder as the
        // background.
        ImageLoader.with(context)
                .load(dynamicInfo.banner.tag)
                .placeholder(R.drawable.kk_dynamic_video_detail_bg)
                .into(videoController.frameImage);

        String description = "";
        if (dynamicInfo.getDescription() != null) {
            description = dynamicInfo.getDescription();
        }

        // With an intro, the text gets a hash-wrapped topic prefix as a clickable span. The
        // collapsed and expanded views receive the same span so the link still works after
        // expanding.
        if (!TextUtils.isEmpty(dynamicInfo.getIntro())) {
            StringBuilder trendContentHtml = new StringBuilder();
            String trendSubject = AppUtil.wrapWithHashes(dynamicInfo.getIntro());
            trendContentHtml.append(trendSubject).append(" ").append(description);
            LinkSpan myPaidSpan = new LinkSpan() {
                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                    // topicClickGuard stays true for 100 ms after a topic tap; the reset is posted
                    // on the main looper.
                    topicClickGuard = true;
                    new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            topicClickGuard = false;
                        }
                    }, 100);
                    Intent intent = new Intent(context, TopicActivity.class);
                    MessageInfo messageInfo = new MessageInfo();
                    // The topic page receives startTime as the topic id and the intro as its
                    // title.
                    messageInfo.id = dynamicInfo.startTime;
                    messageInfo.title = dynamicInfo.getIntro();
                    intent.putExtra("key_data", messageInfo);
                    context.startActivity(intent);
                    EventReporter.reportEvent(context, "84", "8102", messageInfo.id, messageInfo.title, null);
                    NBSActionInstrumentation.onClickEventExit();
                }
            };
            myPaidSpan.setLinkColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_ff8400));
            headerHolder.contentText.setVisibility(View.VISIBLE);
            // LinkMovementMethod is needed for the span's onClick to receive taps.
            headerHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            headerHolder.contentText.setTextWithSpan(description, trendSubject, myPaidSpan);

            headerHolder.contentAllText.setVisibility(View.GONE);
            headerHolder.contentAllText.setMovementMethod(LinkMovementMethod.getInstance());
            headerHolder.contentAllText.setTextWithSpan(description, trendSubject, myPaidSpan);

        } else {
            // Without an intro, an empty description hides the collapsed text and leaves
            // contentAllText as it was.
            if (TextUtils.isEmpty(description)) {
                headerHolder.contentText.setVisibility(View.GONE);
            } else {
                headerHolder.contentText.setVisibility(View.VISIBLE);
                headerHolder.contentText.setTextWithSpan(description, null, null);
                headerHolder.contentAllText.setTextWithSpan(description, null, null);
            }
        }
        // endTime is shown as a relative time.
        headerHolder.timeText.setText(AppUtil.formatRelativeTime(context, dynamicInfo.endTime));
        String comment = context.getResources().getString(R.string.comment);
        // fansCount is the comment count: a positive value shows a "comment(N)" title over the
        // list and the number on both comment buttons, otherwise the plain label is used.
        if (dynamicInfo.fansCount > 0) {
            comment = comment + "(" + dynamicInfo.fansCount + ")";
            headerHolder.contentTitleText.setVisibility(View.VISIBLE);
            headerHolder.contentTitleText.setText(comment);
        } else {
            headerHolder.contentTitleText.setVisibility(View.GONE);
        }
        if (dynamicInfo.flag > 0) {
            headerHolder.followText.setText(String.valueOf(dynamicInfo.flag));
            videoController.followText.setText(String.valueOf(dynamicInfo.flag));
        }
        if (dynamicInfo.fansCount > 0) {
            headerHolder.commentText.setText(String.valueOf(dynamicInfo.fansCount));
            videoController.commentText.setText(String.valueOf(dynamicInfo.fansCount));
        } else {
            headerHolder.commentText.setText(context.getString(R.string.comment));
            videoController.commentText.setText(context.getString(R.string.comment));
        }
        // Both branches hide the delete label.
        if (CommonSetting.getInstance().getUserId() == dynamicInfo.roomId) {
            headerHolder.deleteText.setVisibility(View.GONE);
        } else {
            headerHolder.deleteText.setVisibility(View.GONE);
        }
        // Replaced on every bind so the callbacks read the current dynamicInfo and listener.
        videoController.setListener(new DynamicVideoControlView.VideoControlListener() {
            @Override
            public void onDoubleTap() {
                // Double tap only likes: it calls onFollow when not yet liked and does nothing
                // when already liked, unlike onFollowClick, which always forwards.
                if (!dynamicInfo.followed && listener != null) {
                    listener.onFollow();
                }
            }

            @Override
            public void onTopBottomVisibilityChanged(boolean isVisible) {
                // Hidden bars mean full screen, so the visibility is inverted.
                if (listener != null) {
                    listener.onFullScreenChange(!isVisible);
                }
            }

            @Override
            public void onMoreClick() {
                if (listener != null) {
                    listener.onMore();
                }
            }

            @Override
            public void onSeeLiveClick() {
                if (listener != null) {
                    listener.onVideoPlay();
                }
            }

            @Override
            public void onNextVideoClick() {
                if (listener != null) {
                    listener.onVideoReplay();
                }
            }

            @Override
            public void onFollowClick() {
                LogUtil.log(TAG, "on press zan + isPraise = " + dynamicInfo.followed);
                if (listener != null) {
                    listener.onFollow();
                }
            }

            @Override
            public void onCommentClick() {
                if (listener != null) {
                    listener.onComment();
                }
            }

            @Override
            public void onShareClick() {
                if (listener != null) {
                    listener.onShare();
                }
            }
        });
        // A player already holding a URL other than banner.title is released first, so the old
        // video stops before this post's source is set.
        if (headerHolder.videoPlayer != null) {
            if (headerHolder.videoPlayer.getUrl() != null
                    && !headerHolder.videoPlayer.getUrl().equals(dynamicInfo.banner.title)) {
                headerHolder.videoPlayer.release();
            }
        }
        // These stay 0 and null without a host, so the take-over branch below is skipped.
        long fromPosition = 0;
        TextureVideoPlayer originalPlayer = null;
        if (playbackHost != null) {
            originalPlayer = playbackHost.getVideoPlayer();
            fromPosition = playbackHost.getPlaybackPosition();
        }
        // Take over the host's player when it already holds this video
        if (fromPosition == dynamicInfo.ownerId && originalPlayer != null
                && originalPlayer.getUrl() != null && originalPlayer.getUrl().equals(dynamicInfo.banner.title)) {
            // The take-over also needs the host's playback position to equal ownerId. The header's
            // own player is removed and the host's player is detached from its parent first, since
            // a view can have only one parent, then inserted at index 0 beneath the other children
            // of videoRoot.
            headerHolder.videoRoot.removeView(headerHolder.videoPlayer);
            if (originalPlayer.getParent() != null) {
                ((ViewGroup) originalPlayer.getParent()).removeView(originalPlayer);
            }
            headerHolder.videoPlayer = originalPlayer;
            headerHolder.videoPlayer.setPlayerFullScreen(fullScreen);
            headerHolder.videoPlayer.setVolumeOpen(true);
            headerHolder.videoPlayer.restoreVolume();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Controller, completion listener and progress updates are reattached so the
            // taken-over player reports to this header's controller.
            headerHolder.videoPlayer.setController(videoController);
            headerHolder.videoPlayer.setVideoPlayerStatusListener(playerCompletionListener);
            videoController.startProgressUpdates();
            headerHolder.videoRoot.addView(headerHolder.videoPlayer, 0, layoutParams);
            // On the first bind, a taken-over player in state 7, 0 or -1 is restarted from
            // banner.title. In any other state it keeps playing, and the controller takes the
            // video size from it.
            if (firstBind && (headerHolder.videoPlayer.getCurrentState() == 7
                    || headerHolder.videoPlayer.getCurrentState() == 0
                    || headerHolder.videoPlayer.getCurrentState() == -1)) {
                headerHolder.videoPlayer.release();
                headerHolder.videoPlayer.setDataSource(dynamicInfo.banner.title, null);
                headerHolder.videoPlayer.start();
            } else
                videoController.setVideoSize(originalPlayer.getPlayerState(), originalPlayer.getCurrentState());
        } else {
            // A new player is built only when videoRoot has no children; otherwise the player
            // already in the holder is reused.
            if (headerHolder.videoRoot.getChildCount() == 0) {
                headerHolder.videoPlayer = new TextureVideoPlayer(context);
                headerHolder.videoPlayer.setPlayerFullScreen(fullScreen);
                headerHolder.videoPlayer.setVolumeOpen(true);
                headerHolder.videoPlayer.restoreVolume();
                headerHolder.videoPlayer.setController(videoController);
                headerHolder.videoPlayer.setVideoPlayerStatusListener(playerCompletionListener);
                videoController.startProgressUpdates();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                headerHolder.videoRoot.addView(headerHolder.videoPlayer, 0, layoutParams);
            }
            // Only the first bind seeks to startPosition. Later rebinds, such as those from
            // appendItems or setDynamicInfo, only set the data source again.
            if (firstBind) {
                headerHolder.videoPlayer.release();
                headerHolder.videoPlayer.resumeFromPosition(startPosition);
            }
            headerHolder.videoPlayer.setDataSource(dynamicInfo.banner.title, null);
        }
        // Nothing in this class sets it back to true, including setData.
        firstBind = false;
    }

    /**
     * Only releases the controller's animators; the player itself is not paused here.
     */
    public void pauseVideo() {
        if (videoController != null) {
            videoController.releaseAnimators();
        }
    }

    /**
     * Does nothing until onCreateViewHolder has created the header.
     */
    public void releaseVideo() {
        if (headerHolder != null) {
            headerHolder.videoPlayer.release();
        }
    }

    /**
     * Adds a page and recomputes hasMore against totalCount; e.g. totalCount 25 leaves hasMore
     * true after 20 comments and makes it false at 25. The full refresh also rebinds the header,
     * but firstBind is already false, so the video is not seeked again.
     */
    public void appendItems(List<ChatItem> items) {
        comments.addAll(items);
        loadedCount = comments.size();
        if (loadedCount >= totalCount) {
            this.hasMore = false;
        } else {
            this.hasMore = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Ignores null. Otherwise it clears comments, takes totalCount from fansCount and stores the
     * start position and full-screen mode for the header. firstBind is not reset, so startPosition
     * only applies if the header has not been bound yet.
     */
    public void setData(RoomInfo dynamicInfo, long position, boolean fullScreen) {
        if (dynamicInfo == null)
            return;
        this.dynamicInfo = dynamicInfo;
        loadedCount = 0;
        totalCount = dynamicInfo.fansCount;
        comments.clear();
        startPosition = position;
        this.fullScreen = fullScreen;
        notifyDataSetChanged();
    }

    public void setListener(DynamicVideoListener listener) {
        this.listener = listener;
    }

    public void resumeVideo() {
        if (videoController != null) {
            videoController.hideGuide();
        }
    }

    @Override
    public void bindCommentHolder(CommentHolder holder, int position) {
        super.bindCommentHolder(holder, position);
        // Comment rows start at adapter position 1 because the header sits at 0, hence position -
        // 1.
        final ChatItem item = comments.get(position - 1);
        if (item != null) {
            // Avatar tap passes the commenter's roomId to onSeek; a null item gets no avatar
            // listener.
            holder.avatarView.setOnClickListener(view -> {
                NullSafe.ifPresent(listener, l -> l.onSeek(item.roomId));
            });
        }
        // The like icon forwards the item, which may be null, along with its adapter position.
        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Count is header plus comments plus bottom row, plus one load-more row when hasMore is set
     * and at least one comment is loaded; e.g. 3 comments give 6 rows with hasMore and 5 without.
     */
    @Override
    public int getItemCount() {
        if (hasMore && comments.size() > 0) {
            return 1 + comments.size() + 2;
        } else {
            return 1 + comments.size() + 1;
        }
    }

    /**
     * With 3 comments and hasMore, rows are: 0 header, 1 to 3 items, 4 load more, 5 bottom.
     * Without hasMore the second-to-last row is the last comment, so it stays an item.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return ItemType.ITEM_TYPE_HEADER.ordinal();
        else if (position == getItemCount() - 1) {
            return ItemType.ITEM_TYPE_BOTTOM.ordinal();
        } else if (position == getItemCount() - 2) {
            if (hasMore) {
                return ItemType.ITEM_TYPE_LOAD_MORE.ordinal();
            } else {
                return ItemType.ITEM_TYPE_ITEM.ordinal();
            }
        } else
            return ItemType.ITEM_TYPE_ITEM.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentHolder) {
            bindCommentHolder((CommentHolder) holder, position);
        }
        if (holder instanceof HeaderHolder) {
            bindHeader((HeaderHolder) holder, position);
        }
        if (holder instanceof LoadMoreHolder) {
            LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;
            // The load-more row is hidden while no comments are loaded.
            if (comments.size() == 0) {
                loadMoreHolder.itemView.setVisibility(View.GONE);
            } else {
                loadMoreHolder.itemView.setVisibility(View.VISIBLE);
                LogUtil.log(TAG, "show load more");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ItemType.ITEM_TYPE_HEADER.ordinal()) {
            View loadView = LayoutInflater.from(context)
                    .inflate(R.layout.kk_dynamic_video_header, parent, false);
            // The header holder is kept in headerHolder for the completion listener and
            // releaseVideo.
            headerHolder = new HeaderHolder(loadView);
            return headerHolder;
        } else if (viewType == ItemType.ITEM_TYPE_LOAD_MORE.ordinal()) {
            View loadView = LayoutInflater.from(context)
                    .inflate(com.galmeto.bangim.R.layout.kk_room_mem_item_loadmore, parent, false);
            return new LoadMoreHolder(loadView);
        } else if (viewType == ItemType.ITEM_TYPE_BOTTOM.ordinal()) {
            View loadView = LayoutInflater.from(context)
                    .inflate(R.layout.kk_dynamic_video_bottom, parent, false);
            return new BottomHolder(loadView);
        } else {
            View loadView = LayoutInflater.from(context)
                    .inflate(R.layout.kk_dynamic_video_detail_item, parent, false);
            return new CommentHolder(loadView);
        }
    }

    public class BottomHolder extends RecyclerView.ViewHolder {
        public BottomHolder(View itemView) {
            super(itemView);
        }
    }

    public boolean topicClickGuard;

    /**
     * Swaps in updated post data, arms the like animation and rebinds, then submits a request
     * whose record carries ownerId as timestamp and the liked state as selected. With null info,
     * the record keeps its defaults and is still submitted.
     */
    @Override
    public void setDynamicInfo(RoomInfo dynamicInfo) {
        this.dynamicInfo = dynamicInfo;
        praiseAnimationPending = true;
        notifyDataSetChanged();
        final ItemRecord itemRecord = new ItemRecord();
        if (this.dynamicInfo != null) {
            itemRecord.timestamp = this.dynamicInfo.ownerId;
            itemRecord.selected = this.dynamicInfo.followed;
        }
        RequestTask praiseTask = new RequestTask() {
            @Override
            public CallMessage createMessage() {
                CallMessage callMessage = new CallMessage();
                callMessage.setRecord(itemRecord);
                return callMessage;
            }

            @Override
            public int getRequestType() {
                return -65481;
            }
        };
        CallbackManager.getInstance().submitRequest(praiseTask);
    }
}
