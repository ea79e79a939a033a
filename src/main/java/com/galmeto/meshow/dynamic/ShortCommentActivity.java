/*
 * Shows the comment list for the ChatItem passed in the launching intent, with a section header
 * and videos that play as the user scrolls. The list itself comes from BaseTopicCommentActivity
 * and is filled by a TopicSectionAdapter. Each load submits a QueryCommentsTask whose callback
 * turns the returned RoomInfo rows into TypedItems and hands them to onDataLoaded. Switching tabs
 * reloads the first page with sort 0 or 1. The lifecycle callbacks pause, restart and release the
 * adapter's player, and also report events and feed the NBS instrumentation.
 */
package com.galmeto.meshow.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.dynamic.detail.LoadMoreAdapter;
import com.galmeto.meshow.dynamic.detail.TopicSectionAdapter;
import com.galmeto.meshow.room.http.task.QueryCommentsTask;
import com.galmeto.meshow.room.sns.httpparser.NewsListParser;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ShortCommentActivity extends BaseTopicCommentActivity {

    /**
     * Read once in onCreate from the "key_data" extra. While it is null, loadData returns without
     * a request and the title bar is never set.
     */
    private ChatItem chatItem;

    @Override
    protected TopicSectionAdapter createAdapter() {
        // Binds the adapter to the listView inherited from the base activity; the base class
        // decides when this is called.
        return new TopicSectionAdapter(this, listView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, ShortCommentActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ShortCommentActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ShortCommentActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ShortCommentActivity.class.getName());
        super.onStop();
    }

    @Override
    protected TopicSectionAdapter.OnSectionTabListener createListener() {
        // Both tabs request a fresh first page of 10 with lastTime 0 and loadMore false, so the
        // list is rebuilt rather than appended. Only the sort argument differs: 0 for most hot, 1
        // for most new.
        return new TopicSectionAdapter.OnSectionTabListener() {
            @Override
            public void onMostHotSelected() {
                loadData(0, 0, 10, false);
            }

            @Override
            public void onMostNewSelected() {
                loadData(1, 0, 10, false);
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The event is reported after super.onBackPressed has started finishing the activity. The
        // title-bar back button skips this method and reports "98" instead.
        EventReporter.report(this, "89", "97");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ShortCommentActivity.class.getName());
        super.onCreate(savedInstanceState);
        listView.setOnScrollListener((new AbsListView.OnScrollListener() {
            // Holds the visibleItemCount from the latest onScroll, so the idle handler knows how
            // many rows were on screen when scrolling stopped.
            int lastVisibleCount;

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                lastVisibleCount = visibleItemCount;
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Autoplay runs only when scrolling has settled and the device is on Wi-Fi. The
                // range passed is 0 to lastVisibleCount - 1; with four rows visible that is 0..3.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && AppUtil.isWifiNetwork()) {
                    ListAutoPlayHelper.getInstance()
                            .playMostVisibleVideo(view, 0, lastVisibleCount - 1,
                                    adapter.getVideoPlayerListener());
                }
            }
        }));

        Intent intent = getIntent();
        chatItem = (ChatItem) intent.getSerializableExtra("key_data");
        if (chatItem != null) {
            setTitleText(chatItem.name);
            initTitleBar(chatItem.name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Calls the superclass directly, so this class's onBackPressed and its "97"
                    // report are bypassed for this button.
                    ShortCommentActivity.super.onBackPressed();
                    EventReporter.report(ShortCommentActivity.this, "89", "98");
                    NBSActionInstrumentation.onClickEventExit();
                }
            }, null);
        }
        // Runs even when chatItem is null; any loadData call it makes then returns early.
        loadFirstPage();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // The adapter field is inherited and may still be null here, so the player is only
            // released when one exists.
            adapter.releaseResources();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            // Pausing and restarting with the activity keeps a video from playing while the screen
            // is hidden.
            adapter.pausePlayer();
        }
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ShortCommentActivity.class.getName());
        super.onResume();
        if (adapter != null) {
            adapter.startPlayer();
        }
        EventReporter.report(this, "89", "99");
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_duanping_activity;
    }

    @Override
    protected void loadData(int sort, int lastTime, int perCount, boolean loadMore) {
        if (chatItem == null) {
            return;
        }
        // The sort value is stored in page and sent as the task's second argument. 0 comes from
        // the most-hot tab and 1 from the most-new tab.
        page = sort;
        RequestDispatcher.getInstance()
                .submit(new QueryCommentsTask(
                        this,
                        page,
                        chatItem.name,
                        lastTime,
                        perCount,
                        new Callback2<NewsListParser>() {

                            @Override
                            public void onResult2(NewsListParser res) {
                                // Only code 0 produces rows. Any other code, or a null list,
                                // reaches onDataLoaded with null and the same loadMore flag.
                                if (res.getCode() == 0) {
                                    List<RoomInfo> dataList = res.getNewsList();
                                    if (dataList != null) {
                                        List<TypedItem> itemList = new ArrayList<>();
                                        // On a fresh load, the adapter is reset to a single header
                                        // item (type 0, no data) with total NO_LIMIT before the
                                        // rows are added.
                                        if (!loadMore) {
                                            itemList.add(new TypedItem(null, 0));
                                            adapter.setDataAndTotal(itemList, LoadMoreAdapter.NO_LIMIT, 0);
                                        }
                                        // The same list is reused for the rows, so clearing drops
                                        // the header entry. With three RoomInfo results,
                                        // onDataLoaded receives exactly three type-1 items.
                                        itemList.clear();
                                        for (RoomInfo dynamicTopic : dataList) {
                                            itemList.add(new TypedItem(dynamicTopic, 1));
                                        }
                                        onDataLoaded(itemList, loadMore);

                                    } else {
                                        onDataLoaded(null, loadMore);
                                    }
                                } else {
                                    onDataLoaded(null, loadMore);
                                }
                            }

                        }) {
                    @Override
                    public long[] getAcceptedCodes() {
                        // Makes the task accept 0 and 6240002 as result codes, but onResult2 still
                        // treats only 0 as success.
                        return new long[]{0L, 6240002L};
                    }
                });
    }
}
