/*
 * Shows a full-screen dialog that plays one news item at a time with its comments below, and lets
 * the user swipe horizontally to the previous or next item in a list. setData copies the list,
 * builds the KeyboardDialog and inflates the views once; show registers this object with
 * CallbackManager and calls showNews, which binds the header, resets paging and loads the first
 * page of comments. Some requests report through inline callbacks, while onResult2 switches on the
 * parser type and reads extras that the parsers built here attach. Comment paging (commentOffset,
 * loadingMore) and news paging (loadedCount, dynamicFrom, reloadFlag) are shared by the scroll and
 * swipe listeners and the load methods. Dismissing the dialog releases playback, clears the list
 * and then drops the references held here.
 */
package com.galmeto.meshow.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.x.KeyboardDialog;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.pop.SharePopup;
import com.galmeto.kkcommon.room.audio.AudioFocusManager;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.http.parser.CancelFollowParser;
import com.galmeto.kkcommon.sns.parser.FollowFansParser;
import com.galmeto.kkcommon.sns.parser.NewsDetailParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.FollowRequest;
import com.galmeto.kkcommon.sns.httpnew.reqtask.ReportUserRequest;
import com.galmeto.kkcommon.struct.BannerItem;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.struct.FeedItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.PlayerUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.CommentMenuDialog;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.kkcommon.widget.KeyboardLayout;
import com.galmeto.kkcommon.widget.SwipeBackLayout;
import com.galmeto.kkcommon.widget.BottomMenuDialog;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.discovery.DynamicPublishManager;
import com.galmeto.meshow.dynamic.detail.DynamicDetailAdapter;
import com.galmeto.meshow.dynamic.detail.DynamicVideoAdapter;
import com.galmeto.meshow.main.userprofile.UserProfileActivity;
import com.galmeto.meshow.room.http.request.CancelLikeCommentRequest;
import com.galmeto.meshow.room.http.request.CancelLikeNewsRequest;
import com.galmeto.meshow.room.http.request.CommentListRequest;
import com.galmeto.meshow.room.http.request.DeleteCommentRequest;
import com.galmeto.meshow.room.http.news.DeleteNewsRequest;
import com.galmeto.meshow.room.http.request.DynamicListRequest;
import com.galmeto.meshow.room.http.request.FeedRequest;
import com.galmeto.meshow.room.http.request.LikeCommentRequest;
import com.galmeto.meshow.room.http.request.LikeNewsRequest;
import com.galmeto.meshow.room.http.request.NewsDetailRequest;
import com.galmeto.meshow.room.http.request.NewsListRequest;
import com.galmeto.meshow.room.sns.httpparser.AddPraiseParser;
import com.galmeto.meshow.room.sns.httpparser.CommentListParser;
import com.galmeto.meshow.room.sns.httpparser.NewsListParser;
import com.galmeto.meshow.room.sns.httpparser.UserNewsListParser;
import com.galmeto.meshow.widget.AddCommentView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Callback2 so show can register it with CallbackManager, and KeyboardCallback so the
 * dialog attached in setData can report keyboard height changes.
 */
public class VideoDetailDialog implements Callback2, BaseActivity.KeyboardCallback{
    public final static String TAG = "k0";
    Context context;
    /**
     * Passed to DynamicVideoAdapter when the views are built.
     */
    private VideoPlaybackHost listener;
    /**
     * Own copy of the news list being swiped through; setData copies into it and the load methods
     * append later pages.
     */
    private List<RoomInfo> videoList;
    /**
     * Created in setData; swipe, keyboard and comment-opening work is posted through it, and
     * release clears its queue.
     */
    private Handler handler;
    private KeyboardDialog dialog;
    private View rootView;
    private SwipeBackLayout swipeLayout;
    private ImageView zanAnimView;
    /**
     * True unless bindNews finds the banner ratio in range; it decides whether the header fades
     * with scrolling and whether the comment bar slides in with the list.
     */
    private boolean darkStyle = true;
    /**
     * Number of comments appended for the current news, used as the next page offset; showNews
     * resets it to 0.
     */
    private int commentOffset = 0;
    private int pageSize = 20;
    private boolean hasNextPage = true;
    /**
     * Keeps loadMoreComments from starting a second request while one is pending; set before a
     * request and cleared when its result arrives.
     */
    private boolean loadingMore = false;
    DynamicVideoAdapter adapter;
    private RecyclerView videoRecycler;
    private LinearLayoutManager layoutManager;
    /**
     * Index of the shown item in videoList, or -1 after swiping past either end.
     */
    private int currentIndex = -1;
    private boolean keyboardShown = false;
    /**
     * Handed to the adapter with each news; switchNews and clearNewsList reset it to 0, so only
     * the item shown right after setData receives the caller's value.
     */
    private long lastTime;
    private RoomInfo currentNews;
    private TextView followView;
    private TextView nameView;
    private ImageView avatarView;
    private TextView locationView;
    private LinearLayout userInfoLayout;
    private View keyboardView;
    /**
     * Cached layout params of keyboardView, whose height is set to the keyboard height while it is
     * open and back to 0 when it hides.
     */
    private RelativeLayout.LayoutParams commentLayoutParams;
    private RelativeLayout topLayout;
    /**
     * Set when scrollToPosition targets an item below the screen; the next onScrolled applies the
     * header offset once it is laid out.
     */
    private boolean pendingScroll;
    private ImageView closeButton;
    private PopupLayer actionPopup;
    /**
     * Selects which request loadMore uses for the next page of news; loadMoreVideo can switch it
     * to 6.
     */
    private int dynamicFrom;
    /**
     * Offset of the next news page; it grows by every item returned, including items skipped as
     * duplicates and, for the feed, ad items.
     */
    private int loadedCount;
    AddCommentView commentView;
    private UpdateCallback updateCallback;
    /**
     * Id returned by CallbackManager.register; a non-empty value stops show from registering
     * twice, and release unregisters it.
     */
    private String callbackId;
    private DismissCallback dismissCallback;
    private long targetUserId;
    /**
     * Last value passed to reload, handed on when loadMore goes through loadMoreVideo.
     */
    private boolean reloadFlag;

    public interface DismissCallback {
        void onDismiss();
    }

    public interface UpdateCallback {
        void onChanged();
    }

    /**
     * Only stores the arguments; setData must run before show, because it creates the handler and
     * dialog and inflates the views that showNews uses.
     */
    public VideoDetailDialog(Context context, VideoPlaybackHost listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Runs last in the dismiss listener: drops the context and callbacks, clears queued handler
     * work and the list, and unregisters from CallbackManager so this object no longer receives
     * results there.
     */
    private void release() {
        context = null;
        listener = null;
        dismissCallback = null;
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        if (callbackId != null) {
            CallbackManager.getInstance().unregister(callbackId);
            callbackId = null;
        }
        if (videoList != null) {
            videoList.clear();
        }
        if (commentView != null) {
            commentView.release();
        }
        currentIndex = 0;
        currentNews = null;
        dialog = null;
        lastTime = 0L;
    }

    /**
     * Confirms and then submits DeleteNewsRequest for currentNews.ownerId; the ApiResult parser
     * carries the same id as its newsId extra, which the onResult2 branch reading it uses to drop
     * the item and close the dialog.
     */
    private void showDeleteDialog() {
        if (currentNews != null && context != null) {
            DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(context);
            builder.setMessage(R.string.kk_dynamic_video_dialog_delete);
            builder.setPositiveTextColor(R.color.kk_custom_dialog_btn_stake_color);
            builder.setPositiveButton(com.galmeto.bangim.R.string.kk_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // currentNews is read when the button is pressed, so it is the item shown at
                    // that moment.
                    RequestDispatcher.getInstance().submit(new DeleteNewsRequest(context, currentNews.ownerId) {
                        @Override
                        public ResponseParser createParser() {
                            ApiResult parser = new ApiResult();
                            parser.putExtra("newsId", currentNews.ownerId);
                            return parser;
                        }
                    });
                }
            });
            builder.setNegativeButton(R.string.kk_Cancel_, null);
            builder.create().show();
        }
    }

    /**
     * Builds a bottom menu for currentNews: when its roomId equals the logged-in user id the menu
     * offers delete, otherwise it offers report, which sends visitors to login instead of opening
     * the report options.
     */
    private void showMoreMenu() {
        if (context == null) {
            return;
        }
        AppUtil.hideKeyboard(context, commentView.commentEdit);
        boolean isSelf = (currentNews != null && currentNews.roomId == LocalSettings.getInstance().getUserId()) ;

        BottomMenuDialog menuDialog = new BottomMenuDialog(context);
        if (isSelf) {
            menuDialog.addMenuItem(com.galmeto.bangim.R.string.kk_delete, com.galmeto.bangim.R.color.kk_D9298B, (new View.OnClickListener() {
                public void onClick(View v) {
                    showDeleteDialog();
                    menuDialog.dismissMenu();
                }
            }), R.id.dynamic_list_item_delete);
        } else {
            menuDialog.addMenuItem(R.string.kk_user_report_title, com.galmeto.bangim.R.color.kk_333333, new View.OnClickListener() {
                public void onClick(View v) {
                    if (CommonSetting.getInstance().isVisitor()) {
                        AppUtil.openLogin(context);
                    } else {
                        showReportMenu();
                    }
                    menuDialog.dismissMenu();
                }
            }, R.id.dynamic_list_item_report);
        }
        menuDialog.showMenu();
    }

    /**
     * Opened from the adapter's item click; the menu has a single delete entry, and
     * DeleteCommentListener receives the menu so it can close it once the confirmation is showing.
     */
    private void showDeleteCommentDialog(ChatItem news, int position) {
        if (news == null) {
            return;
        }
        CommentMenuDialog menuDialog = new CommentMenuDialog(context);
        menuDialog.setMode(1);
        menuDialog.addMenuItem(com.galmeto.bangim.R.string.kk_delete, com.galmeto.bangim.R.color.kk_D9298B, new DeleteCommentListener(this, news, position, menuDialog), R.id.dynamic_list_item);
        menuDialog.open();
    }

    /**
     * Opens the popup only if the layer exists and is hidden or is showing something other than a
     * SharePopup, so a repeat tap does not reopen the share popup; the window dims to 0.5 alpha
     * and the dismiss listener restores 1.0.
     */
    private void showCommentPopup() {
        if (actionPopup != null && (!actionPopup.isShowing() || !(actionPopup.getCurrentPopup() instanceof SharePopup))) {
            if (currentNews == null) {
                return;
            }
            actionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    AppUtil.setWindowAlpha(context, 1.0f);
                }
            });
            AppUtil.showPopupWithClick(context, actionPopup, currentNews, 6);
            AppUtil.setWindowAlpha(context, 0.5f);
        }
    }

    /**
     * Plays the frame animation and hides the view after the sum of all frame durations; for
     * example 10 frames of 50 ms hide it after 500 ms.
     */
    private void playZanAnimation() {
        zanAnimView.setVisibility(View.VISIBLE);
        final AnimationDrawable animation = (AnimationDrawable) zanAnimView.getDrawable();
        ((AnimationDrawable) zanAnimView.getDrawable()).start();
        int duration = 0;
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            duration += animation.getDuration(i);
        }

        zanAnimView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animation != null){
                    animation.stop();
                }
                if (null != zanAnimView){
                    zanAnimView.setVisibility(View.GONE);
                }
            }
        }, duration);
    }

    /**
     * Slides the comment bar in as the list scrolls: it starts 58 dp below its place and moves up
     * by the scroll offset until it rests at 0. With 58 dp = 174 px, an offset of 100 px gives a
     * translation of 74 px, and any offset past 174 px gives 0.
     */
    private void updateCommentPosition() {
        float scrollOffset = videoRecycler.computeVerticalScrollOffset();
        if (scrollOffset < 0) {
            commentView.setTranslationY(AppUtil.dpToPxWithContext(context, 58));
            return;
        }
        if ((scrollOffset >= 0) && (scrollOffset <= AppUtil.dpToPxWithContext(context,58))) {
            commentView.setTranslationY(AppUtil.dpToPxWithContext(context,58) - scrollOffset);
            return;
        }
        commentView.setTranslationY(0);
    }

    /**
     * Likes currentNews when isShow is true and cancels the like otherwise; nothing local changes
     * here, as currentNews.followed and flag are only updated in onResult2.
     */
    private void toggleZan(boolean isShow) {
        LogUtil.debug(TAG, "zan boolean = " + isShow);
        if (redirectIfNotLogin() || currentNews == null) return;
        if (isShow) {
            RequestDispatcher.getInstance().submit(new LikeNewsRequest(context, currentNews.ownerId));
            EventReporter.onEvent("197", "19702");
        } else {
            RequestDispatcher.getInstance().submit(new CancelLikeNewsRequest(context, currentNews.ownerId));
            EventReporter.onEvent("197", "19708");
        }
    }

    /**
     * Returns true after opening the login screen, so callers stop before sending a request.
     */
    private boolean redirectIfNotLogin() {
        if (LocalSettings.getInstance().isNotLoggedIn()) {
            context.startActivity(new Intent(context, UserLogin.class));
            return true;
        }
        return false;
    }

    /**
     * Users who are logged out, or have no stored user info, go to login instead of following.
     */
    private void followUser(Long userId) {
        if (LocalSettings.getInstance().isNotLoggedIn()
                || LocalSettings.getInstance().getUserInfo() == null) {
            context.startActivity(new Intent(context, UserLogin.class));
        } else {
            RequestDispatcher.getInstance().submit(new FollowRequest(context, userId, userId));
        }
    }

    /**
     * Requests one page of comments for currentNews and appends only those the adapter does not
     * already hold. commentOffset grows by the number appended: a page of 20 with 2 already listed
     * adds 18 and advances the offset by 18.
     */
    private void loadComments(int offset, int count) {
        if (currentNews == null) {
            return;
        }
        RequestDispatcher.getInstance().submit(new CommentListRequest(context, currentNews.ownerId, offset, count, new Callback2<CommentListParser>() {
            @Override
            public void onResult2(CommentListParser parser) {
                if (parser.getCode() == 0L) {
                    List<ChatItem> comments = parser.comments;
                    if (comments != null) {
                        List<ChatItem> newList = new ArrayList();
                        for (ChatItem item : comments) {
                            if (adapter != null && adapter.getData().contains(item)){
                                continue;
                            }
                            newList.add(item);
                        }
                        if (adapter != null) {
                            adapter.appendItems(newList);
                        }

                        commentOffset += newList.size();
                    }
                }else if (parser.getCode() == 6070006L) {
                    if (adapter != null) {
                        adapter.appendItems(new ArrayList<ChatItem>());
                    }
                    LogUtil.warn(TAG, "get comment fail " + parser.getCode());
                }
                // Cleared at the end of the callback whatever the code, so a later scroll can
                // request again.
                loadingMore = false;
            }
        }) {
            @Override
            public long[] getAcceptedCodes() {
                return new long[]{0L, 6070006L};
            }
        });
    }

    /**
     * Fetches the latest detail for currentNews and passes it to showNews, which rebinds the
     * header and reloads comments from offset 0.
     */
    private void refreshNews() {
        if (currentNews == null) {
            return;
        }
        RequestDispatcher.getInstance().submit(new NewsDetailRequest(context, this.currentNews.ownerId, new Callback2<NewsDetailParser>() {
            @Override
            public void onResult2(NewsDetailParser parser) {
                if (parser.getCode() == 0L) {
                    RoomInfo detail = parser.detail;
                   showNews(detail);
                }
            }
        }));
    }

    /**
     * Sets AppEnvironment.loadState to 9 before entering the room with currentNews' roomId, seat
     * count and seat mode.
     */
    private void openNewsDetail() {
        if (currentNews == null) {
            return;
        }
        AppEnvironment.loadState = 9;
        AppUtil.enterRoomWithFrom(context, currentNews.roomId, currentNews.roomId, currentNews.maxSeats, currentNews.seatMode, AppUtil.getChannelAction(null, "DongTai.Spec"));
    }

    /**
     * Emptying the list also turns horizontal swiping off, as there is nothing left to switch to.
     */
    private void clearNewsList() {
        lastTime = 0L;
        if (videoList != null) {
            videoList.clear();
            if (swipeLayout != null) {
                swipeLayout.setEnablePullToBack(false);
            }
        }
    }

    /**
     * Inflates and wires the views once; the rootView check makes later setData calls reuse them.
     * It reads videoList's size, so setData fills the list before calling it.
     */
    private void initView() {
        if (rootView != null) {
            return;
        }
        int verticalMenuHeight = AppEnvironment.fallbackHeight;
        int width = AppEnvironment.fixedWidth;
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_dynamic_video_detail, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        swipeLayout = rootView.findViewById(R.id.swipe_layout);
        // An empty list keeps horizontal swiping off from the start.
        if (videoList.size() == 0) {
            swipeLayout.setEnablePullToBack(false);
        }
        swipeLayout.setDragDirectMode(SwipeBackLayout.DragDirectMode.HORIZONTAL);
        swipeLayout.setOnSwipeBackListener(new SwipeBackLayout.SwipeBackListener() {
            @Override
            public void onViewPositionChanged(float fractionAnchor, float fractionScreen, SwipeBackLayout.DragEdge dragEdge) {
                // Swiping is re-enabled on each move and blocked again at the ends, so the check
                // follows currentIndex as it changes.
                swipeLayout.setCanSwipe(true);
                if (videoList == null || videoList.size() == 0) {
                    return;
                }
                // block swiping past the first or the last news
                if (currentIndex <= 0 && dragEdge == SwipeBackLayout.DragEdge.LEFT) {
                    swipeLayout.setCanSwipe(false);
                }
                // At the last item a right swipe shows the no-more toast and is blocked instead of
                // switching.
                if (currentIndex >= videoList.size() - 1  && dragEdge == SwipeBackLayout.DragEdge.RIGHT) {
                    AppUtil.showToastResId(com.galmeto.bangim.R.string.kk_no_more);
                    swipeLayout.setCanSwipe(false);
                }
            }

            @Override
            public void onSwipeFinished(final SwipeBackLayout.DragEdge edge) {
                LogUtil.info("devlog", "dragEdge = " + edge);
                // switchNews is posted so it runs after the swipe callback has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switchNews(edge);
                    }
                });
            }
        });
        zanAnimView = (ImageView) rootView.findViewById(R.id.zan_anim_img);
        ((AnimationDrawable) zanAnimView.getDrawable()).stop();
        zanAnimView.setVisibility(View.GONE);
        // This local KeyboardLayout shadows the rootView field, which is reached through
        // this.rootView below.
        KeyboardLayout rootView = (KeyboardLayout) this.rootView.findViewById(com.galmeto.bangim.R.id.root_view);
        keyboardView = this.rootView.findViewById(R.id.keyboard_view);
        commentView = this.rootView.findViewById(R.id.comment_view);
        commentView.setUserNews(currentNews);
        commentView.setCommentCallBack(new AddCommentView.CommentCallBack() {
            @Override
            public void onCommentRejected(ChatItem item) {
               // A rejected comment offers to like the existing comment instead, through
               // showCommentExistDialog.
               showCommentExistDialog(item);
                AppUtil.hideKeyboard(context, commentView.commentEdit);
            }

            @Override
            public void onCommentAdded(ChatItem item) {
                // A new comment is posted to the adapter, then the keyboard closes and the input
                // is cleared.
                if (adapter != null && item != null) {
                    adapter.postComment(item);
                }
                AppUtil.hideKeyboard(context, commentView.commentEdit);
                commentView.clearInput();
                EventReporter.onEvent("197", "19709");
            }
        });
        commentView.setShowFlowListener(new AddCommentView.ShowFlowListener() {
            @Override
            public void onShowChanged(boolean hasChange) {
                // Only dark style moves the bar: a change pins it at 0, otherwise it drops back 58
                // dp and is then placed by the current scroll offset.
                if (darkStyle) {
                    if (hasChange) {
                        NullSafe.ifPresent(commentView, view -> view.setTranslationY(AppUtil.dpToPxWithContext(context, 0)));
                    } else {
                        NullSafe.ifPresent(commentView, view -> view.setTranslationY(AppUtil.dpToPxWithContext(context, 58)));
                        updateCommentPosition();
                    }
                }
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                AppUtil.hideKeyboard(context, commentView.commentEdit);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        videoRecycler = this.rootView.findViewById(R.id.recycler_view);

        topLayout = this.rootView.findViewById(R.id.top_layout);
        userInfoLayout = this.rootView.findViewById(R.id.user_info_layout);
        userInfoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Opens the profile of currentNews.roomId with its notice and online state.
                AppUtil.openUserProfileSimple(context, currentNews.roomId, false, false,
                        currentNews.notice, currentNews.isOnline());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        nameView = this.rootView.findViewById(com.galmeto.bangim.R.id.name);
        locationView = this.rootView.findViewById(R.id.location_info);
        avatarView = this.rootView.findViewById(R.id.avatar);
        followView = this.rootView.findViewById(R.id.follow);
        followView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                followUser(currentNews.roomId);
                EventReporter.onEvent("197", "19701");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        closeButton = this.rootView.findViewById(R.id.btn_exit);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        actionPopup = new PopupLayer(this.rootView);
        // Restores full window alpha once any popup in the layer closes.
        actionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                AppUtil.setWindowAlpha(context, 1.0f);
            }
        });
        layoutManager = new LinearLayoutManager(context);
        videoRecycler.setLayoutManager(layoutManager);
        adapter = new DynamicVideoAdapter(context, videoRecycler, listener);
        adapter.setListener(new DynamicVideoAdapter.DynamicVideoListener() {
            @Override
            public void onShare() {
                showCommentPopup();
                EventReporter.onEvent("197", "19704");
            }

            @Override
            public void onSeek(long userId) {
                // Opens UserProfileActivity only when the context is an Activity.
                if (context != null && context instanceof Activity) {
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("userId", userId);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onItemClick(ChatItem item, int position) {
                toggleCommentZan(item);
            }

            @Override
            public void onMore() {
                showMoreMenu();
                EventReporter.onEvent("197", "19705");
            }

            @Override
            public void onComment() {
                // Non-visitors are scrolled to adapter position 1 when fansCount is above 0; in
                // every case the input opens 100 ms later.
                if (!CommonSetting.getInstance().isVisitor()) {
                    if (currentNews != null && currentNews.fansCount > 0) {
                        scrollToPosition(1);
                    }
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commentView.showInputAndOpenKeyboard();
                    }
                }, 100);
                EventReporter.onEvent("197", "19703");
            }

            @Override
            public void onFollow() {
                // Likes or unlikes the news, choosing the opposite of currentNews.followed.
                toggleZan(!currentNews.followed);
            }

            @Override
            public void onDelete() {
                showDeleteDialog();
            }

            @Override
            public void onFullScreenChange(boolean isFull) {
                // Ignored while the keyboard is open. Turning swiping on also needs a non-empty
                // list; turning it off has no such check.
                if (swipeLayout != null && !keyboardShown) {
                    if (isFull) {
                        if (videoList != null && videoList.size() > 0) {
                            swipeLayout.setEnablePullToBack(isFull);
                        }
                    }else{
                        swipeLayout.setEnablePullToBack(isFull);
                    }
                }
            }

            @Override
            public void onVideoPlay() {
                openNewsDetail();
                EventReporter.onEvent("197", "19706");
            }

            @Override
            public void onVideoReplay() {
                // Moves on to the next news as if swiped right.
                switchNews(SwipeBackLayout.DragEdge.RIGHT);
            }
        });
        adapter.setItemClickListener(new DynamicDetailAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ChatItem item, int position) {
                // A tap on a comment opens the delete menu for it.
                showDeleteCommentDialog(item, position);
            }
        });
        videoRecycler.setAdapter(adapter);
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                float allMenuHeight = (float) (topLayout.getMeasuredHeight() + AppEnvironment.fixedWidth);
                // finish a scroll to the first comment that started off screen
                if (pendingScroll) {
                    pendingScroll = false;
                    // Adapter position 1 is child index 1 - firstVisible; with first visible 0 it
                    // is child 1, and the list scrolls so its top lands 30 dp below the header
                    // height.
                    int top = 1 - ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    if (top >= 0 && top < recyclerView.getChildCount()) {
                        int needScroll = recyclerView.getChildAt(top).getTop();
                        recyclerView.smoothScrollBy(0, needScroll - AppUtil.dpToPx(30) - (int) allMenuHeight);
                    }
                }

                if (adapter == null) {
                    return;
                }
                float scrollOffset = recyclerView.computeVerticalScrollOffset();
                int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                LogUtil.debug(TAG, "position = " + position + " offset = " + scrollOffset);
                int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int adapterP = adapter.getItemCount();
                LogUtil.debug(TAG, "endp = " + lastPosition + "\t adapterp = " + adapterP);
                // Reaching the load-more row asks for the next comment page; loadMoreComments
                // ignores the call while a request is pending.
                if (adapter.getItemViewType(lastPosition) == DynamicVideoAdapter.ItemType.ITEM_TYPE_LOAD_MORE.ordinal()) {
                    loadMoreComments();
                }

                int listHeight = recyclerView.getHeight();
                int verticalPlayerHeight = AppEnvironment.fallbackHeight - AppEnvironment.fixedWidth;
                LogUtil.debug(TAG, "list height = " + listHeight + " screenHeight = " + verticalPlayerHeight);
                // Header styling only runs while the first item is still visible.
                if (position != 0) {
                    return;
                }
                if (darkStyle) {
                    // The bar starts hidden; the first scroll shows it 58 dp down before placing
                    // it.
                    if (commentView.getVisibility() == View.GONE) {
                        commentView.setVisibility(View.VISIBLE);
                        commentView.setTranslationY(AppUtil.dpToPxWithContext(context, 58));
                    }
                    updateCommentPosition();
                    // At the bottom of the list the bar is pinned fully in place.
                    if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                        commentView.setTranslationY(0);
                    }
                    // fade the top bar from transparent to white while scrolling down
                    if (scrollOffset >= allMenuHeight * 2) {
                        topLayout.setBackgroundColor(ColorUtils.setAlphaComponent(context.getResources().getColor(com.galmeto.bangim.R.color.kk_white), 255));
                        userInfoLayout.setBackgroundColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_white));
                        closeButton.setImageResource(ResourceUtil.getDrawableId("kk_meshow_vert_top_close_black"));
                        nameView.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_333333));
                        locationView.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_333333));
                    } else if (scrollOffset >= allMenuHeight) {
                        int alpha = (int) ((scrollOffset - allMenuHeight) / allMenuHeight * 255.0f);
                        alpha = alpha < 255 ? alpha : 255;
                        topLayout.setBackgroundColor(ColorUtils.setAlphaComponent(context.getResources().getColor(com.galmeto.bangim.R.color.kk_white), alpha));
                        userInfoLayout.setBackgroundDrawable(ResourceUtil.getDrawable("kk_meshow_vert_top_avatar_backgound9"));
                        closeButton.setImageResource(ResourceUtil.getDrawableId("kk_meshow_vert_top_close"));
                        nameView.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_white));
                        locationView.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_white));
                    } else {
                        topLayout.setBackgroundDrawable(null);
                        userInfoLayout.setBackgroundDrawable(ResourceUtil.getDrawable("kk_meshow_vert_top_avatar_backgound9"));
                        closeButton.setImageResource(ResourceUtil.getDrawableId("kk_meshow_vert_top_close"));
                        nameView.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_white));
                        locationView.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_white));
                    }
                } else {
                    // Light style keeps the bar in place at every offset.
                    commentView.setTranslationY(0);
                }

            }
        };
        videoRecycler.addOnScrollListener(onScrollListener);
    }

    /**
     * Requests the page at commentOffset only when hasNextPage is set and no request is pending.
     */
    private void loadMoreComments() {
        if (hasNextPage && !loadingMore) {
            loadingMore = true;
            loadComments(commentOffset, pageSize);
        }
    }

    /**
     * Appends the next news page as returned, without skipping duplicates, and turns swiping on
     * once the list has items.
     */
    private void loadMoreNews(int offset, int count) {
        RequestDispatcher.getInstance().submit(new NewsListRequest(offset, count, new Callback2<NewsListParser>() {
            @Override
            public void onResult2(NewsListParser parser) throws Exception {
                if (parser.isSuccess()) {
                    List<RoomInfo> newsList = parser.getNewsList();
                    if (newsList != null) {
                        if (videoList != null) {
                            videoList.addAll(newsList);
                            loadedCount += newsList.size();
                            if (videoList.size() > 0) {
                                if (swipeLayout != null) {
                                    swipeLayout.setEnablePullToBack(true);
                                }
                            }
                        }

                    }
                }
            }
        }));
    }

    /**
     * Loads the target user's list, passing 8 where loadMoreVideo passes 15, and keeps only new
     * items that have a banner. loadedCount still grows by the whole page: 20 returned with 3
     * skipped adds 17 items but advances the offset by 20.
     */
    private void loadMoreDynamic(int offset, int count) {
        RequestDispatcher.getInstance().submit(new DynamicListRequest(context, targetUserId, offset, count, 8, new Callback2<UserNewsListParser>() {
            @Override
            public void onResult2(UserNewsListParser parser) throws Exception {
                if (parser.isSuccess()) {
                    List<RoomInfo> newsList = parser.getNewsList();
                    if (newsList != null) {
                        if (videoList != null) {
                            for (RoomInfo info : newsList) {
                                if (videoList.contains(info) || (info.banner == null)) {
                                    continue;
                                }
                                videoList.add(info);
                            }
                            loadedCount += newsList.size();
                            if (videoList.size() > 0) {
                                if (swipeLayout != null) {
                                    swipeLayout.setEnablePullToBack(true);
                                }
                            }
                        }
                    }
                }
            }
        }));
    }

    /**
     * Chooses the request by dynamicFrom: 0 loadFeed, 6 loadMoreDynamic, 1 loadMoreNews, 7
     * loadMoreVideo with reloadFlag; any other value loads nothing. Each asks for 20 items at
     * loadedCount.
     */
    private void loadMore() {
        LogUtil.debug(TAG, "loadMoreVideo dynamicFrom == " + dynamicFrom);
        switch (dynamicFrom) {
            case 0:
                loadFeed(loadedCount, 20);
                break;
            case 6:
                loadMoreDynamic(loadedCount, 20);
                break;
            case 1:
                loadMoreNews(loadedCount, 20);
                break;
            case 7:
                loadMoreVideo(loadedCount, 20, reloadFlag);
                break;
        }
    }

    /**
     * A target at or above the first visible item is scrolled to directly; a visible target is
     * scrolled so its top lands 30 dp below the header; a target below the screen is scrolled into
     * view, and pendingScroll lets onScrolled apply the offset afterwards.
     */
    private void scrollToPosition(int position) {
        float allMenuHeight = (float) (topLayout.getMeasuredHeight() + AppEnvironment.fixedWidth);
        int firstId = layoutManager.findFirstVisibleItemPosition();
        int lastId = layoutManager.findLastVisibleItemPosition();
        if (position <= firstId) {
            videoRecycler.smoothScrollToPosition(position);
        } else if (position <= lastId) {
            // The child index is the position minus the first visible position.
            int top = videoRecycler.getChildAt(position - firstId).getTop();
            videoRecycler.smoothScrollBy(0, top - AppUtil.dpToPx(30) - (int) allMenuHeight);
        } else {
            videoRecycler.smoothScrollToPosition(position);
            pendingScroll = true;
        }
    }

    /**
     * Packs the report into a FeedItem: type 3, userId from roomId when positive, nickname from a
     * non-empty title, timestamp from ownerId and level from reportType; success shows a toast and
     * passes the level to reportLoginClick.
     */
    private void reportNews(int reportType) {
        final FeedItem feed = new FeedItem();
        feed.setType(3);
        if (currentNews != null) {
            if (currentNews.roomId > 0) {
                feed.setUserId(currentNews.roomId);
            }
            if (!TextUtils.isEmpty(currentNews.title)) {
                feed.setNickname(currentNews.title);
            }
            feed.setTimestamp(currentNews.ownerId);
        }
        feed.setLevel(reportType);
        RequestDispatcher.getInstance().submit(new ReportUserRequest(new Callback2<ApiResult>() {

            public void onResult2(ApiResult result) throws Exception {
                if (result.isSuccess()) {
                    AppUtil.reportLoginClick(context, feed.getLevel());
                    AppUtil.showToastByResId(context, com.galmeto.bangim.R.string.kk_user_report_success);
                }
            }
        }, feed));
    }

    /**
     * Each option reports with its own type, 1 to 4, and closes the menu.
     */
    private void showReportMenu() {
        final BottomMenuDialog menuDialog = new BottomMenuDialog(context);
        menuDialog.addOption(com.galmeto.bangim.R.string.kk_user_report_red, new View.OnClickListener() {
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                reportNews(1);
                menuDialog.dismissMenu();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        menuDialog.addOption(com.galmeto.bangim.R.string.kk_user_report_yellow, new View.OnClickListener() {
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                reportNews(2);
                menuDialog.dismissMenu();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        menuDialog.addOption(com.galmeto.bangim.R.string.kk_user_report_green, new View.OnClickListener() {
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                reportNews(3);
                menuDialog.dismissMenu();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        menuDialog.addOption(com.galmeto.bangim.R.string.kk_user_report_other, new View.OnClickListener() {
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                reportNews(4);
                menuDialog.dismissMenu();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        menuDialog.addCancelItem();
        menuDialog.showMenu();
        menuDialog.setMarginType(1);
    }

    /**
     * Releases the current video, preloads when near the end, then moves currentIndex by the swipe
     * edge. With 20 items, index 15 or above triggers loadMore when dynamicFrom is not negative.
     */
    private void switchNews(SwipeBackLayout.DragEdge dragEdge) {
        if (adapter != null) {
            adapter.releaseVideo();
        }
        if (videoList == null || videoList.size() == 0) {
            AppUtil.showToastMessage(context.getString(com.galmeto.bangim.R.string.kk_no_more));
            return;
        }
        // preload when close to the end of the list
        if (currentIndex >= videoList.size() - 5 && dynamicFrom >= 0) {
            loadMore();
        }
        if (dragEdge == SwipeBackLayout.DragEdge.RIGHT) {
            currentIndex++;
        } else if (dragEdge == SwipeBackLayout.DragEdge.LEFT) {
            currentIndex--;
        }
        // Out of range leaves the index at -1, so a later right swipe starts again at 0.
        if (currentIndex >= videoList.size() || currentIndex < 0) {
            currentIndex = -1;
            AppUtil.showToastMessage(context.getString(com.galmeto.bangim.R.string.kk_no_more));
            return;
        }
        // Clearing lastTime means only the first news shown after setData gets the caller's time.
        lastTime = 0L;
        showNews(videoList.get(currentIndex));
        if (dragEdge == SwipeBackLayout.DragEdge.RIGHT) {
            EventReporter.onEvent("197", "19713");
        } else if (dragEdge == SwipeBackLayout.DragEdge.LEFT) {
            EventReporter.onEvent("197", "19714");
        }
    }

    /**
     * Fills the header from currentNews and picks its style; without a banner darkStyle keeps its
     * last value. Light style gets an opaque white header with dark text, dark style a transparent
     * one with white text.
     */
    private void bindNews() {
        if (currentNews == null) {
            return;
        }
        nameView.setText(currentNews.title);
        AvatarImageLoader.loadSizedAvatar(context, AppUtil.dpToPxWithContext(context, 32), currentNews.notice, avatarView);
        locationView.setText(City.getCityDisplayName(currentNews.level, false));
        // The follow button is hidden when viewerCount is 1 or the room is the user's own.
        followView.setVisibility(currentNews.viewerCount == 1 || (currentNews.roomId == CommonSetting.getInstance().getSelfUserId()) ? View.GONE : View.VISIBLE);
        commentView.hideInput();
        BannerItem bannerItem = currentNews.banner;
        if (bannerItem != null) {
            // darkStyle is false when RatioChecker.isRatioInRange accepts the banner's count and
            // position.
            darkStyle = !RatioChecker.isRatioInRange(bannerItem.count, bannerItem.position);
        }
        if (!darkStyle) {
            topLayout.setBackgroundColor(ColorUtils.setAlphaComponent(context.getResources().getColor(com.galmeto.bangim.R.color.kk_white), 255));
            userInfoLayout.setBackgroundColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_white));
            closeButton.setImageResource(ResourceUtil.getDrawableId("kk_meshow_vert_top_close_black"));
            nameView.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_333333));
            locationView.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_333333));
        } else {
            topLayout.setBackgroundDrawable(null);
            userInfoLayout.setBackgroundDrawable(ResourceUtil.getDrawable("kk_meshow_vert_top_avatar_backgound9"));
            closeButton.setImageResource(ResourceUtil.getDrawableId("kk_meshow_vert_top_close"));
            nameView.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_white));
            locationView.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_white));
        }
    }

    /**
     * Pushes the updated currentNews to the adapter and tells updateCallback, if set.
     */
    private void notifyNewsChanged() {
        if (adapter != null) {
            adapter.setDynamicInfo(currentNews);
        }
        if (updateCallback != null) {
            updateCallback.onChanged();
        }
    }

    public void setDynamicFrom(int from) {
        dynamicFrom = from;
    }

    public void setUpdateCallback(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    public void setDismissCallback(DismissCallback callback) {
        this.dismissCallback = callback;
    }

    public void setLoadedCount(int loadedCount) {
        this.loadedCount = loadedCount;
    }

    public void setTargetUserId(long targetUserId) {
        this.targetUserId = targetUserId;
    }

    /**
     * Shows the dialog only if it exists and is hidden, registers once with CallbackManager until
     * release clears callbackId, then binds currentNews; the dismiss listener sends the resume
     * that matches the pause here.
     */
    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            EventReporter.onEvent("197", "99");
        }

        if (TextUtils.isEmpty(callbackId)) {
            callbackId = CallbackManager.getInstance().register(this);
        }

        showNews(currentNews);
        AudioFocusManager.getInstance().notifyVideoPause();
    }

    /**
     * Offers two choices for a comment that already exists: like it through AgreeCommentListener,
     * or re-enter, which shows the input and opens the keyboard.
     */
    public void showCommentExistDialog(ChatItem newsComment) {
        if (newsComment == null) {
            return;
        }
        AppUtil.showDialogWithTwoButtons(context, null, context.getResources().getString(com.galmeto.bangim.R.string.kk_dynamic_comment_exist), context.getResources().getString(com.galmeto.bangim.R.string.kk_dynamic_comment_up_ta), new AgreeCommentListener(this, newsComment), context.getResources().getString(com.galmeto.bangim.R.string.kk_dynamic_comment_re_enter), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                commentView.showInput();
                AppUtil.toggleKeyboard(context);
                commentView.showInputAndOpenKeyboard();
            }
        }, false);
    }

    /**
     * A comment with status 1 is unliked, otherwise liked; the AddPraiseParser holds the comment
     * so onResult2 can update it as praiseInfo, and codes 0 and 6190002 are both accepted.
     */
    public void toggleCommentZan(ChatItem comment) {
        if (redirectIfNotLogin() || comment == null){
            return;
        }
        if(comment.status == 1){
            RequestDispatcher.getInstance().submit(new CancelLikeCommentRequest(context, comment.userId) {
                @Override
                public ResponseParser createParser() {
                    AddPraiseParser parser = new AddPraiseParser(comment);
                    return parser;
                }

                @Override
                public long[] getAcceptedCodes() {
                    return new long[] { 0L, 6190002L};
                }
            });
            EventReporter.onEvent("197", "19707");
        } else{
            RequestDispatcher.getInstance().submit(new LikeCommentRequest(context, comment.userId) {
                @Override
                public ResponseParser createParser() {
                    AddPraiseParser parser = new AddPraiseParser(comment);
                    return parser;
                }

                @Override
                public long[] getAcceptedCodes() {
                    return new long[] { 0L, 6190002L};
                }
            });
            EventReporter.onEvent("197", "19710");
        }
    }

    /**
     * Copies the list, creates the handler and dialog once, and inflates the views; returns this
     * so show can be chained. The context must be an Activity because of the cast to set the
     * dialog owner.
     */
    public VideoDetailDialog setData(ArrayList<RoomInfo> videoList, RoomInfo item, long lastTime) {
        if (handler == null) {
            handler = new Handler();
        }
        if (this.videoList == null) {
            this.videoList = new ArrayList<>();
        }
        this.videoList.clear();
        if (videoList != null) {
            this.videoList.addAll(videoList);
        }
        if (item != null) {
            // An item missing from the list gives index 0; a null item leaves currentIndex as it
            // was.
            currentIndex = (this.videoList.indexOf(item) == -1) ? 0 : this.videoList.indexOf(item);
        }
        currentNews = item;
        if (dialog == null) {
            dialog = new KeyboardDialog(context, com.galmeto.bangim.R.style.Theme_VideoDialog);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOwnerActivity((Activity) context);
        // Cleanup order on dismiss: release player and video, resume audio, clear the list, detach
        // from the dialog, tell dismissCallback, and only then release, because release nulls the
        // context and callbacks used before it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                PlayerUtil.release();
                AudioFocusManager.getInstance().notifyVideoResume();
                if (adapter != null) {
                    adapter.releaseVideo();
                    adapter.pauseVideo();
                }
                clearNewsList();
                if (VideoDetailDialog.this.dialog != null) {
                    VideoDetailDialog.this.dialog.removeListener(VideoDetailDialog.this);
                }
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
                VideoDetailDialog.this.release();
            }
        });
        initView();
        dialog.setContentView(rootView);
        dialog.attach(rootView, this);
        this.lastTime = lastTime;
        return this;
    }

    /**
     * Submits the delete for comment.userId; the ApiResult carries the comment and position as
     * extras, and the onResult2 branch reading NewsComment removes it from the adapter.
     */
    public void deleteComment(ChatItem comment, int position) {
        if (comment == null) {
            return;
        }
        RequestDispatcher.getInstance().submit(new DeleteCommentRequest(context, comment.userId) {
            @Override
            public ResponseParser createParser() {
                ApiResult parser = new ApiResult();
                parser.putExtra("NewsComment", comment);
                parser.putExtra("position", position);
                return parser;
            }
        });

    }

    /**
     * Dismissing runs the listener set in setData, which does all the cleanup.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

    /**
     * Posted to the handler: marks the keyboard open, turns swiping off and sets keyboardView's
     * height to the reported keyboard height.
     */
    @Override
    public void onKeyboardShown(final int height) {
        LogUtil.info("devlog", "onKeyboardShown---height = " + height);
        handler.post(new Runnable() {
            @Override
            public void run() {
                keyboardShown = true;
                if (swipeLayout != null) {
                    swipeLayout.setEnablePullToBack(false);
                }
                if (keyboardView != null) {
                    if (commentLayoutParams == null) {
                        commentLayoutParams = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                    }
                    commentLayoutParams.height = height;
                    keyboardView.setLayoutParams(commentLayoutParams);
                }

                if (commentView != null) {
                    commentView.onKeyboardStateChanged(true);
                }
            }
        });
    }

    /**
     * Appends the next feed page; loadedCount counts news and ad items alike, so 18 news and 2 ads
     * add 18 items to videoList but advance the offset by 20.
     */
    public void loadFeed(int offset, int count) {
        RequestDispatcher.getInstance().submit(FeedRequest.create(offset, count, parser -> {
            if (parser.getCode() == 0L) {
                List<RoomInfo> newsList = parser.getNewsList();
                List adList = parser.getItemList();
                if (newsList != null) {
                    if (videoList != null) {
                        videoList.addAll(newsList);
                        loadedCount += newsList.size();
                        if (videoList.size() > 0) {
                            if (swipeLayout != null) {
                                swipeLayout.setEnablePullToBack(true);
                            }
                        }
                    }
                }
                if (adList != null) {
                    loadedCount += adList.size();
                }
            }
        }));
    }

    /**
     * Handles results by parser type, reading the extras and praiseInfo that the parsers built in
     * this class carry.
     */
    @Override
    public void onResult2(ResponseParser parser) throws Exception {
        // The branch reading newsId drops that item from DynamicPublishManager, shows a toast and
        // closes the dialog; a non-zero code shows a failure toast instead.
        if  (parser.getType() == 20006003) {
            if (parser.getCode() == 0) {
                long newsId = (Long) parser.getExtra("newsId");
                DynamicPublishManager.getInstance().removeDynamic(newsId);
                AppUtil.showToastByResId(context, R.string.kk_news_delete_success);
                dismiss();
                EventReporter.onContextEvent(context, "84", "9102");
            } else {
                AppUtil.showToastByResId(context, R.string.kk_news_deltet_fail);
                LogUtil.error("xxx", "delete fail rc = " + parser.getCode());
            }
        }  else if (parser.getType() == 20006006) {
            // Removes the comment carried in the NewsComment extra, on code 0 only.
            if (parser.getCode() == 0) {
                ChatItem comment = (ChatItem) parser.getExtra("NewsComment");
                if (adapter != null){
                    if (comment != null) {
                        adapter.removeComment(comment);
                    }
                }
            }
        } else if (parser.getType() == 20006005) {
        } else if (parser.getType() == 20006026) {
            // On success currentNews is marked followed, flag grows by 1, the animation plays and
            // the adapter and updateCallback are told.
            if (parser.isSuccess()) {
                LogUtil.debug(TAG, "zan on res true");
                currentNews.followed = true;
                currentNews.flag++;
                playZanAnimation();
                notifyNewsChanged();
            } else {
                AppUtil.showToastText(context, context.getString(R.string.zan_failed));
            }
        } else if (parser.getType() == 20006027) {
            // The reverse: followed is cleared and flag drops by 1, with no animation.
            if (parser.isSuccess()) {
                LogUtil.debug(TAG, "zan on res false");
                currentNews.followed = false;
                currentNews.flag--;
                notifyNewsChanged();
            }
        } else if (parser.getType() == 20006028) {
            // Undoes a comment like on praiseInfo: status back to 0 and type down by 1; 6190002
            // counts as success.
            if ((parser.getCode() == 0) || (parser.getCode() == 6190002)) {
                ChatItem praiseInfo = ((AddPraiseParser) parser).praiseInfo;
                if (praiseInfo != null) {
                    praiseInfo.status = 0;
                    praiseInfo.type--;
                    if (adapter != null){
                        adapter.postReply(praiseInfo);
                    }
                }
            }
        } else if (parser.getType() == 20006019) {
            long rc = parser.getCode();
            // Marks praiseInfo liked, records its userId with markPendingLike, reposts it and
            // clears the input; the reported event id differs for code 6190002.
            if ((rc == 0) || (rc == 6190002)) {
                ChatItem item = ((AddPraiseParser) parser).praiseInfo;
                if (adapter != null && item != null) {
                    item.status = 1;
                    item.type++;
                    adapter.markPendingLike(item.userId);
                    adapter.postReply(item);
                }
                if (commentView != null) {
                    AppUtil.hideKeyboard(context, commentView.commentEdit);
                    commentView.clearInput();
                }
                EventReporter.onContextEvent(context, "84", rc == 6190002 ? "8009" : "8008");
            }
        } else if (parser.getType() == 10003001) {
            if (parser.isSuccess()) {
                if (parser instanceof FollowFansParser) {
                    AppUtil.showToastByResId(context, R.string.kk_follow_success);
                    // Only a follow of the shown room's id updates it: viewerCount becomes 1 and
                    // the follow button is hidden.
                    if (currentNews.roomId == ((FollowFansParser) parser).getLastFollowId()) {
                        currentNews.viewerCount = 1;
                        if (followView != null) {
                            followView.setVisibility(1 == 1 || (currentNews.roomId == CommonSetting.getInstance().getSelfUserId()) ? View.GONE : View.VISIBLE);
                        }
                    }
                }
            }
        } else if (parser.getType() == 10003002) {
            if (parser.isSuccess()) {
                if (parser instanceof CancelFollowParser) {
                    // viewerCount 0 shows the button again unless the room is the user's own.
                    if (currentNews.roomId == ((CancelFollowParser) parser).getUserId()) {
                        currentNews.viewerCount = 0;
                        if (followView != null) {
                            followView.setVisibility(0 == 1 || (currentNews.roomId == CommonSetting.getInstance().getSelfUserId()) ? View.GONE : View.VISIBLE);
                        }
                    }
                }
            }
        } else if ((parser.getType() == 10001013) || (parser.getType() == 2036)) {
            // These two types refetch the news detail.
            refreshNews();
        }
    }

    /**
     * Same duplicate and banner filter and the same offset rule as loadMoreDynamic, passing 15 as
     * the list argument.
     */
    public void loadMoreVideo(int offset, int count, boolean reload) {
        RequestDispatcher.getInstance().submit(new DynamicListRequest(context, targetUserId, offset, count, 15, new Callback2<UserNewsListParser>() {
            @Override
            public void onResult2(UserNewsListParser parser) throws Exception {
                if (parser.isSuccess()) {
                    List<RoomInfo> newsList = parser.getNewsList();
                    if (newsList != null) {
                        if (videoList != null) {
                            for (RoomInfo info : newsList) {
                                if (videoList.contains(info) || (info.banner == null)) {
                                    continue;
                                }
                                videoList.add(info);
                            }
                            loadedCount += newsList.size();
                            if (videoList.size() > 0) {
                                if (swipeLayout != null) {
                                    swipeLayout.setEnablePullToBack(true);
                                }
                            }
                            // no more videos: continue with the dynamic list from the start
                            if (reload) {
                                // An empty page, or one equal to the whole list, switches
                                // dynamicFrom to 6; this call starts loadMoreDynamic at offset 0,
                                // while later loadMore calls use loadedCount.
                                if (newsList.isEmpty() || videoList.equals(newsList)) {
                                    setDynamicFrom(6);
                                    loadMoreDynamic(0, 20);
                                }
                            }
                        }
                    }
                }
            }
        }));
    }

    /**
     * Stores last for later loadMore calls and loads the next page at loadedCount.
     */
    public void reload(boolean last) {
        reloadFlag = last;
        loadMoreVideo(loadedCount, 20, last);
    }

    /**
     * Resets keyboard state, scroll and comment paging for item, binds the header, passes item to
     * the adapter with lastTime and darkStyle, and loads the first comment page. bindNews runs
     * first so the adapter gets the style chosen for this item.
     */
    public void showNews(RoomInfo item) {
        keyboardShown = false;
        if (swipeLayout != null) {
            if (videoList != null && videoList.size() > 0) {
                swipeLayout.setEnablePullToBack(true);
            }
        }
        videoRecycler.scrollToPosition(0);
        currentNews = item;
        commentView.setUserNews(item);
        commentOffset = 0;
        loadingMore = false;
        bindNews();
        if (adapter != null && item != null) {
            adapter.firstBind = true;
            adapter.setData(item, lastTime, darkStyle);
        }
        loadMoreComments();
        LogUtil.debug(TAG, "item = " + item);
    }

    /**
     * Reverses onKeyboardShown: keyboardView goes back to height 0 and swiping returns if the list
     * is not empty.
     */
    @Override
    public void onKeyboardHide() {
        LogUtil.info("devlog", "onKeyboardHide");
        handler.post(new Runnable() {

            @Override
            public void run() {
                keyboardShown = false;
                if (swipeLayout != null) {
                    if (videoList != null && videoList.size() > 0) {
                        swipeLayout.setEnablePullToBack(true);
                    }
                }
                if (keyboardView != null) {
                    if (commentLayoutParams == null) {
                        commentLayoutParams = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                    }
                    commentLayoutParams.height = 0;
                    keyboardView.setLayoutParams(commentLayoutParams);
                }

                if (commentView != null) {
                    commentView.onKeyboardStateChanged(false);
                }
            }

        });
    }
}
