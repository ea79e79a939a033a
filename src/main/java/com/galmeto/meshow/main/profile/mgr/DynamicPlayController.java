/*
 * Drives a full-screen detail page for a list of dynamic entries (RoomInfo). setData picks the
 * starting entry. Horizontal swipes on the SwipeBackLayout then move currentIndex through
 * dynamicList and rebind the header player, author info and blurred background, while the
 * RecyclerView below shows the entry header plus comments fetched page by page. Most user actions
 * are forwarded to a host-supplied PlayDetailListener, and server results come back through
 * onResult2 because the constructor registers the instance with CallbackManager. Scroll position
 * drives the title bar's alpha and the comment bar's offset, keyboard callbacks resize a spacer
 * view, and release() stops the players, drops pending posts and unregisters the callback.
 */
package com.galmeto.meshow.main.profile.mgr;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.bangim.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.pop.SharePopup;
import com.galmeto.kkcommon.share.WhatsAppShare;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.ReportRequest;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.parser.FollowFansParser;
import com.galmeto.kkcommon.sns.http.parser.FollowStateParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.BannerItem;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.FeedItem;
import com.galmeto.kkcommon.struct.MediaItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.BottomMenuDialog;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.SwipeBackLayout;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.main.account.cache.AccountCache;
import com.galmeto.meshow.main.account.cache.AccountDbHelper;
import com.galmeto.meshow.main.profile.adapter.MomentCommentAdapter;
import com.galmeto.meshow.main.profile.struct.MomentFeedItem;
import com.galmeto.meshow.main.profile.view.MomentPlayLoadMoreView;
import com.galmeto.meshow.main.profile.view.PlayImageView;
import com.galmeto.meshow.main.profile.view.PlayVideoView;
import com.galmeto.meshow.room.sns.httpparser.AddPraiseParser;
import com.galmeto.meshow.widget.AddCommentView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.noober.background.drawable.DrawableCreator;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class DynamicPlayController implements BaseQuickAdapter.OnItemChildClickListener, Callback2<ResponseParser> {

    /**
     * Log tag for the verbose scroll and keyboard traces.
     */
    private static final String TAG = "r0";

    private View rootView;
    private View playInfoView;

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView descView;
    private View followButton;
    private ImageView likeAnimView;
    private View titleBar;
    /**
     * Pixel value of 44dp, set in initViews; it is the scroll distance over which the title bar
     * fades from transparent to opaque white.
     */
    private int minTitleHeight;
    private SwipeBackLayout swipeBackLayout;
    private ImageView playBgImage;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PlayVideoView videoPlayer;
    private PlayImageView imagePlayer;
    private ProgressBar loadingBar;
    private View guideView;
    private View keyboardView;
    private Handler mainHandler;

    private MomentCommentAdapter dynamicAdapter;
    private BlurTransformation blurTransform;
    private AddCommentView commentView;
    private PlayDetailListener listener;
    private PopupLayer popupMenu;

    private Context context;

    /**
     * This is the list reference handed to setData, not a copy, so appendDynamics also grows the
     * caller's list. It stays null until setData runs, and the swipe handlers read its size.
     */
    private List<RoomInfo> dynamicList;

    /**
     * The entry currently bound. It is set inside bindDynamic's UI-thread block, so it is null
     * until the first bind runs; the menu, like, follow and comment handlers all act on it.
     */
    private RoomInfo currentDynamic;
    /**
     * Position of currentDynamic in dynamicList. switchByDirection may move it one step past
     * either end; in that case it is only used for the range and load-more checks.
     */
    private int currentIndex;
    /**
     * Rounded backgrounds for playInfoView: the translucent one is used while the title bar is
     * still see-through, the transparent one once the bar is fully white.
     */
    private Drawable translucentBackground;
    private Drawable transparentBackground;

    private ImageView closeButton;
    /**
     * Running sum of the RecyclerView's dy deltas, reset to 0 on every bind; refreshTitleBar
     * compares it against minTitleHeight.
     */
    private int scrollOffset = 0;
    /**
     * Key returned by CallbackManager.register; release() passes it to unregister and then clears
     * it.
     */
    private String registrationId;
    /**
     * While true, onFullscreenChanged leaves pull-to-back untouched; bindDynamic resets it to
     * false for each entry.
     */
    private boolean lockPullBack = false;

    /**
     * Set this before setData, because setData may call loadMore(1) at once and every forwarding
     * call is skipped while the listener is null.
     */
    public void setPlayDetailListener(PlayDetailListener listener) {
        this.listener = listener;
    }

    /**
     * Host-side handler for everything this controller does not do itself: paging the entry list
     * and its comments, likes, follows, deletion, navigation and closing.
     */
    public interface PlayDetailListener {

        /**
         * Called with the current list size, either from setData when exactly one entry was passed
         * or from switchByDirection once the index reaches the last two entries. New entries are
         * handed back through appendDynamics.
         */
        void loadMore(int currentLoadSize);

        /**
         * Called only after the delete confirmation is accepted, with currentDynamic as it is at
         * that moment.
         */
        void onDeleteDynamic(RoomInfo dynamicInfo);

        /**
         * Fired from either player's onRetry callback with the entry that player passes.
         */
        void onDynamicLikeClick(RoomInfo dynamicInfo);

        /**
         * Receives the roomId of the comment whose avatar was tapped.
         */
        void onUserAvatarClick(long userId);

        /**
         * Fired before switchByDirection changes the index.
         */
        void onPageSwiped();

        /**
         * Receives the comment whose like icon was tapped.
         */
        void onCommentLikeClick(ChatItem comment);

        /**
         * Requested by the adapter's load-more trigger with currentDynamic.ownerId; the resulting
         * page goes back through appendComments.
         */
        void onLoadMoreComments(long userId);

        /**
         * Receives currentDynamic.roomId from the follow button.
         */
        void onFollowClick(long roomId);

        /**
         * Fired by the close button.
         */
        void onDismiss();
    }

    /**
     * Views are looked up and all listeners are wired immediately, so rootView must already hold
     * the layout. The handler targets the main looper, so posts from any thread land on the UI
     * thread.
     */
    public DynamicPlayController(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        this.mainHandler = new Handler(Looper.getMainLooper());
        initViews();
    }

    /**
     * 上报内容
     */
    private void reportContent(int reportType) {
        // Builds the report payload from currentDynamic. It uses type 3, takes userId from roomId
        // only when that is positive, takes nickname only from a non-empty title, carries ownerId
        // in the timestamp field, and carries reportType (1 to 4 from showReportDialog) in the
        // level field.
        FeedItem feedItem = new FeedItem();
        feedItem.setType(3);
        if (currentDynamic.roomId > 0) {
            feedItem.setUserId(currentDynamic.roomId);
        }
        if (!TextUtils.isEmpty(currentDynamic.title)) {
            feedItem.setNickname(currentDynamic.title);
        }
        feedItem.setTimestamp(currentDynamic.ownerId);
        feedItem.setLevel(reportType);
        ReportRequest reportRequest = new ReportRequest(new Callback2<ApiResult>() {
            @Override
            public void onResult2(ApiResult apiResult) throws Exception {
                // A failed result shows nothing; on success the report level is logged and a
                // confirmation toast appears.
                if (apiResult.isSuccess()) {
                    AppUtil.reportLoginClick(context, feedItem.getLevel());
                    AppUtil.showToastByResId(context, R.string.kk_user_report_success);
                }
            }
        }, feedItem);
        // Submitted asynchronously; the callback above runs when the dispatcher delivers the
        // result.
        RequestDispatcher.getInstance().submit(reportRequest);
    }

    /**
     * The four menu items map in order to report levels 1, 2, 3 and 4. Each one reports the
     * current entry and closes the dialog.
     */
    private void showReportDialog() {
        reportEvent("dynamic_report_click");
        BottomMenuDialog dialog = new BottomMenuDialog(context);
        dialog.addItem(R.string.kk_user_report_red, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                reportContent(1);
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        dialog.addItem(R.string.kk_user_report_yellow, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                reportContent(2);
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        dialog.addItem(R.string.kk_user_report_green, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                reportContent(3);
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        dialog.addItem(R.string.kk_user_report_other, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                reportContent(4);
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        dialog.prepare();
        dialog.show();
        dialog.setStyle(1);

    }


    /**
     * LEFT steps back and RIGHT steps forward. The index changes even when it leaves the list, but
     * only an in-range index is bound. Near the end more entries are requested: with 10 entries,
     * moving to index 8 gives 8 >= 8, so loadMore(10) is called.
     */
    private void switchByDirection(SwipeBackLayout.SwipeDirection direction) {
        switch (direction) {
            case LEFT:
                currentIndex--;
                break;
            case RIGHT:
                currentIndex++;
                break;
        }
        if (currentIndex >= 0 && currentIndex < dynamicList.size()) {
            bindDynamic(dynamicList.get(currentIndex));
        }
        if (currentIndex >= dynamicList.size() - 2) {
            NullSafe.ifNotNull(listener, (n) -> listener.loadMore(dynamicList.size()));
        }
    }

    /**
     * dy is a delta, so scrollOffset accumulates it. At or above the top, the title bar is fully
     * transparent with white text and the light close icon. Past minTitleHeight it is opaque white
     * with dark text, the dark icon and a transparent info background.
     */
    private void refreshTitleBar(int dy) {
        Logger.logVerbose(TAG, "refreshTitleBar dy ==> " + dy);
        scrollOffset += dy;
        if (scrollOffset <= 0) {
            setTextColors(ResourceUtil.getColor(R.color.kk_white));
            playInfoView.setBackground(translucentBackground);
            closeButton.setImageDrawable(ResourceUtil.getDrawable("kk_meshow_vert_top_close"));
            titleBar.setBackgroundColor(ColorUtils.setAlphaComponent(ResourceUtil.getColor(R.color.kk_white), 0));
        } else if (scrollOffset <= minTitleHeight) {
            // Alpha grows linearly over the first minTitleHeight pixels. If 44dp is 132 px and
            // scrollOffset is 66, then 66 / 132 * 255 = 127.5, which truncates to alpha 127.
            double percentage = ((double) scrollOffset / (double) minTitleHeight) * 255;
            setTextColors(ResourceUtil.getColor(R.color.kk_white));
            playInfoView.setBackground(translucentBackground);
            closeButton.setImageDrawable(ResourceUtil.getDrawable("kk_meshow_vert_top_close"));
            titleBar.setBackgroundColor(ColorUtils.setAlphaComponent(ResourceUtil.getColor(R.color.kk_white), (int) percentage));
        } else {
            setTextColors(ResourceUtil.getColor(R.color.kk_333333));
            playInfoView.setBackground(transparentBackground);
            closeButton.setImageDrawable(ResourceUtil.getDrawable("kk_meshow_vert_top_close_black"));
            titleBar.setBackgroundColor(ColorUtils.setAlphaComponent(ResourceUtil.getColor(R.color.kk_white), 255));
        }
    }

    /**
     * A null entry is ignored. All view work runs on the UI thread, so callers on any thread are
     * handled, and currentDynamic is only replaced inside that block.
     */
    private void bindDynamic(RoomInfo dynamic) {
        if (dynamic == null) {
            return;
        }
        runOnUiThread(() -> {
            clearDynamicInfo();
            currentDynamic = dynamic;
            // isGroup selects the video player as header; otherwise the image player is used.
            boolean isVideo = dynamic.isGroup();
            List<MediaItem> images = dynamic.mediaList;
            // Resetting scrollOffset together with scrolling the list back to the top keeps
            // refreshTitleBar's running sum in step with the new content.
            scrollOffset = 0;
            // Records this entry's ownerId as shown in AccountCache.
            requestDynamic(String.valueOf(dynamic.ownerId));
            commentView.setUserNews(dynamic);
            layoutManager.scrollToPositionWithOffset(0, 0);
            commentView.clearInput();
            lockPullBack = false;
            updateFollowState(dynamic.roomId);
            AvatarImageLoader.loadAvatar(context, dynamic.notice, avatarView);
            nameView.setText(AppUtil.truncateText(dynamic.title, 10));
            descView.setText(AppUtil.truncateText(dynamic.cover, 10));
            descView.setVisibility(TextUtils.isEmpty(dynamic.cover) ? View.GONE : View.VISIBLE);
            // Both players are paused before one of them is re-added as the adapter header, so the
            // previous entry does not keep playing.
            videoPlayer.pausePlayback();
            imagePlayer.pausePlayback();
            dynamicAdapter.removeAllHeaderView();
            List<MomentFeedItem> items;
            List<ChatItem> comments;

            // The blurred page background comes from the banner URL for video entries and from the
            // first media item's name for image entries. When neither is present, the previous
            // background stays.
            if (isVideo) {
                dynamicAdapter.addHeaderView(videoPlayer);
                videoPlayer.setNewData(dynamic);
                BannerItem banner = dynamic.banner;
                if (banner != null) {
                    loadBackground(banner.url);
                }
            } else {
                dynamicAdapter.addHeaderView(imagePlayer);
                imagePlayer.setNewData(dynamic);
                if (images != null && !images.isEmpty()) {
                    MediaItem cover = images.get(0);
                    if (cover != null) {
                        loadBackground(cover.name);
                    }
                }
            }
            // Rebuilds the adapter data from scratch. Comment rows (type 2) are not added here;
            // they arrive later through appendComments.
            items = new ArrayList<>();
            // 0: dynamic detail, 1: comment title
            items.add(new MomentFeedItem(0, dynamic));
            comments = dynamic.tags;
            if (comments != null && !comments.isEmpty()) {
                items.add(new MomentFeedItem(1, comments.size()));
            }
            dynamicAdapter.setNewData(items);
            // Re-enables paging, which a previous entry may have ended with loadMoreEnd, so the
            // adapter will call onLoadMoreComments again for this entry.
            dynamicAdapter.setEnableLoadMore(true);
        });
    }

    /**
     * Blanks the author info and puts the image player in its loading state, so the previous
     * entry's data is not shown while the new one is bound.
     */
    private void clearDynamicInfo() {
        AvatarImageLoader.loadAvatar(context, null, avatarView);
        nameView.setText(null);
        descView.setText(null);
        imagePlayer.showLoading();
    }

    /**
     * Runs inline when already on the main thread, which keeps the calling order. From other
     * threads it posts to mainHandler, whose queue release() clears.
     */
    private void runOnUiThread(Runnable runnable) {
        if (AppUtil.isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable::run);
        }
    }

    /**
     * All events share the dynamic_detail category.
     */
    private void reportEvent(String event) {
        EventReporter.report("dynamic_detail", event);
    }

    /**
     * Loads the image through Glide with the shared blur transform (radius 20, sampling 3) into
     * the full-page background view.
     */
    private void loadBackground(String url) {
        com.bumptech.glide.Glide.with(context)
                .load(url)
                .transform(blurTransform)
                .into(playBgImage);
    }

    private void setTextColors(int color) {
        nameView.setTextColor(color);
        descView.setTextColor(color);
    }

    /**
     * Called when AddCommentView reports a successful comment. The item goes to the adapter and
     * into currentDynamic.tags, which is created if missing. The new tag count is passed to both
     * players' setSpeed, and the comment is posted on the event bus with code -65402.
     */
    private void addComment(ChatItem comment) {
        if (comment == null) {
            return;
        }
        dynamicAdapter.addComment(comment);

        List<ChatItem> commentList = currentDynamic.tags;

        if (commentList == null) {
            commentList = currentDynamic.tags = new ArrayList<>();
        }

        commentList.add(comment);
        int commentCount = commentList.size();

        NullSafe.ifNotNull(videoPlayer, v -> videoPlayer.setSpeed(commentCount));
        NullSafe.ifNotNull(imagePlayer, v -> imagePlayer.setSpeed(commentCount));
        EventBusHelper.postCustomEvent(new CustomEvent<>(comment, -65402));
    }

    /**
     * seatCount is read as the share state. A value of 0 shows the kk_moment_review_cannot_share
     * toast, any value other than 0 or 1 shows kk_moment_failed_cannot_share, and only 1 starts
     * sharing.
     */
    private void shareDynamic(RoomInfo item) {
        int state = item.seatCount;
        if (state == 0) {
            AppUtil.showToastRes(com.galmeto.future.R.string.kk_moment_review_cannot_share);
        } else if (state != 1) {
            AppUtil.showToastRes(com.galmeto.future.R.string.kk_moment_failed_cannot_share);
        } else {
            reportEvent("dynamic_detail_share_click");
            WhatsAppShare.shareDynamicToWhatsApp(context, item, new Action() {
                @Override
                public void run() {
                    // The popup is skipped when popupMenu is missing or a SharePopup is already
                    // showing. Because && binds tighter than ||, the showing check only applies
                    // when popupMenu exists.
                    if (popupMenu == null || popupMenu.isShowing() && popupMenu.getContent() instanceof SharePopup) {
                        return;
                    }
                    if (item == null) {
                        return;
                    }
                    // The window is dimmed to half opacity while the popup is up, and the dismiss
                    // callback restores full opacity.
                    popupMenu.setOnDismissCallback(() -> AppUtil.setWindowAlpha(context, 1.0f));
                    AppUtil.showPopupWithClick(context, popupMenu, item, 6);
                    AppUtil.setWindowAlpha(context, 0.5f);
                }
            });

        }
    }

    /**
     * Builds the shared drawables and transforms first, then wires every view. Because
     * registration with CallbackManager happens here, onResult2 can fire as soon as construction
     * finishes.
     */
    private void initViews() {
        blurTransform = new BlurTransformation(20, 3);
        popupMenu = new PopupLayer(rootView);
        minTitleHeight = AppUtil.dpToPx(44f);
        translucentBackground = new DrawableCreator.Builder()
                .setCornersRadius(AppUtil.dpToPx(17f))
                .setSolidColor(ResourceUtil.getColor(R.color.kk_transparent_30))
                .build();
        transparentBackground = new DrawableCreator.Builder()
                .setCornersRadius(AppUtil.dpToPx(17f))
                .setSolidColor(ResourceUtil.getColor(R.color.transparent))
                .build();

        playInfoView = rootView.findViewById(com.galmeto.future.R.id.kk_moment_play_info_view);
        // release() needs the returned key to unregister.
        registrationId = CallbackManager.getInstance().register(this);
        keyboardView = rootView.findViewById(com.galmeto.future.R.id.kk_moment_keyboard_view);
        commentView = rootView.findViewById(com.galmeto.future.R.id.kk_moment_comment_add);
        playBgImage = rootView.findViewById(com.galmeto.future.R.id.kk_moment_play_bg);
        titleBar = rootView.findViewById(com.galmeto.future.R.id.kk_moment_play_title);
        closeButton = rootView.findViewById(com.galmeto.future.R.id.kk_moment_play_close);
        avatarView = rootView.findViewById(com.galmeto.future.R.id.kk_moment_play_avatar);
        nameView = rootView.findViewById(com.galmeto.future.R.id.kk_moment_play_name);
        descView = rootView.findViewById(com.galmeto.future.R.id.kk_moment_play_desc);
        followButton = rootView.findViewById(com.galmeto.future.R.id.kk_moment_play_follow);
        likeAnimView = rootView.findViewById(com.galmeto.future.R.id.kk_moment_like_anim);
        guideView = rootView.findViewById(com.galmeto.future.R.id.kk_moment_guide_view);
        swipeBackLayout = rootView.findViewById(com.galmeto.future.R.id.kk_moment_play_swipe);
        // The swipe layout handles horizontal drags only.
        swipeBackLayout.setDragDirectMode(SwipeBackLayout.DragMode.HORIZONTAL);
        recyclerView = rootView.findViewById(com.galmeto.future.R.id.kk_moment_play_rv);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Both players are created in code rather than found in the layout, and bindDynamic
        // attaches one of them as the adapter header for each entry.
        imagePlayer = new PlayImageView(context);
        videoPlayer = new PlayVideoView(context);
        loadingBar = new ProgressBar(context);
        dynamicAdapter = new MomentCommentAdapter(null);
        // The progress bar is the empty view, and setHeaderAndEmpty lets the header player show
        // alongside it before any rows exist.
        dynamicAdapter.setEmptyView(loadingBar);
        dynamicAdapter.setHeaderAndEmpty(true);
        dynamicAdapter.setOnItemChildClickListener(this);
        dynamicAdapter.setLoadMoreView(new MomentPlayLoadMoreView());
        dynamicAdapter.setHeaderAndEmpty(true);
        recyclerView.setAdapter(dynamicAdapter);

        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                DynamicPlayController.this.guideView.setVisibility(View.GONE);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        closeButton.setOnClickListener(v -> NullSafe.ifNotNull(listener, (n) -> listener.onDismiss()));
        // A rejected comment only shows the kk_dynamic_comment_exist toast; an added one goes
        // through addComment.
        commentView.setCommentCallBack(new AddCommentView.CommentCallBack() {
            @Override
            public void onCommentRejected(ChatItem response) {
                AppUtil.showToastMessage(context.getString(R.string.kk_dynamic_comment_exist));
            }

            @Override
            public void onCommentAdded(ChatItem comment) {
                addComment(comment);
            }
        });
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.SwipeBackListener() {
            @Override
            public void onSwiping(float scale, float fraction, SwipeBackLayout.SwipeDirection direction) {
                // Swiping is re-enabled on every callback and turned off only at the list edges,
                // so moving away from an edge restores it.
                swipeBackLayout.setSwipeEnabled(true);

                // 如果已经是第一条，不允许继续滑动
                if (direction == SwipeBackLayout.SwipeDirection.LEFT && currentIndex <= 0) {
                    swipeBackLayout.setSwipeEnabled(false);
                }
                // 如果已经是列表最后一条，不允许继续滑动
                if (direction == SwipeBackLayout.SwipeDirection.RIGHT && currentIndex >= dynamicList.size() - 1) {
                    // At the last entry, the kk_no_more toast is shown on each swiping callback.
                    AppUtil.showToastResId(R.string.kk_no_more);
                    swipeBackLayout.setSwipeEnabled(false);
                }
            }

            @Override
            public void onSwiped(SwipeBackLayout.SwipeDirection direction) {
                // The listener hears about the swipe before the index moves and the new entry is
                // bound.
                NullSafe.ifNotNull(listener, l -> listener.onPageSwiped());
                switchByDirection(direction);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The new scroll state value is forwarded to both players' seekTo.
                NullSafe.ifNotNull(videoPlayer, v -> videoPlayer.seekTo(newState));
                NullSafe.ifNotNull(imagePlayer, v -> imagePlayer.seekTo(newState));
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Each scroll delta updates both the title bar fade and the comment bar offset.
                refreshTitleBar(dy);
                updateTitleTranslation();
            }
        });

        // Comment paging is delegated to the host, keyed by currentDynamic.ownerId. Nothing is
        // requested before the first bind sets currentDynamic.
        dynamicAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (listener != null && currentDynamic != null) {
                    listener.onLoadMoreComments(currentDynamic.ownerId);
                }
            }
        }, recyclerView);

        // Video player callbacks work as follows: onPlay opens the comment input, onPause shares
        // the entry, onRetry forwards a like to the listener, and onClose opens the more menu.
        videoPlayer.setCallback(new PlayVideoView.PlayVideoCallback() {
            @Override
            public void onPlay(RoomInfo item) {
                NullSafe.ifNotNull(commentView, new Consumer<AddCommentView>() {
                    @Override
                    public void accept(AddCommentView view) {
                        commentView.showInputAndOpenKeyboard();
                        reportEvent("dynamic_comment_click");
                    }
                });
            }

            @Override
            public void onPause(RoomInfo dynamic) {
                shareDynamic(dynamic);
            }

            @Override
            public void onRetry(RoomInfo item) {
                NullSafe.ifNotNull(listener, new Consumer<PlayDetailListener>() {
                    @Override
                    public void accept(PlayDetailListener playDetailListener) {
                        listener.onDynamicLikeClick(item);
                    }
                });
            }

            @Override
            public void onClose(RoomInfo item) {
                showMoreMenu();
            }

            @Override
            public void onFullscreenChanged(boolean isFullscreen) {
                // While lockPullBack is set, nothing changes. With a non-empty list, pull-to-back
                // is disabled in fullscreen and enabled otherwise; with an empty or missing list,
                // it is always enabled.
                if (swipeBackLayout == null || lockPullBack) {
                    return;
                }
                if (dynamicList != null && dynamicList.size() > 0) {
                    swipeBackLayout.setEnablePullToBack(!isFullscreen);
                } else {
                    swipeBackLayout.setEnablePullToBack(true);
                }
            }
        });

        // Same mapping as the video callbacks, except that opening the input reports no event and
        // there is no fullscreen handling.
        imagePlayer.setCallback(new PlayImageView.PlayImageCallback() {
            @Override
            public void onPlay(RoomInfo item) {
                NullSafe.ifNotNull(commentView, new Consumer<AddCommentView>() {
                    @Override
                    public void accept(AddCommentView view) {
                        commentView.showInputAndOpenKeyboard();
                    }
                });
            }

            @Override
            public void onPause(RoomInfo dynamic) {
                shareDynamic(dynamic);
            }

            @Override
            public void onRetry(RoomInfo item) {
                NullSafe.ifNotNull(listener, new Consumer<PlayDetailListener>() {
                    @Override
                    public void accept(PlayDetailListener playDetailListener) {
                        listener.onDynamicLikeClick(item);
                    }
                });
            }

            @Override
            public void onClose(RoomInfo item) {
                showMoreMenu();
            }
        });

        // Tapping the author block opens the profile for currentDynamic.roomId; taps before the
        // first bind are ignored.
        playInfoView.setOnClickListener((n) -> {
            if (currentDynamic == null) {
                return;
            }
            AppUtil.openUserProfile(context, currentDynamic.roomId);
        });

        // When the input flow is shown, the comment bar sits at offset 0. When it is hidden, the
        // bar drops to 58dp and updateTitleTranslation then recomputes the offset from the current
        // scroll.
        commentView.setShowFlowListener((show) -> {
            if (show) {
                NullSafe.ifNotNull(commentView, (n) -> {
                    commentView.setTranslationY(AppUtil.dpToPxWithContext(context, 0));
                });
            } else {
                NullSafe.ifNotNull(commentView, (n) -> {
                    commentView.setTranslationY(AppUtil.dpToPxWithContext(context, 58));
                });
                updateTitleTranslation();
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                reportEvent("dynamic_follow_click");
                // Sends the bound entry's roomId. The follow result later reaches onResult2, which
                // updates the button through updateFollowState.
                NullSafe.ifNotNull(listener, (n) -> listener.onFollowClick(currentDynamic.roomId));
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Asks for confirmation first. Only the confirm button forwards currentDynamic to
     * onDeleteDynamic; cancel just closes the dialog.
     */
    private void confirmDelete() {
        if (context == null || currentDynamic == null) {
            return;
        }
        reportEvent("dynamic_delete_click");
        AppUtil.showDialogWithTwoButtons(context, null, context.getString(com.galmeto.future.R.string.kk_dynamic_video_dialog_delete),
                context.getString(R.string.kk_Confirm_), (dlg, which) -> {
                    dlg.dismiss();
                    NullSafe.ifNotNull(listener, n -> {
                        listener.onDeleteDynamic(currentDynamic);
                    });
                }, context.getString(com.galmeto.future.R.string.kk_Cancel_), (dlg, which) -> dlg.dismiss(), true);
    }


    /**
     * The guide overlay is shown only when AccountCache has no account, and tapping it hides it.
     */
    private void updateGuideVisibility() {
        AccountDbHelper.AccountRecord account = AccountCache.getInstance().getAccount();
        guideView.setVisibility(account == null ? View.VISIBLE : View.GONE);
    }

    /**
     * The keyboard is hidden before the bottom menu opens. An entry whose roomId equals the local
     * user id gets a delete item. Any other entry gets a report item, which sends logged-out users
     * to login instead of the report dialog.
     */
    private void showMoreMenu() {
        Context ctx = context;
        if (ctx == null) {
            return;
        }
        AddCommentView inputView = commentView;
        if (inputView != null) {
            EditText commentEdit = inputView.commentEdit;
            if (commentEdit != null) {
                AppUtil.hideKeyboard(ctx, commentEdit);
            }
        }
        boolean isOwnDynamic = currentDynamic != null && currentDynamic.roomId == LocalSettings.getInstance().getUserId();
        BottomMenuDialog dialog = new BottomMenuDialog(ctx);

        if (isOwnDynamic) {
            dialog.addMenuItem(R.string.kk_delete, R.color.kk_D9298B, view -> {
                confirmDelete();
                dialog.dismiss();
            }, com.galmeto.future.R.id.dynamic_list_item_delete);
        } else {
            dialog.addMenuItem(com.galmeto.future.R.string.kk_user_report_title, R.color.kk_333333, view -> {
                if (!CommonSetting.getInstance().isLoggedIn()) {
                    AppUtil.openLogin(ctx);
                    dialog.dismiss();
                } else {
                    showReportDialog();
                    dialog.dismiss();
                }
            }, com.galmeto.future.R.id.dynamic_list_item_report);
        }
        dialog.show();
    }

    /**
     * Receives one page of comments from the host, and a null or empty page ends paging for this
     * entry. Otherwise each comment is wrapped as a type 2 row and skipped when an equal row is
     * already in the adapter, which depends on MomentFeedItem's equals. The remaining rows are
     * appended and the load-more state is completed.
     */
    public void appendComments(List<ChatItem> comments) {
        if (comments == null || comments.isEmpty()) {
            dynamicAdapter.loadMoreEnd(false);
            return;
        }
        List<MomentFeedItem> currentList = dynamicAdapter.getData();
        List<MomentFeedItem> toBeAdded = new ArrayList<>();

        // 2: comment detail
        for (ChatItem c : comments) {
            if (!currentList.contains(new MomentFeedItem(2, c, c.userId))) {
                toBeAdded.add(new MomentFeedItem(2, c, c.userId));
            }
        }
        dynamicAdapter.addData(toBeAdded);
        dynamicAdapter.loadMoreComplete();
    }

    /**
     * Posted to the main thread. Pull-to-back comes back only when the list is non-empty, the
     * spacer view collapses to height 0, and the comment view is told the keyboard has closed.
     */
    public void onKeyboardHidden() {
        mainHandler.post(() -> {
            if (swipeBackLayout != null && dynamicList != null && !dynamicList.isEmpty()) {
                swipeBackLayout.setEnablePullToBack(true);
            }
            if (keyboardView != null) {
                ViewGroup.LayoutParams layoutParams = keyboardView.getLayoutParams();
                layoutParams.height = 0;
                keyboardView.setLayoutParams(layoutParams);
            }
            if (commentView != null) {
                commentView.onKeyboardStateChanged(false);
            }
        });
    }

    /**
     * Posted to the main thread. Pull-to-back is turned off while typing, and the spacer view
     * takes the keyboard's height; for example, an 800 px keyboard makes the spacer 800 px tall.
     */
    public void onKeyboardShown(int keyboardHeight) {
        mainHandler.post(() -> {
            if (swipeBackLayout != null) {
                swipeBackLayout.setEnablePullToBack(false);
            }
            Logger.logVerbose(TAG, "onKeyboardShown height ==> " + keyboardHeight);
            if (keyboardView != null) {
                ViewGroup.LayoutParams layoutParams = keyboardView.getLayoutParams();
                layoutParams.height = keyboardHeight;
                keyboardView.setLayoutParams(layoutParams);
            }
            if (commentView != null) {
                commentView.onKeyboardStateChanged(true);
            }
        });
    }

    /**
     * Null or empty pages are ignored. setData must have run first so that dynamicList exists. The
     * new entries become reachable by swiping without rebinding the current one.
     */
    public void appendDynamics(List<RoomInfo> loadedDynamic) {
        if (loadedDynamic == null || loadedDynamic.isEmpty()) {
            return;
        }
        dynamicList.addAll(loadedDynamic);
    }

    /**
     * The follow button is hidden for the logged-in user's own id and for ids that CommonSetting
     * already marks as followed; otherwise it is shown.
     */
    public void updateFollowState(long id) {
        long userId = CommonSetting.getInstance().getCurrentUserId();
        if (id == userId) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(!CommonSetting.getInstance().isFollowed(id) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Releases both players and the comment view, drops pending mainHandler posts and removes the
     * callback registration. The like animation's stop is posted on the view, not on mainHandler,
     * so it is not cleared here.
     */
    public void release() {
        NullSafe.ifNotNull(videoPlayer, (n) -> videoPlayer.release());
        NullSafe.ifNotNull(imagePlayer, (n) -> imagePlayer.release());
        NullSafe.ifNotNull(commentView, (n) -> commentView.release());
        NullSafe.ifNotNull(mainHandler, (n) -> mainHandler.removeCallbacksAndMessages(null));
        CallbackManager.getInstance().unregister(registrationId);
        registrationId = null;
    }

    /**
     * Results from CallbackManager are dispatched by type code. Every handled case checks success
     * before touching state, the comment and follow cases also check the parser class, and unknown
     * types are ignored.
     */
    @Override
    public void onResult2(ResponseParser response) throws Exception {
        switch (response.getType()) {
            // follow
            case 10003001:
                if (response instanceof FollowFansParser && ((FollowFansParser) response).isSuccess()) {
                    // getLastFollowId gives the id just followed, and updateFollowState then hides
                    // the button for it.
                    long userId = ((FollowFansParser) response).getLastFollowId();
                    AppUtil.showToastResId(com.galmeto.future.R.string.kk_follow_success);
                    updateFollowState(userId);
                }
                break;
            // follow state changed
            case 10003002:
                if (response instanceof FollowStateParser) {
                    if (((FollowStateParser) response).isSuccess()) {
                        updateFollowState(((FollowStateParser) response).getUserId());
                    }
                }
                break;
            // comment praised
            case 20006019:
                if (response instanceof AddPraiseParser) {
                    if (((AddPraiseParser) response).isSuccess()) {
                        ChatItem praiseInfo = ((AddPraiseParser) response).praiseInfo;
                        // A successful comment praise sets status to 1 and raises the type field
                        // by one before the adapter row is refreshed; the cancel case further down
                        // reverses both.
                        praiseInfo.status = 1;
                        praiseInfo.type += 1;
                        dynamicAdapter.refreshComment(praiseInfo);
                    }
                }
                break;
            // dynamic liked
            case 20006026:
                if (response.isSuccess()) {
                    // A successful like sets followed, increases flag by one, plays the like
                    // animation, refreshes both players and posts the ownerId with code -65404.
                    // The cancel case reverses the state and posts -65403, without the animation.
                    currentDynamic.followed = true;
                    ++currentDynamic.flag;
                    playLikeAnimation();
                    NullSafe.ifNotNull(videoPlayer, l -> videoPlayer.updateLikeState(currentDynamic));
                    NullSafe.ifNotNull(imagePlayer, l -> imagePlayer.showImageData(currentDynamic));
                    EventBusHelper.postCustomEvent(new CustomEvent<>(Long.valueOf(currentDynamic.ownerId), -65404));
                }
                break;
            // dynamic like cancelled
            case 20006027:
                if (response.isSuccess()) {
                    currentDynamic.followed = false;
                    --currentDynamic.flag;
                    NullSafe.ifNotNull(videoPlayer, l -> videoPlayer.updateLikeState(currentDynamic));
                    NullSafe.ifNotNull(imagePlayer, l -> imagePlayer.showImageData(currentDynamic));
                    EventBusHelper.postCustomEvent(new CustomEvent<>(Long.valueOf(currentDynamic.ownerId), -65403));
                }
                break;
            // comment praise cancelled
            case 20006028:
                if (response instanceof AddPraiseParser) {
                    if (((AddPraiseParser) response).isSuccess()) {
                        ChatItem praiseInfo = ((AddPraiseParser) response).praiseInfo;
                        if (praiseInfo != null) {
                            praiseInfo.status = 0;
                            --praiseInfo.type;
                            dynamicAdapter.refreshComment(praiseInfo);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Slides the comment bar up as the list scrolls. The translation is 58dp minus the
     * RecyclerView's own vertical offset (this local shadows the field), clamped to 0. If 58dp is
     * 174 px and the offset is 100 px, the bar sits 74 px down; past 174 px it sits at 0.
     */
    public void updateTitleTranslation() {
        runOnUiThread(() -> {
            float scrollOffset = recyclerView.computeVerticalScrollOffset();
            if (scrollOffset < 0) {
                commentView.setTranslationY(AppUtil.dpToPxWithContext(context, 58));
            } else if (scrollOffset >= 0 && scrollOffset <= AppUtil.dpToPxWithContext(context, 58)) {
                commentView.setTranslationY(AppUtil.dpToPxWithContext(context, 58) - scrollOffset);
            } else {
                commentView.setTranslationY(0);
            }
        });
    }

    /**
     * Only records the id as shown in AccountCache; no request is sent from here.
     */
    public void requestDynamic(String momentId) {
        AccountCache.getInstance().markShown(momentId);
    }

    /**
     * Rows with null content are ignored. The like icon forwards the comment to onCommentLikeClick
     * and the avatar forwards its roomId to onUserAvatarClick, each with its own event report.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        MomentFeedItem result = dynamicAdapter.getItem(position);

        if (result == null) {
            return;
        }

        ChatItem item = result.content;

        if (item == null) {
            return;
        }

        if (id == com.galmeto.future.R.id.kk_comment_zan_img) {
            reportEvent("dynamic_user_comment_like_click");
            NullSafe.ifNotNull(listener, (n) -> listener.onCommentLikeClick(item));
        }

        if (id == com.galmeto.future.R.id.kk_comment_avatar) {
            reportEvent("dynamic_user_comment_click");
            NullSafe.ifNotNull(listener, (n) -> listener.onUserAvatarClick(item.roomId));
        }
    }


    /**
     * Entry point for showing a list; item must not be null. For image entries only, the first
     * media item is shown as a placeholder right away. The start index is the item's position in
     * dynamics, or 0 when the item is absent or the list is null or empty; for example, an item at
     * position 3 gives currentIndex 3. With exactly one entry, the host is asked for more through
     * loadMore(1).
     */
    public void setData(List<RoomInfo> dynamics, RoomInfo item) {
        this.dynamicList = dynamics;
        boolean isVideo = item.isGroup();
        List<MediaItem> images = item.mediaList;
        if (images != null && !images.isEmpty()) {
            MediaItem cover = images.get(0);
            if (cover != null && !isVideo) {
                imagePlayer.showPlaceholder(cover.name);
            }
        }
        if (this.dynamicList != null && !dynamicList.isEmpty()) {
            currentIndex = (dynamicList.indexOf(item) != -1) ? dynamicList.indexOf(item) : 0;
        } else {
            currentIndex = 0;
        }
        updateGuideVisibility();
        bindDynamic(item);
        if (dynamics != null && !dynamics.isEmpty() && dynamics.size() == 1) {
            NullSafe.ifNotNull(listener, (n) -> listener.loadMore(1));
        }
    }


    /**
     * Shows the like animation once. The delay is the sum of all frame durations, so three 50 ms
     * frames give 150 ms, after which the animation stops and the view is hidden. The view's
     * drawable must be an AnimationDrawable for the cast to succeed.
     */
    public void playLikeAnimation() {
        likeAnimView.setVisibility(View.VISIBLE);
        AnimationDrawable likeAnimDrawable = (AnimationDrawable) likeAnimView.getDrawable();
        ((AnimationDrawable) likeAnimView.getDrawable()).start();
        int duration = 0;
        for (int i = 0; i < likeAnimDrawable.getNumberOfFrames(); i++) {
            duration += likeAnimDrawable.getDuration(i);
        }

        likeAnimView.postDelayed(() -> {
            likeAnimDrawable.stop();
            ImageView animView = likeAnimView;
            if (animView != null) {
                animView.setVisibility(View.GONE);
            }
        }, duration);
    }
}
