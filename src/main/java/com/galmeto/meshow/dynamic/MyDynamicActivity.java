/*
 * Shows a paged, pull-to-refresh list of one user's news posts and keeps it in step with follow,
 * delete and comment events. onCreate registers with CallbackManager and EventManager, builds the
 * views, resolves the user id and calls refresh. loadDynamics sends a DynamicListRequest; its
 * callback wraps each RoomInfo in a TypedItem and either replaces the adapter data with the total
 * count or appends a page. onMessage and onResult2 route event results to adapter methods keyed by
 * user, news or comment. The fields userId, dynamics and dynamicAdapter are shared between the
 * request callbacks and the event handlers.
 */
package com.galmeto.meshow.dynamic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.ItemRecord;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.dynamic.detail.DynamicTypeAdapter;
import com.galmeto.meshow.dynamic.detail.LoadMoreAdapter;
import com.galmeto.meshow.main.liveroom.PullToRefresh;
import com.galmeto.meshow.room.http.request.DynamicListRequest;
import com.galmeto.meshow.room.sns.httpparser.UserNewsListParser;
import com.galmeto.meshow.widget.AddCommentView;
import com.galmeto.meshow.widget.CommentPopupWindow;
import com.galmeto.meshow.widget.DynamicContentCommentView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户动态列表
 */
@NBSInstrumented
public class MyDynamicActivity extends BaseActivity implements Callback2, EventManager.Listener {

    /**
     * View the comment popup is attached to; it is passed to CommentPopupWindow when the popup is
     * first created.
     */
    private View anchorView;

    //回调Token
    private String snsToken;
    /**
     * Tokens from registering with CallbackManager and EventManager; onDestroy passes them back to
     * unregister.
     */
    private String eventToken;

    private PullToRefresh pullToRefresh;
    private AnimProgressBar loadingBar;
    private ListView listView;
    private DynamicTypeAdapter dynamicAdapter;

    private CommentPopupWindow commentPopup;
    private long userId;

    /**
     * Last page of results built by a list response; set back to null at the start of every
     * response, so it stays null when the request fails or returns no list.
     */
    private List<TypedItem> dynamics;

    /**
     * Wires the title bar, pull-to-refresh, retry button, adapter paging and comment popup;
     * onCreate runs it before the first refresh so every callback has its views.
     */
    private void initView() {
        initTitleBar(getResources().getString(R.string.kk_dynamic_list),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Calls the superclass directly, skipping this class's onBackPressed, so a
                        // title-bar back reports event "98" instead of the "97" reported by the
                        // hardware back key.
                        MyDynamicActivity.super.onBackPressed();
                        EventReporter.report(MyDynamicActivity.this, "121","98");
                        NBSActionInstrumentation.onClickEventExit();
                    }
                }, null);

        anchorView = findViewById(R.id.anchor);

        pullToRefresh = (PullToRefresh) findViewById(R.id.refresh_root);
        pullToRefresh.setUpdateHandle(new PullToRefresh.UpdateHandle() {

            @Override
            public void onStart() {

            }

            @Override
            public void onRefresh() {
                // A pull always reloads from offset 0, replacing the list instead of appending.
                refresh();
            }

            @Override
            public void onEnd() {

            }
        });

        listView = (ListView) findViewById(R.id.hot_dyna_listview);
        loadingBar = (AnimProgressBar) findViewById(com.galmeto.future.R.id.loading_progress);
        loadingBar.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Hides the list and shows the spinner again before refetching; showList or
                // showLoadError then resolves this state.
                listView.setVisibility(View.GONE);
                //点击失败图片，再次显示加载图片
                loadingBar.showLoading();
                refresh();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Anonymous subclass only to supply the source id the adapter reads through
        // getDynamicFrom.
        dynamicAdapter = new DynamicTypeAdapter(this, listView) {
            @Override
            protected int getDynamicFrom() {
                // 来源：我的动态
                return 3;
            }
        };

        listView.setAdapter(dynamicAdapter);
        dynamicAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int currentPager, int pageSize) {
                // Paging arguments come straight from the adapter; bLoadMore true makes the
                // response append instead of replace.
                loadDynamics(currentPager, pageSize, true);
            }
        });
        dynamicAdapter.setCommentListener(new DynamicContentCommentView.AddCommentListener() {
            @Override
            public void onAddComment(final DynamicContentCommentView commentView, RoomInfo roomInfo) {
                // The popup is built once, with the first clicked RoomInfo; later clicks reuse it
                // and retarget it with setUserNews.
                if (commentPopup == null) {
                    commentPopup = new CommentPopupWindow(MyDynamicActivity.this, anchorView, roomInfo);
                }
                commentPopup.setUserNews(roomInfo);
                // The callback is replaced on every click so results reach the commentView that
                // opened the popup this time, not an earlier one.
                commentPopup.setCommentCallback(new AddCommentView.CommentCallBack() {
                    @Override
                    public void onCommentRejected(ChatItem comment) {
                        commentPopup.showCommentExistDialog(comment, commentView);
                    }

                    @Override
                    public void onCommentAdded(ChatItem newComment) {
                        commentView.addOrUpdateComment(newComment, false);
                        commentPopup.dismiss();
                    }
                });
                commentPopup.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Success path of a full refresh: hide the spinner or retry view, show the list and end the
     * pull gesture with the last-update text.
     */
    private void showList() {
        loadingBar.hideAll();
        listView.setVisibility(View.VISIBLE);
        pullToRefresh.onRefreshComplete(getString(com.galmeto.bangim.R.string.last_update, ""));
    }

    @Override
    public void onMessage(AppMessage msg) {
        // Message types other than these two are ignored.
        switch (msg.getMessageType()) {
            // 消息通知
            case 10003001:
                // 关注某人成功（返回码 0 表示成功）
                if (msg.getReturnCode() == 0) {

                    // The string parameter carries the user id. A parse failure leaves it at 0,
                    // and the userId > 0 check then skips the adapter update, so "abc" or "-5"
                    // change nothing.
                    String paramStrH = msg.getStrHParam();
                    if (!TextUtils.isEmpty(paramStrH)) {
                        long userId = 0;
                        try {
                            userId = Long.valueOf(paramStrH);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        if (userId > 0) {
                            dynamicAdapter.onAttentionChanged(userId);
                        }
                    }

                }

                break;
            case 10003002:
                // 取消关注成功
                if (msg.getReturnCode() == 0) {
                    // Same parsing as the case above, but it clears the attention mark instead of
                    // setting it.
                    String paramStrH = msg.getStrHParam();
                    if (!TextUtils.isEmpty(paramStrH)) {
                        long userId = 0;
                        try {
                            userId = Long.valueOf(paramStrH);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        if (userId > 0) {
                            dynamicAdapter.unmarkAttention(userId);
                        }
                    }

                }

                break;
        }
    }

    @Override
    public void onResult2(ResponseParser parser) {
        // Results are dispatched by parser type; for the delete cases a nonzero code means the
        // server refused, and the list is left as it is.
        if (parser.getType() == 20006003) {
            // 删除动态的操作
            if (parser.getCode() == 0) {
                // 删除列表中的某一条动态
                long newsId = (Long) parser.getExtra("newsId");
                if (dynamicAdapter != null) {
                    dynamicAdapter.removeDynamic(newsId);
                }
            }
        } else if (parser.getType() == -65518) {
            // 更新评论
            if (parser instanceof CallMessage) {
                CallMessage callMsg = (CallMessage) parser;
                ItemRecord record = (ItemRecord)callMsg.getData();
                if (record != null && dynamicAdapter != null) {
                    dynamicAdapter.updateComment(record);
                }
            }
        } else if (parser.getType() == -65519) {
            if (parser instanceof CallMessage) {
                // 新评论
                CallMessage callMsg = (CallMessage) parser;
                ItemRecord record = (ItemRecord)callMsg.getData();
                if (record != null && dynamicAdapter != null) {
                    dynamicAdapter.insertComment(record);
                }
            }
        } else if (parser.getType() == 20006006) {
            // 删除评论
            if (parser.getCode() == 0) {
                // The instanceof test also rules out a missing extra, because instanceof is false
                // for null.
                if (parser.getExtra("NewsComment") instanceof ChatItem) {
                    ChatItem comment = (ChatItem) parser.getExtra("NewsComment");
                    if (comment != null) {
                        if (dynamicAdapter != null) {
                            dynamicAdapter.removeComment(comment);
                        }
                    }
                }
            }

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventReporter.report(MyDynamicActivity.this, "121","97");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MyDynamicActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_my_dynamic_layout);

        // Both registrations happen before any request is sent, so results and events that arrive
        // during the first load reach this activity.
        snsToken = CallbackManager.getInstance().register(this);
        eventToken = EventManager.getInstance().register(this);
        // 初始化
        initView();

        // No "user_id" extra (or 0) means the list is for the signed-in user from CommonSetting.
        userId = getIntent().getLongExtra("user_id", 0);
        if (userId == 0) {
            userId = CommonSetting.getInstance().getUserId();
        }
        // 开始刷新
        refresh();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //注销掉该Token
        if (snsToken != null) {
            // Cleared after unregistering so a second onDestroy does not unregister the same token
            // twice.
            CallbackManager.getInstance().unregister(snsToken);
            snsToken = null;
        }
        if (eventToken != null)
            EventManager.getInstance().unregister(eventToken);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyDynamicActivity.class.getName());
        super.onResume();
        EventReporter.report(MyDynamicActivity.this, "121","99");
        NBSAppInstrumentation.activityResumeEndIns();
    }

    public void showLoadError() {
        loadingBar.setRetryView(com.galmeto.bangim.R.string.kk_load_failed);
        listView.setVisibility(View.GONE);
        pullToRefresh.onRefreshComplete(getString(com.galmeto.bangim.R.string.last_update, ""));
    }

    /**
     * Full reload: offset 0, 10 items, replace mode.
     */
    public void refresh() {
        loadDynamics(0, 10, false);
    }

    /**
     * The first two arguments go unchanged to DynamicListRequest; bLoadMore picks append mode
     * versus replace mode with error and empty handling.
     */
    public void loadDynamics(int currentCount, int countPerPager, final boolean bLoadMore) {
        RequestDispatcher.getInstance().submit(new DynamicListRequest(this, userId, currentCount, countPerPager,
                new Callback2<UserNewsListParser>() {
                    /**
                     * @param result Parser返回的结果
                     */
                    @Override
                    public void onResult2(UserNewsListParser result) {

                        final long code = result.getCode();
                        // Reset before parsing so a failed response cannot leave the previous page
                        // in place to be appended again.
                        dynamics = null;
                        if (code == 0) {
                            final List<RoomInfo> newsList = result.getNewsList();
                            if (null != newsList) {
                                dynamics = new ArrayList<>();
                                for (final RoomInfo dynamic: newsList) {
                                    // Each post is wrapped with type 0.
                                    final TypedItem item = new TypedItem(dynamic, 0);
                                    dynamics.add(item);
                                }
                            }
                        }
                        if (bLoadMore) {
                            // Append mode passes dynamics even when it is null after a failure;
                            // there is no error view for a failed page load.
                            dynamicAdapter.appendData(dynamics);
                        } else {
                            if (code == 0) {
                                showList();
                                final int countTotal = result.getCountTotal();
                                if (null != dynamics) {
                                    // A successful response with no list leaves the old adapter
                                    // data but still shows the list view.
                                    dynamicAdapter.setData(dynamics, countTotal);
                                }
                            } else {
                                showLoadError();
                            }
                        }
                    }
                }));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, MyDynamicActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MyDynamicActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MyDynamicActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MyDynamicActivity.class.getName());
        super.onStop();
    }
}
