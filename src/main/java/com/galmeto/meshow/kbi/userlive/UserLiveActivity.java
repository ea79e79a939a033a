/*
 * Activity that lists paged RecordInfo rows for two ids taken from its launch intent. onCreate
 * reads the ids, builds the views and requests page 1. Pull-to-refresh and the adapter's load-more
 * both go through requestPage, which sends the ids and the shared page field to UserLivePresenter.
 * The presenter answers through the UserLiveView callbacks, and each callback echoes isLoadMore so
 * the activity knows whether to replace or append rows and whether to roll back page. The
 * lifecycle overrides wrap their super calls in NBS instrumentation calls.
 */
package com.galmeto.meshow.kbi.userlive;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.ui.TrackedPage;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.kbi.KbiActivity;
import com.galmeto.meshow.kbi.details.adapter.UsageAdapter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

/**
 * 用户直播记录
 */
@TrackedPage
@NBSInstrumented
public class UserLiveActivity extends BaseMvpActivity<UserLiveView, UserLivePresenter>
        implements UserLiveView {
    /**
     * Filled from the Long extras under KbiActivity.startTimeKey and endTimeKey (the web page's
     * bridge puts its numbers as Long) and parsed with Long.valueOf on every request.
     */
    private String userId;
    /**
     * Holds the decimal text of a long read in onCreate, so Long.valueOf in requestPage always
     * gets digits.
     */
    private String targetId;
    private UsageAdapter adapter;
    private AnimProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * One-based page of the last request; refresh resets it to 1 and load-more raises it before
     * sending, and lowers it again when that page fails.
     */
    private int page = 1;

    /**
     * Must run after setContentView, since it looks up both views by id. The progress bar is the
     * adapter's empty view: it shows loading until the first rows arrive, and later holds the
     * no-data or retry state.
     */
    private void initView() {
        initTitleBar(getString(R.string.kk_time_details));
        progressBar = new AnimProgressBar(this);
        progressBar.showLoading();

        swipeRefreshLayout = findViewById(R.id.kk_user_live_refreh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.kk_color_theme));
        swipeRefreshLayout.setRefreshing(false);

        recyclerView = findViewById(R.id.kk_user_live_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        adapter = new UsageAdapter(R.layout.kk_kbi_use_live_item);
        adapter.setEmptyView(progressBar);
        // Load-more stays off until a first page succeeds; showLives turns it on after a refresh.
        adapter.setEnableLoadMore(false);
        adapter.setLoadMoreView(new LoadMoreView2());

        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(() -> requestPage(false));
        adapter.setOnLoadMoreListener(() -> requestPage(true), recyclerView);
    }

    /**
     * Moves page before sending: from page 2, load-more asks for page 3 and refresh asks for page
     * 1. The presenter's reply carries the same isLoadMore flag back.
     */
    private void requestPage(boolean isLoadMore) {
        if (isLoadMore) {
            ++page;
        } else {
            page = 1;
        }

        mPresenter.loadLiveList(Long.valueOf(userId), Long.valueOf(targetId), page,
                        isLoadMore);
    }

    @Override
    public void showLives(ArrayList<RecordInfo> liveItems, long pageTotal, boolean isLoadMore) {
        swipeRefreshLayout.setRefreshing(false);

        // A refresh replaces all rows; a load-more appends and reports completion so the adapter
        // can trigger the next page.
        if (!isLoadMore) {
            adapter.setNewData(liveItems);
            adapter.setEnableLoadMore(true);
        } else {
            adapter.addData(liveItems);
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void showEmptyState(boolean isLoadMore) {
        swipeRefreshLayout.setRefreshing(false);

        // An empty load-more ends paging; an empty refresh clears the rows so the empty view shows
        // the no-data text.
        if (isLoadMore) {
            adapter.loadMoreEnd();
        } else {
            adapter.setNewData(null);
            progressBar.setNoneDataView(ResourceUtil.getString(R.string.kk_me_manage_empty));
        }
    }

    @Override
    public void showLoadError(long err, boolean isLoadMore) {
        swipeRefreshLayout.setRefreshing(false);

        // A failed first page shows the error on the empty view with a retry that refreshes. A
        // failed load-more steps page back, e.g. from 3 to 2, so the next load-more asks for page
        // 3 again.
        if (!isLoadMore) {
            progressBar.setRetryView(ErrorCodes.getMessage(err));
            progressBar.setRetryClickListener(view -> requestPage(false));
        } else {
            --page;
            adapter.loadMoreFail();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(UserLiveActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_user_live_layout);
        // A missing extra reads as 0, which gives "0".
        userId = String.valueOf(getIntent().getLongExtra(KbiActivity.startTimeKey, 0));
        targetId = String.valueOf(getIntent().getLongExtra(KbiActivity.endTimeKey, 0));
        initView();
        // Sent only after initView, because the callbacks use swipeRefreshLayout and adapter.
        requestPage(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the adapter's rows and detaches the presenter before nulling each field.
        if (adapter != null) {
            adapter.setNewData(null);
            adapter = null;
        }

        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, UserLiveActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(UserLiveActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(UserLiveActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(UserLiveActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(UserLiveActivity.class.getName());
        super.onStop();
    }

}
