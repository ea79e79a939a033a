/*
 * Shows a paged list of hot topics with pull-to-refresh, load-more and a retry view. Every load
 * goes through loadTopics, which submits a HotTopicListRequest for an offset and count and routes
 * the result to applyTopics. A first page replaces the adapter's data, and load-more appends to
 * it. Outcomes for a first page also decide whether the list, a full retry view or the bare list
 * is shown. Lifecycle methods report to the NBS agent around their super calls.
 */
package com.galmeto.meshow.dynamic;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.dynamic.detail.HotTopicAdapter;
import com.galmeto.meshow.dynamic.detail.LoadMoreAdapter;
import com.galmeto.meshow.room.http.request.HotTopicListRequest;
import com.galmeto.meshow.struct.MessageInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class HotTopicListActivity extends BaseActivity {
    protected SwipeRefreshLayout refreshLayout;
    protected ListView listView;
    protected AnimProgressBar progressBar;
    protected HotTopicAdapter adapter;

    private void initView() {
        initTitleBar(R.string.kk_hot_topic);
        listView = findViewById(R.id.list_view);
        adapter = new HotTopicAdapter(this);
        // Load-more requests the next slice at the offset and count the adapter gives, and appends
        // it.
        adapter.setOnLoadMoreListener((offset, total) ->
                loadTopics(offset, total, true));
        listView.setAdapter(adapter);
        refreshLayout = findViewById(R.id.refresh_root);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));
        // Refresh and retry both reload from offset 0 with the adapter's page size and replace the
        // current data.
        refreshLayout.setOnRefreshListener(() -> {
            loadTopics(0, adapter.getPageSize(), false);
        });
        progressBar = findViewById(com.galmeto.future.R.id.loading_progress);
        progressBar.setRetryClickListener(v -> {
            loadTopics(0, adapter.getPageSize(), false);
            listView.setVisibility(View.GONE);
            progressBar.showLoading();
        });
    }

    /**
     * Handles three outcomes. Success with topics shows them. Success with null topics takes the
     * error path with total false, which keeps the list visible. A failed request passes null with
     * total true, which for a first page shows the full retry view.
     */
    private void loadTopics(int offset, int total, boolean append) {
        RequestDispatcher.getInstance().submit(new HotTopicListRequest(parser -> {
            if (parser.isSuccess()) {
                ArrayList<MessageInfo> topics = parser.getTopics();
                if (topics != null) {
                    showTopics(topics, append);
                } else {
                    applyTopics(null, append, false);
                }
            } else {
                showTopics(null, append);
            }
        }, offset, total));
    }

    protected void showTopics(List<MessageInfo> data, boolean append) {
        applyTopics(data, append, true);
    }

    /**
     * A first page replaces the adapter's contents with no item limit and -1 as the total, while
     * append adds to them. Only non-append loads change the visible views.
     */
    protected void applyTopics(List<MessageInfo> data, boolean append, boolean total) {
        if (adapter != null) {
            if (append) {
                adapter.appendData(data);
            } else {
                adapter.setDataAndTotal(data, LoadMoreAdapter.NO_LIMIT, -1);
            }
        }
        if (!append) {
            if (data == null) {
                showError(total);
            } else {
                showContent();
            }
        }
    }

    protected void showContent() {
        progressBar.hideAll();
        listView.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(HotTopicListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_hot_topic_list_activity);
        initView();
        // The initial load runs after initView so the adapter exists to supply its page size.
        loadTopics(0, adapter.getPageSize(), false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * With total true, the retry view hides the list; with false, the list stays visible and only
     * the progress views are hidden. Either way the refresh spinner stops.
     */
    protected void showError(boolean total) {
        if (total) {
            progressBar.setRetryView(com.galmeto.bangim.R.string.kk_load_failed);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            progressBar.hideAll();
        }
        refreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, HotTopicListActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(HotTopicListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(HotTopicListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(HotTopicListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(HotTopicListActivity.class.getName());
        super.onStop();
    }
}
