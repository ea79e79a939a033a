/*
 * Lists one topic's posts below a header and hot/new tabs, with a join button that leads to
 * publishing. onCreate reads the topic from the intent before loadFirstPage, because loadData does
 * nothing without it. Each loadData call records the requested tab in page. On a non-refresh load
 * it also rebuilds the header, whose canDiscuss flag drives the join button. Scroll positions are
 * kept per tab and restored after each load. Video playback follows pause, resume and destroy, and
 * it auto-plays on Wi-Fi when scrolling stops.
 */
package com.galmeto.meshow.dynamic;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.dynamic.detail.LoadMoreAdapter;
import com.galmeto.meshow.dynamic.detail.TopicHeaderAdapter;
import com.galmeto.meshow.dynamic.detail.TopicSectionAdapter;
import com.galmeto.meshow.room.http.request.NewsListRequest;
import com.galmeto.meshow.room.sns.httpparser.NewsDetailParser2;
import com.galmeto.meshow.struct.MessageInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class TopicActivity extends BaseTopicCommentActivity {

    /**
     * Read from the intent extra "key_data". While it is null, the title bar is not set up, and
     * both loadData and join clicks return early.
     */
    private MessageInfo topicInfo;

    /**
     * Hidden until a header arrives with canDiscuss true while the unread-notices setting is also
     * true.
     */
    private View joinView;

    @Override
    protected void initView() {
        super.initView();
        joinView = findViewById(R.id.join_topic);
        // With null info, this hides the join button and clears the bottom margin until topic data
        // arrives.
        updateTopAreaMargin(null);
        joinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (topicInfo == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (LocalSettings.getInstance().isNotLoggedIn()) {
                    AppUtil.openLogin(TopicActivity.this);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // The permission state is rebuilt on every click. When blocked, the shared popup
                // is shown over this activity's root view, and show rebuilds its views if they
                // came from another context.
                DynamicLimitPopup.getInstance().checkPermission(new DynamicLimitPopup.LimitCallback() {
                    @Override
                    public void onBlocked(DynamicLimitPopup.LimitState state) {
                        DynamicLimitPopup.getInstance().show(findViewById(com.galmeto.bangim.R.id.root_view));
                    }

                    @Override
                    public void onAllowed() {
                        RoomInfo roomInfo = new RoomInfo();
                        roomInfo.intro = topicInfo.title;
                        // The new post starts with the topic title as its intro.
                        AppUtil.openPublishWithNews(TopicActivity.this, 6, roomInfo);
                        EventReporter.report(TopicActivity.this, "85", "8504");
                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventReporter.report(this, "85", "97");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TopicActivity.class.getName());
        super.onCreate(savedInstanceState);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Overwritten on every onScroll call, so the value from the last call before scrolling
            // stops is the one used.
            int visibleCount;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleCount = visibleItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == 0) { // 滚动停止时记录当前位置
                    // Page 0 is the hot tab and any other value the new tab, matching the types
                    // sent by createListener.
                    if (page == 0) {
                        topPosition = view.getFirstVisiblePosition();
                    } else {
                        hotPosition = view.getFirstVisiblePosition();
                    }
                    // Auto-play happens only on Wi-Fi; on other networks, stopping a scroll just
                    // records the position.
                    if (AppUtil.isWifiNetwork()) {
                        ListAutoPlayHelper.getInstance().playMostVisibleVideo(view, 0, visibleCount - 1, adapter.getVideoPlayerListener());
                    }
                }
            }
        });
        // Must be assigned before loadFirstPage below, since loadData returns immediately while
        // topicInfo is null.
        topicInfo = (MessageInfo) getIntent().getSerializableExtra("key_data");
        if (topicInfo != null) {
            initTitleBar(AppUtil.wrapWithHashes(topicInfo.title), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    // Calls the base class's onBackPressed directly, skipping this class's
                    // override, so only "98" is reported here and not also "97".
                    TopicActivity.super.onBackPressed();
                    EventReporter.report(TopicActivity.this, "85", "98");
                    NBSActionInstrumentation.onClickEventExit();
                }
            }, null);
        }
        loadFirstPage();
        NBSAppInstrumentation.activityCreateEndIns();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks keep these lifecycle callbacks harmless if no adapter has been created.
        if (adapter != null) {
            adapter.releaseResources();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pausePlayer();
        }
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TopicActivity.class.getName());
        super.onResume();
        if (adapter != null) {
            adapter.startPlayer();
        }
        EventReporter.report(this, "85", "99");
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Saved first-visible rows for the hot (page 0) and new tabs. Both start at 0, are written
     * when scrolling stops and are restored after each successful load.
     */
    private int topPosition;
    private int hotPosition;

    @Override
    protected void loadData(int type, int start, int pageSize, boolean isRefresh) {
        // The request needs topicInfo.id, and addTopicHeader reads topicInfo without a null
        // check.
        if (topicInfo == null) {
            return;
        }
        // Set before the request, so the scroll listener and the selection restore below file
        // positions under the requested tab.
        page = type;
        RequestDispatcher.getInstance().submit(new NewsListRequest(this, type, topicInfo.id, start, pageSize, new Callback2<NewsDetailParser2>() {
            @Override
            public void onResult2(NewsDetailParser2 newsDetailParser2) {
                // Any code other than 0 takes this branch. The list receives null data and, on a
                // non-refresh load, the join button is hidden.
                if (newsDetailParser2.getCode() != 0L) {
                    onDataLoaded(null, isRefresh);
                    if (!isRefresh) {
                        joinView.setVisibility(View.GONE);
                    }
                } else {
                    List<RoomInfo> dataList = newsDetailParser2.getNewsList();
                    if (dataList != null) {
                        // The header is rebuilt only when isRefresh is false; refreshes keep the
                        // existing header.
                        if (!isRefresh) {
                            addTopicHeader(newsDetailParser2);
                        }
                        List<TypedItem> list = new ArrayList<>();
                        for (RoomInfo info : dataList) {
                            // Each post is tagged type 1, while addTopicHeader uses 4 for the
                            // header and 0 for the row after it.
                            list.add(new TypedItem<>(info, 1));
                        }
                        onDataLoaded(list, isRefresh);
                        // Runs after the data is handed over, so the saved position refers to the
                        // newly loaded rows.
                        if (page == 0) {
                            listView.setSelection(topPosition);
                        } else {
                            listView.setSelection(hotPosition);
                        }
                    } else {
                        // A successful response without a list still builds the header, so the
                        // topic details and the join state appear.
                        onDataReady(null, isRefresh, false);
                        if (!isRefresh) {
                            addTopicHeader(newsDetailParser2);
                        }
                    }
                }
            }
        }) {
            @Override
            public long[] getAcceptedCodes() {
                // Both 0 and 6070006 are accepted, but only 0 reaches the success branch in
                // onResult2.
                return new long[]{0L, 6070006L};
            }
        });
    }

    @Override
    protected TopicSectionAdapter createAdapter() {
        return new TopicHeaderAdapter(this, listView);
    }

    @Override
    protected TopicSectionAdapter.OnSectionTabListener createListener() {
        return new TopicSectionAdapter.OnSectionTabListener() {
            @Override
            public void onMostHotSelected() {
                // Hot loads type 0 and new loads type 1. Both restart at offset 0 with 10 items as
                // a non-refresh load, which rebuilds the header.
                page = 0;
                loadData(0, 0, 10, false);
                EventReporter.report(TopicActivity.this, "198", "19801");
            }

            @Override
            public void onMostNewSelected() {
                loadData(1, 0, 10, false);
                EventReporter.report(TopicActivity.this, "198", "19802");
            }
        };
    }

    void updateTopAreaMargin(MessageInfo info) {
        View topTopArea = findViewById(R.id.topic_top_area);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topTopArea.getLayoutParams();
        // All three conditions must hold. For example, a header with canDiscuss false hides the
        // button even when there are unread notices.
        if (LocalSettings.getInstance().hasUnreadNotices() && info != null && info.enabled) {
            joinView.setVisibility(View.VISIBLE);
            // Reserves 50dp below the top area while the join button is visible.
            params.setMargins(0, 0, 0, AppUtil.dpToPxWithContext(this, 50.0F));
        } else {
            joinView.setVisibility(View.GONE);
            params.setMargins(0, 0, 0, 0);
        }
        topTopArea.setLayoutParams(params);
    }

    /**
     * This override and the restart, start and stop overrides only wrap the superclass call with
     * NBS instrumentation hooks.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, TopicActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(TopicActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_topic_activity;
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TopicActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TopicActivity.class.getName());
        super.onStop();
    }

    /**
     * Replaces the adapter's data with a header item and a null-data row, with no total limit,
     * then updates the join button from the result.
     */
    private void addTopicHeader(NewsDetailParser2 newsDetailParser2) {
        List<TypedItem> list = new ArrayList<>();
        MessageInfo info = new MessageInfo();
        info.title = topicInfo.title;
        info.id = topicInfo.id;
        // The header reuses MessageInfo fields: type holds the total count, content the
        // introduction, url the image and enabled the canDiscuss flag.
        info.type = newsDetailParser2.countTotal;
        info.content = newsDetailParser2.introduction;
        info.url = newsDetailParser2.imageUrl;
        info.enabled = newsDetailParser2.canDiscuss;
        list.add(new TypedItem<>(info, 4));
        list.add(new TypedItem(null, 0));
        adapter.setDataAndTotal(list, LoadMoreAdapter.NO_LIMIT, 0);
        updateTopAreaMargin(info);
    }

}
