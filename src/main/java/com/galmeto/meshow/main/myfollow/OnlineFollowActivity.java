/*
 * Shows a pull-to-refresh list of rooms, loaded by RoomListRequest 10 at a time from a running
 * offset. onCreate sets the layout, and initView wires the refresh, retry, load-more and
 * child-click handlers. loadData(false) then fetches the first page. Each response either undoes
 * the offset and reports the failure, or treats an empty result as the end, or tags the rooms with
 * a channel action and replaces or appends them in the adapter. The NBS calls in the lifecycle
 * methods wrap the matching super calls for tracing.
 */
package com.galmeto.meshow.main.myfollow;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.main.mypeople.MyPeopleAdapter;
import com.galmeto.meshow.room.net.request.RoomListRequest;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

@NBSInstrumented
public class OnlineFollowActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyPeopleAdapter adapter;
    private AnimProgressBar progressBar;
    /**
     * This is the start index of the latest page request. Each load-more adds 10, a failed one
     * takes them back, and a refresh resets it to 0.
     */
    private int offset;

    //初始化
    private void initView() {
        initTitleBar(getString(R.string.tab_title_hot_living));
        progressBar = new AnimProgressBar(this);
        refreshLayout = findViewById(R.id.kk_online_follow_refresh);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));
        recyclerView = findViewById(R.id.kk_online_follow_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyPeopleAdapter(0);
        adapter.setLoadMoreView(new LoadMoreView2());
        // Load-more stays off until a first page succeeds, where it is turned on, so the footer
        // cannot fetch before the list holds data.
        adapter.setEnableLoadMore(false);
        // While the list is empty, the progress bar takes its place and shows the loading, retry
        // or no-data state.
        adapter.setEmptyView(progressBar);
        refreshLayout.setOnRefreshListener(() -> loadData( false));
        progressBar.setRetryClickListener(v -> {
            // The loading state is shown again before the first page is requested once more.
            progressBar.showLoading();
            loadData(false);
        });
        adapter.setOnLoadMoreListener(() -> {
            loadData(true);
        }, recyclerView);

        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            RoomNode item = (RoomNode) adapter.getItem(position);
            // A null item at the tapped position is ignored.
            if (item == null) {
                return;
            }
            AppUtil.enterRoomFromNode(this, item);
        });
    }

    private void loadData(boolean isLoadMore) {
        if (isLoadMore) {
            // Trace: the first load uses offset 0, and two load-mores use 10 and then 20. If the
            // request at 20 fails, the offset drops back to 10, so the next load-more asks for 20
            // again.
            offset += 10;
        } else {
            offset = 0;
        }
        RequestDispatcher.getInstance().submit(new RoomListRequest(this, response -> {
            // The refresh spinner stops on every response, including failures and empty pages.
            refreshLayout.setRefreshing(false);
            if (!response.isSuccess()) {
                if (isLoadMore) {
                    offset -= 10;
                    adapter.loadMoreFail();
                } else {
                    progressBar.showRetry();
                }
                return;
            }
            // A null list and an empty list are both treated as having no data.
            if (response.getRoomNodes() == null || response.getRoomNodes().isEmpty()) {
                if (isLoadMore) {
                    adapter.loadMoreEnd(true);
                } else {
                    progressBar.showNoDataImage();
                }
                return;
            }
            if (!isLoadMore) {
                ArrayList<RoomNode> list = response.getRoomNodes();
                // The first page and later pages are tagged with different stat tags, so entries
                // into a room can be told apart by how the room was loaded.
                RoomTextUtil.setRoomSources(list,
                        AppUtil.getChannelAction(null, getStatTag( false)));
                // A refresh replaces all existing rows, while a load-more below appends to them.
                adapter.setNewData(list);
                adapter.setEnableLoadMore(true);
            } else {
                ArrayList<RoomNode> list = response.getRoomNodes();
                RoomTextUtil.setRoomSources(list,
                        AppUtil.getChannelAction(null, getStatTag(true)));
                adapter.addData(list);
                adapter.loadMoreComplete();
            }
        }, offset, 10));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the base activity setup is included.
        NBSTraceEngine.startTracing(OnlineFollowActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_online_follow);
        initView();
        loadData(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private String getStatTag(boolean loadMore) {
        return loadMore ? "My.Follow.More" : "My.Follow";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, OnlineFollowActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(OnlineFollowActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(OnlineFollowActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(OnlineFollowActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }


    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(OnlineFollowActivity.class.getName());
        super.onStop();
    }
}
