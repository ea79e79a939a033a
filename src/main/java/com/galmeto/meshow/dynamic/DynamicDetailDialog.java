/*
 * The dialog is used in three steps: construct it with an Activity context, call create with the
 * post to inflate the layout and wire the adapter and listeners, then call showDetail to show the
 * dialog and start loading. The post detail is fetched first, and the first comment page is
 * requested only when that detail reports comments; later pages are requested by scrolling to the
 * load-more row. Requests with inline callbacks update state directly, while delete, like, follow
 * and comment-like results arrive through onResult2. All these paths share news and adapter, and
 * releaseRefs nulls them on dismiss, which is why most callbacks check them for null.
 */
package com.galmeto.meshow.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.x.KeyboardDialog;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.pop.SharePopup;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.parser.FollowFansParser;
import com.galmeto.kkcommon.sns.parser.NewsDetailParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.http.parser.UnfollowParser;
import com.galmeto.kkcommon.sns.httpnew.reqtask.ReportRequest;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.FeedItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.DialogHelper;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.ActionMenuDialog;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.BottomMenuDialog;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.kkcommon.widget.KeyboardLayout;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.dynamic.detail.DynamicDetailAdapter;
import com.galmeto.meshow.discovery.DynamicPublishManager;
import com.galmeto.meshow.main.userprofile.UserProfileActivity;
import com.galmeto.meshow.room.http.news.AddCommentPraiseRequest;
import com.galmeto.meshow.room.http.news.AddNewsPraiseRequest;
import com.galmeto.meshow.room.http.news.CancelCommentPraiseRequest;
import com.galmeto.meshow.room.http.news.CancelNewsPraiseRequest;
import com.galmeto.meshow.room.http.news.DeleteNewsRequest;
import com.galmeto.meshow.room.http.request.DynamicCheckRequest;
import com.galmeto.meshow.room.http.news.GetCommentListRequest;
import com.galmeto.meshow.room.http.news.GetNewsDetailRequest;
import com.galmeto.meshow.room.sns.httpparser.AddPraiseParser;
import com.galmeto.meshow.room.sns.httpparser.CommentListParser;
import com.galmeto.meshow.room.sns.httpparser.NewsStateParser;
import com.galmeto.meshow.struct.StatInfo;
import com.galmeto.meshow.widget.AddCommentView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail dialog for one dynamic post. It shows the post with its paged comments and handles
 * delete, report, share, like and comment actions. It is registered with CallbackManager from
 * showDetail until dismiss, and onResult2 dispatches those results by parser type.
 */
public class DynamicDetailDialog implements Callback2<ResponseParser>, BaseActivity.KeyboardCallback {
    private static final String TAG = "f0";

    /**
     * Package-visible so the comment listener classes can build dialogs and requests with it. It
     * is nulled on dismiss.
     */
    Context context;
    private KeyboardDialog dialog;
    /**
     * Created in create and used only by the keyboard callbacks to post layout changes.
     */
    private Handler handler;
    private RoomInfo news;
    /**
     * Taken from news.ownerId in create and sent as the post id in the detail and comment-list
     * requests.
     */
    private long newsId;
    /**
     * Taken from news.createTime in create and written back onto each freshly loaded detail in
     * loadNews.
     */
    private long ownerId;
    /** 动态评论总数 */
    private int commentTotal;
    /**
     * Token returned by CallbackManager.register. It is non-null only while this object is
     * registered to receive onResult2.
     */
    private String requestToken;
    /**
     * Cached from the spacer view on the first keyboard event, so every later event resizes the
     * same params object.
     */
    private RelativeLayout.LayoutParams keyboardParams;
    private View keyboardView;
    /**
     * True while a comment-list request is in flight. loadComments returns early while it is set,
     * so repeated scroll events start at most one request.
     */
    private boolean loadingComments;
    private ImageView zanAnimView;
    private RecyclerView commentList;
    /**
     * Package-visible because the comment listener and request classes read it. It is null before
     * create and after dismiss.
     */
    DynamicDetailAdapter adapter;
    private RelativeLayout loadingLayout;
    private AnimProgressBar loadingBar;
    private AddCommentView commentView;
    private PopupLayer actionPopup;
    private DismissListener dismissListener;
    /**
     * Passed through to the DynamicDetailAdapter constructor, and null when the one-argument
     * constructor is used.
     */
    private VideoPlaybackHost adapterConfig;

    /**
     * 检查登录状态
     *
     * @return true:未登录 false:已登录
     */
    private boolean requireLogin() {
        // Besides reporting the login state, this opens the login screen as a side effect, so
        // callers simply return when it yields true.
        if (LocalSettings.getInstance().isNotLoggedIn()) {// 是否登录
            Intent loginIntent = new Intent(context, UserLogin.class);
            context.startActivity(loginIntent);
            return true;
        }
        return false;
    }

    public DynamicDetailDialog(Context context) {
        this(context, null);
    }

    public DynamicDetailDialog(Context context, VideoPlaybackHost adapterConfig) {
        this.context = context;
        this.adapterConfig = adapterConfig;
    }

    private void showMoreMenu() {
        if (news == null) return;
        // A post counts as the user's own when its roomId equals the logged-in user id. Owners get
        // a delete item and everyone else gets a report item.
        boolean myNews = news.roomId == LocalSettings.getInstance().getUserId();
        BottomMenuDialog menu = new BottomMenuDialog(context);
        if (myNews) {
            menu.addMenuItem(R.string.kk_delete, R.color.kk_D9298B, new View.OnClickListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(context);
                    // A roomType of 1 selects the post wording; any other value selects the video
                    // wording.
                    builder.setMessage((news.roomType == 1) ? context.getString(com.galmeto.future.R.string.kk_dynamic_news_dialog_delete) : context.getString(com.galmeto.future.R.string.kk_dynamic_video_dialog_delete));
                    builder.setPositiveColor(com.galmeto.future.R.color.kk_custom_dialog_btn_stake_color);
                    builder.setPositiveButton(R.string.kk_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete request sends news.ownerId as the post id. Its ApiResult
                            // parser keeps that id as the newsId extra, which onResult2 reads when
                            // the delete result arrives.
                            RequestDispatcher.getInstance().submit(new DeleteNewsRequest(context, news.ownerId) {
                                @Override
                                public ResponseParser createParser() {
                                    ResponseParser parser = new ApiResult();
                                    parser.putExtra("newsId", news.ownerId);
                                    return parser;
                                }
                            });
                        }
                    });
                    builder.setNegativeButton(com.galmeto.future.R.string.kk_Cancel_, null);
                    builder.create().show();
                    // The bottom menu closes as soon as the confirmation dialog is shown. Cancel
                    // passes no listener.
                    menu.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            }, com.galmeto.future.R.id.dynamic_list_item_delete);
        } else {
            menu.addMenuItem(com.galmeto.future.R.string.kk_user_report_title, R.color.kk_333333, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Guests are sent to login instead of the report menu. This check uses the
                    // guest flag, not requireLogin.
                    if (CommonSetting.getInstance().isGuestUser()) {
                        AppUtil.openLogin(context);
                    } else {
                        showReportMenu();
                    }
                    menu.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            }, com.galmeto.future.R.id.dynamic_list_item_report);
        }
        menu.show();
    }

    /**
     * Requests count comments starting at pageIndex and appends only those not already in the
     * adapter. The callback clears loadingComments on both success and failure, so the next
     * request can run afterwards.
     */
    private void loadComments(int pageIndex, int count) {
        if (loadingComments) {
            return;
        }
        loadingComments = true;
        RequestDispatcher.getInstance().submit(new GetCommentListRequest(context, newsId, pageIndex, count, new Callback2<CommentListParser>() {
                @Override
                public void onResult2(CommentListParser response) {
                    if (response.getCode() == 0) {
                        if (response.comments != null) {
                            List<ChatItem> newCommentList = new ArrayList<>();
                            if (adapter != null) {
                                for (ChatItem comment : response.comments) {
                                    // Skipping comments the adapter already holds keeps an
                                    // overlapping page from adding duplicates.
                                    if (!adapter.getData().contains(comment)) {
                                        newCommentList.add(comment);
                                    }
                                }
                                // hasMore compares the comments held after this append with
                                // commentTotal. For example, with a total of 45, 20 held and 20
                                // new, 40 < 45 keeps the load-more row; with 25 new, 45 is not
                                // below 45 and the row goes away.
                                boolean hasMore = (newCommentList.size() + adapter.getCommentCount()) < commentTotal;
                                adapter.appendComments(newCommentList, hasMore);
                            }
                        }
                    } else {
                        Logger.logDebug(TAG, "get comment fail " + response.getCode());
                    }
                    loadingComments = false;
                }
            }) {
                @Override
                public long[] getAcceptedCodes() {
                    return new long[]{
                            0L,
                            6070006L
                    };
                }
            }
        );
    }

    /**
     * Fetches the post detail. On success it hides the loading layer, replaces news and resets the
     * adapter with it. On a failure code or a null detail it shows the retry button instead.
     */
    private void loadNews() {
        RequestDispatcher.getInstance().submit(new GetNewsDetailRequest(context, newsId, new Callback2<NewsDetailParser>() {
            @Override
            public void onResult2(NewsDetailParser response) {
                if (response.getCode() == 0) {
                    if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);
                    if (loadingBar != null) loadingBar.hideAll();
                    news = response.detail;
                    if (news != null) {
                        // The comment total comes from the detail's fansCount field and later
                        // bounds hasMore in loadComments.
                        commentTotal = news.fansCount;
                        // The loaded detail replaces the object create was given, so the value
                        // saved as ownerId is copied back onto it.
                        news.createTime = ownerId;
                        if (adapter != null) {
                            adapter.resetDynamic(news);
                            // Only a post with comments triggers a comment request. The page index
                            // is the held comment count divided by 20, rounded up: 0 held gives 0,
                            // 20 gives 1 and 25 gives 2.
                            if (commentTotal > 0) {
                                // 查询评论列表
                                int index = adapter.getCommentCount() % 20 == 0 ?
                                        adapter.getCommentCount() / 20 :
                                        adapter.getCommentCount() / 20 + 1;
                                loadComments(index, 20);
                            }
                        }
                    } else {
                        if (loadingLayout != null) loadingLayout.setVisibility(View.VISIBLE);
                        if (loadingBar != null) loadingBar.showRetry();
                    }
                } else {
                    if (loadingLayout != null) loadingLayout.setVisibility(View.VISIBLE);
                    if (loadingBar != null) loadingBar.showRetry();
                }

            }
        }));
    }

    private void initTitleBar(View parentView) {
        ((TextView) parentView.findViewById(com.galmeto.future.R.id.kk_title_text))
                .setText(com.galmeto.future.R.string.kk_dynamic_detail);
        parentView.findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                EventReporter.reportClick(context, "84", "98" );
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void initViews(View parentView) {
        // The like-animation image starts stopped and hidden until playZanAnimation starts it. The
        // cast assumes the layout gives this image an AnimationDrawable.
        Drawable frame = (zanAnimView = parentView.findViewById(com.galmeto.future.R.id.zan_anim_img)).getDrawable();
        ((AnimationDrawable) frame).stop();
        zanAnimView.setVisibility(View.GONE);
        // init title bar
        initTitleBar(parentView);
        // setup list view
        commentList = (RecyclerView) parentView.findViewById(com.galmeto.future.R.id.list_view);
        commentList.setLayoutManager(new LinearLayoutManager(context));
        // The adapter immediately receives the current news, which is still null if create was
        // given none. loadNews resets it once the detail arrives.
        adapter = new DynamicDetailAdapter(context, commentList, adapterConfig);
        adapter.resetDynamic(news);
        commentList.setAdapter(adapter);
        adapter.setActionListener(new DynamicDetailAdapter.DetailActionListener() {
            @Override
            public void onCommentClick() {
                if(requireLogin()) return;
                if (commentView != null) {
                    commentView.showInput();
                    EventReporter.reportEvent("199","19903");
                }
            }

            @Override
            public void onFollowClick() {
                if (news != null) {
                    // The follow button toggles: it sends the opposite of news.followed, and
                    // onResult2 flips the flag once the server answers.
                    zanNews(!news.followed);
                }
            }

            @Override
            public void onLikeClick(ChatItem item, int position) {
                likeComment(item, position);
            }

            @Override
            public void onVideoPlay(long userId) {
                // The profile screen for the given user opens only when the context is an
                // Activity.
                if (context != null && context instanceof Activity) {
                    ((Activity)context).startActivity(new Intent(DynamicDetailDialog.this.context, UserProfileActivity.class).putExtra("userId", userId));
                }
            }

            @Override
            public void onMoreClick() {
                showMoreMenu();
                EventReporter.reportEvent("199","19905");
            }

            @Override
            public void onShareClick() {
                showActionPopup();
                EventReporter.reportEvent("199","19904");
            }
        });
        adapter.setItemClickListener(new DynamicDetailAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ChatItem item, int position) {
                showCommentMenu(item, position);
            }
        });
        commentList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A page is requested when the last visible row is the adapter's final row and
                // that row is the load-more type. The comment count is passed as the first
                // argument with a count of 20, and loadingComments drops repeat calls while
                // scrolling continues.
                int lastItemPosition = ((LinearLayoutManager) recyclerView
                        .getLayoutManager()).findLastVisibleItemPosition();
                if (adapter != null && lastItemPosition == adapter.getItemCount() - 1 &&
                        adapter.getItemViewType(lastItemPosition)
                                == DynamicDetailAdapter.ItemType.ITEM_TYPE_LOAD_MORE.ordinal()) {
                    loadComments(adapter.getCommentCount(), 20);
                }
            }
        });
        loadingLayout = parentView.findViewById(com.galmeto.future.R.id.loading_ly);
        loadingBar = parentView.findViewById(com.galmeto.future.R.id.loading_progress);
        // Retry reruns loadNews, which then requests comments again if the detail reports any.
        loadingBar.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // 重试
                loadNews();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 底部框
        keyboardView = parentView.findViewById(com.galmeto.future.R.id.keyboard_view);
        commentView = parentView.findViewById(com.galmeto.future.R.id.comment_view);
        // A rejected comment comes with the existing comment, which showExistCommentDialog offers
        // for a like. An added comment is posted to the adapter and the input is cleared.
        commentView.setCommentCallBack(new AddCommentView.CommentCallBack() {
            @Override
            public void onCommentRejected(ChatItem existItem) {
                showExistCommentDialog(existItem);
                if (commentView != null)
                    AppUtil.hideKeyboard(context, commentView.commentEdit);
            }

            @Override
            public void onCommentAdded(ChatItem addItem) {
                if (adapter != null)
                    adapter.postComment(addItem);
                if (commentView != null) {
                    AppUtil.hideKeyboard(context, commentView.commentEdit);
                    commentView.clearInput();
                }
                EventReporter.reportEvent("199", "19909");// 发送评论按钮
            }
        });
        KeyboardLayout root = parentView.findViewById(R.id.root_view);
        // Tapping the dialog's root closes the keyboard without dismissing the dialog.
        root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (commentView != null)
                    AppUtil.hideKeyboard(context, commentView.commentEdit);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // A single popup layer is kept for the share popup that showActionPopup shows.
        actionPopup = new PopupLayer(parentView);
    }

    /**
     * 举报动态，reportType 取值 1~4
     **/
    private void reportDynamic(int reportType) {
        // The report is filled from the post: type 3, target user from roomId when it is positive,
        // nickname from title when it is not empty, the post id from ownerId in the timestamp
        // slot, and the chosen report type as level.
        FeedItem report = new FeedItem();
        report.setType(3);
        RoomInfo dt = news;
        // Nothing is submitted once the post or the context is gone, for example after dismiss.
        if (null == dt || context == null) {
            return;
        }

        if (dt.roomId > 0) {
            report.setUserId(dt.roomId);//roomId:目标用户ID
        }

        if (!TextUtils.isEmpty(news.title)) {
            report.setNickname(news.title);
        }
        report.setTimestamp(dt.ownerId);
        report.setLevel(reportType);

        RequestDispatcher.getInstance().submit(new ReportRequest(new Callback2<ApiResult>() {
            @Override
            public void onResult2(ApiResult response) throws Exception {
                // Only a successful report logs the click with its level and shows the success
                // toast. A failed report gives no feedback.
                if (response.isSuccess()) {
                    AppUtil.reportLoginClick(context, report.getLevel());
                    AppUtil.showToastByResId(context, R.string.kk_user_report_success);
                }

            }
        }, report));
    }

    private void showReportMenu() {
        BottomMenuDialog bottomMenuDialog = new BottomMenuDialog(context);
        // Each of the four items passes its own type, from 1 to 4, to reportDynamic and closes the
        // menu.
        bottomMenuDialog.addItem(R.string.kk_user_report_red, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                reportDynamic(1);
                bottomMenuDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        bottomMenuDialog.addItem(R.string.kk_user_report_yellow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                reportDynamic(2);
                bottomMenuDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        bottomMenuDialog.addItem(R.string.kk_user_report_green, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                reportDynamic(3);
                bottomMenuDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        bottomMenuDialog.addItem(R.string.kk_user_report_other, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                reportDynamic(4);
                bottomMenuDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        bottomMenuDialog.addCancelItem();
        bottomMenuDialog.show();
        bottomMenuDialog.setMode(1);
    }

    /**
     * Pushes the updated news into the adapter after a like change. It does nothing once news or
     * the adapter is gone.
     */
    private void refreshNews() {
        if (news == null) return;
        if (adapter == null) return;
        adapter.setDynamicInfo(news);
    }

    /**
     * Called from the dismiss handler. It drops the views, the adapter and the post so that late
     * callbacks find null and skip their work. Context is cleared as well, so create would have no
     * context to inflate with on this instance.
     */
    private void releaseRefs() {
        context = null;
        adapterConfig = null;
        handler = null;
        dialog = null;
        news = null;
        newsId = 0;
        ownerId = 0;
        zanAnimView = null;
        commentList = null;
        adapter = null;
        loadingLayout = null;
        loadingBar = null;
        keyboardView = null;
        commentView = null;
        actionPopup = null;
    }

    /**
     * Delete is the only menu item. CommentDeleteListener receives the menu too, so it can close
     * it.
     */
    private void showCommentMenu(final ChatItem item, final int position) {
        ActionMenuDialog menu = new ActionMenuDialog(context);
        menu.setMode(1);
        menu.addMenuItem(R.string.kk_delete, R.color.kk_standard_pink, new CommentDeleteListener(this, item, position, menu), com.galmeto.future.R.id.dynamic_list_item);
        menu.show();
    }

    private void showActionPopup() {
        // An already showing share popup is left alone, so a second tap does not stack another
        // one.
        if (null != actionPopup
                && actionPopup.isShowing()
                && actionPopup.getContent() instanceof SharePopup)
            return;

        if (news == null) return;
        if (null != actionPopup) {
            // The window is dimmed to half alpha while the popup shows and restored to full alpha
            // when it closes.
            actionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    AppUtil.setWindowAlpha(context, 1.0f);
                }
            });
            AppUtil.showPopupWithClick(context, actionPopup, news, 5);
            AppUtil.setWindowAlpha(context, 0.5f);
        }
    }

    /**
     * Requested from showDetail only for the user's own post. It returns early on a failed
     * response, an empty state list or a null first entry.
     */
    private void loadUserInfo(long userId) {
        RequestDispatcher.getInstance().submit(new DynamicCheckRequest(context, "" + userId, new Callback2<NewsStateParser>() {
            @Override
            public void onResult2(NewsStateParser response) {
                if (!response.isSuccess()) {
                    return;
                }
                ArrayList<StatInfo> list = response.states;
                if (list == null || list.size() == 0) {
                    return;
                }
                StatInfo item = list.get(0);
                if (item == null) {
                    return;
                }
                int count = item.count;
            }
        }));
    }

    private void playZanAnimation() {
        if (zanAnimView == null) return;
        zanAnimView.setVisibility(View.VISIBLE);
        final AnimationDrawable frame = (AnimationDrawable) zanAnimView.getDrawable();
        frame.start();
        int duration = 0;
        // The hide delay is the sum of all frame durations, so the image disappears after one
        // pass: three frames of 100 ms give 300 ms.
        for (int i = 0; i < frame.getNumberOfFrames(); i++) {
            duration += frame.getDuration(i);
        }
        zanAnimView.postDelayed(new Runnable() {
            @Override
            public void run() {
                frame.stop();
                // zanAnimView is checked again because the dialog may be dismissed, and its
                // references released, during the delay.
                if (zanAnimView != null) zanAnimView.setVisibility(View.GONE);
            }
        }, duration);
    }

    /**
     * Sends a like for news.ownerId when zan is true and a cancel otherwise. Both results come
     * back through onResult2, which updates followed and follows.
     */
    private void zanNews(boolean zan) {
        if(requireLogin()) return;
        if (news == null) return;
        Logger.logVerbose(TAG, "zan boolean = " + zan);
        if (zan) {
            RequestDispatcher.getInstance().submit(new AddNewsPraiseRequest(context, news.ownerId));
            EventReporter.reportEvent("199", "19902");
        } else {
            RequestDispatcher.getInstance().submit(new CancelNewsPraiseRequest(context, news.ownerId));
            EventReporter.reportEvent("199", "19908");
        }
    }

    /**
     * Must run before showDetail. It sets news, newsId and ownerId when news is given, creates the
     * handler and the dialog only once, and inflates and wires a fresh layout on every call.
     */
    public DynamicDetailDialog create(final RoomInfo news) {
        if (news != null) {
            this.news = news;
            newsId = news.ownerId;
            ownerId = news.createTime;
        }
        if (handler == null) handler = new Handler();
        if (dialog == null) {
            dialog = new KeyboardDialog(context, R.style.Theme_DetailDialog);
        }
        dialog.setCanceledOnTouchOutside(false);
        // The context has to be an Activity, otherwise this cast throws ClassCastException.
        dialog.setOwnerActivity((Activity) context);
        // On dismiss, the callback registration, this keyboard listener and all held references
        // are released before the external DismissListener runs.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogHelper.release();
                if (requestToken != null) {
                    CallbackManager.getInstance().unregister(requestToken);
                    requestToken = null;
                }
                if (DynamicDetailDialog.this.dialog != null) {
                    DynamicDetailDialog.this.dialog.removeListener(DynamicDetailDialog.this);
                }
                releaseRefs();
                if (dismissListener != null) dismissListener.onDismiss();
            }
        });

        View parentView = LayoutInflater.from(context).inflate(com.galmeto.future.R.layout.kk_dynamic_detail_activity_new,
                null);
        parentView.setLayoutParams(new ViewGroup.LayoutParams(
           ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViews(parentView);
        dialog.setContentView(parentView);
        // Passes this object to the dialog as its keyboard callback. The dismiss handler removes
        // it again with removeListener.
        dialog.attach(parentView, this);
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        if (dialog == null) return false;
        return dialog.isShowing();
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Can be called again while the dialog is showing. The dialog is shown only if hidden,
     * registration happens only when no token is held, and the detail is reloaded on every call.
     */
    public void showDetail() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            EventReporter.reportEvent("199","99");
        }
        if (TextUtils.isEmpty(requestToken)) {
            requestToken = CallbackManager.getInstance().register(this);
        }
        // 加载数据
        if (loadingLayout != null) loadingLayout.setVisibility(View.VISIBLE);
        if (loadingBar != null) loadingBar.showLoading();
        loadNews();
        if (news != null && news.roomId == CommonSetting.getInstance().getUserId()) {
            loadUserInfo(newsId);
        }
        if (news != null && commentView != null) {
            // Gives the comment box the post that new comments belong to.
            commentView.setUserNews(news);
        }
    }

    /**
     * Offers two choices for a comment that already exists: like it through CommentUpListener, or
     * reopen the input to write a new one.
     */
    public void showExistCommentDialog(final ChatItem item) {
        AppUtil.showDialogWithTwoButtons(context, null, context.getResources().getString(R.string.kk_dynamic_comment_exist),
                context.getResources().getString(R.string.kk_dynamic_comment_up_ta),
                new CommentUpListener(this, item),
                context.getResources().getString(R.string.kk_dynamic_comment_re_enter),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (commentView != null)
                            commentView.showInput();
                    }
                }, false);
    }

    public void likeComment(ChatItem item, int position) {
        if(requireLogin()) return;
        // A status of 1 sends a cancel and any other status sends a like. Each parser wraps the
        // comment so onResult2 can update it, and code 6190002 is accepted like 0.
        if (item.status == 1) {// 已点赞时取消点赞
            RequestDispatcher.getInstance().submit(new CancelCommentPraiseRequest(context, item.userId) {
                    @Override
                    public ResponseParser createParser() {
                        return new AddPraiseParser(item);
                    }

                    @Override
                    public long[] getAcceptedCodes() {
                        return new long[]{
                                0L,
                                6190002L
                        };
                    }
                }
            );
            EventReporter.reportEvent("199", "19907");
        } else {
            RequestDispatcher.getInstance().submit(new AddCommentPraiseRequest(context, item.userId) {
                    @Override
                    public ResponseParser createParser() {
                        return new AddPraiseParser(item);
                    }

                    @Override
                    public long[] getAcceptedCodes() {
                        return new long[]{
                                0L,
                                6190002L
                        };
                    }
                }
            );
            EventReporter.reportEvent("199", "19910");
        }
    }

    @Override
    public void onKeyboardShown(final int height) {
        Logger.logInfo("jdoe", "onKeyboardShown---" + this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (keyboardView != null) {
                    if (keyboardParams == null)
                        keyboardParams = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                    keyboardParams.height = height;
                    keyboardView.setLayoutParams(keyboardParams);
                }
                if (commentView != null) {
                    commentView.onKeyboardStateChanged(true);
                }
            }
        });
    }

    @Override
    public void onKeyboardHide() {
        // Collapses the spacer to zero height and tells the comment box the keyboard is gone.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (keyboardView != null) {
                    if (keyboardParams == null)
                        keyboardParams = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                    keyboardParams.height = 0;
                    keyboardView.setLayoutParams(keyboardParams);
                }
                if (commentView != null) {
                    commentView.onKeyboardStateChanged(false);
                }
            }
        });
    }

    @Override
    public void onResult2(ResponseParser parser) throws Exception {
        // Results are told apart only by parser type. Each branch checks its own success code and
        // the adapter or view it touches, because results can arrive after dismiss.
        if (parser.getType() == 20006003) {
            if (parser.getCode() == 0) {
                // Reads the newsId extra set by the delete request's parser, then closes the
                // dialog after showing the success toast.
                long newsId = (Long) parser.getExtra("newsId");
                DynamicPublishManager.getInstance().isSaved(newsId);
                AppUtil.showToastByResId(context, com.galmeto.future.R.string.kk_news_delete_success);
                dismiss();
                EventReporter.reportClick(context, "84", "9102");
            } else {
                AppUtil.showToastByResId(context, com.galmeto.future.R.string.kk_news_deltet_fail);
                Logger.logWarning("xxx", "delete fail rc = " + parser.getCode());
            }
        } else if (parser.getType() == 20006006) {
            if (parser.getCode() == 0) {
                // Removes the comment carried in the parser's NewsComment extra from the list.
                ChatItem comment = (ChatItem) parser.getExtra("NewsComment");
                if (adapter != null)
                    adapter.removeComment(comment);
            }
        } else if (parser.getType() == 20006026) {
            if (parser.isSuccess()) {
                Logger.logVerbose(TAG, "zan on res true");
                if (news != null) {
                    // Marks the post liked and raises follows by one, then plays the animation and
                    // redraws the post.
                    news.followed = true;
                    news.follows += 1;
                }
                playZanAnimation();
                refreshNews();
            } else {
                AppUtil.showToastText(context, context.getString(com.galmeto.future.R.string.zan_failed));
            }
        } else if (parser.getType() == 20006027) {
            if (parser.isSuccess()) {
                Logger.logVerbose(TAG, "zan on res false");
                if (news != null) {
                    // Reverses the like by clearing the flag and lowering follows by one. This
                    // branch has no animation and no failure toast.
                    news.followed = false;
                    news.follows -= 1;
                }
                refreshNews();
            }
        } else if (parser.getType() == 20006028) {
            long rc = parser.getCode();
            // Both 0 and 6190002 count as success. The comment is marked not liked and its type
            // field is lowered by one, even when the adapter is gone.
            if (rc == 0 || rc == 6190002) {
                ChatItem item = ((AddPraiseParser) parser).praiseInfo;
                item.status = 0;
                item.type -= 1;
                if (adapter != null)
                    adapter.postReply(item);
            }
        } else if (parser.getType() == 20006019) {
            long rc = parser.getCode();
            if (rc == 0 || rc == 6190002) {
                // The comment is marked liked and its type field raised by one only while the
                // adapter exists. The click report sends a different id when the code is 6190002.
                ChatItem item = ((AddPraiseParser) parser).praiseInfo;
                if (adapter != null) {
                    item.status = 1;
                    item.type += 1;
                    adapter.markPendingLike(item.userId);
                    adapter.postReply(item);
                }
                if (commentView != null) {
                    AppUtil.hideKeyboard(context, commentView.commentEdit);
                    commentView.clearInput();
                }
                EventReporter.reportClick(context, "84", rc == 6190002 ? "8009" : "8008");
            }
        } else if (parser.getType() == 10003001) {
            // 关注用户成功
            if (parser.isSuccess() && parser instanceof FollowFansParser) {
                AppUtil.showToastByResId(context, com.galmeto.future.R.string.kk_follow_success);
                if (adapter != null) {
                    // The parser's last followed id is passed to the adapter as liked.
                    adapter.setVideoLiked(((FollowFansParser) parser).getLastFollowId());
                }
            }
        } else if (parser.getType() == 10003002) {
            // 取消关注用户成功
            if (parser.isSuccess() && parser instanceof UnfollowParser) {
                if (adapter != null) {
                    // The parser's last unfollowed id is passed to the adapter as unliked.
                    adapter.setVideoUnliked(((UnfollowParser) parser).getLastFollowId());
                }
            }
        }
    }

    /**
     * Notified last in the dismiss handler, after all references have been released.
     */
    public interface DismissListener {
        void onDismiss();
    }
}
