/*
 * Shows the user's block list as a paged list, and a long press removes an entry. loadData asks
 * BlackListPresenter for a page, and the presenter answers through showList, showEmpty or
 * showError. Those calls update the adapter, the load-more footer and the AnimProgressBar empty
 * view. The page field is shared state: load-more raises it, a failed load-more lowers it again,
 * and a fresh load resets it to 1. A removal confirmed in the dialog goes through
 * BlackRemoveListener to the presenter. onRemoved then reloads from the first page.
 */
package com.galmeto.meshow.main.blacklist;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.aspsine.irecyclerview.IRecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.ui.TrackedPage;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

@TrackedPage
@NBSInstrumented
public class BlackListActivity extends BaseMvpActivity<BlackListView, BlackListPresenter> implements BlackListView {

    private IRecyclerView recyclerView;

    BlackListAdapter adapter;

    private AnimProgressBar progressBar;

    /**
     * The page last requested, starting at 1. Load-more requests page + 1 with pageSize rows.
     */
    private int page = 1;

    private int pageSize = 10;

    /**
     * The adapter position p goes to BlackRemoveListener, which turns it into a data index when
     * the user confirms. Returning true consumes the long press.
     */
    private BaseQuickAdapter.OnItemLongClickListener longClickListener = (ad, v, p) -> {
        // 移除屏蔽提示
        AppUtil.showDialogFull(this, null, getString(R.string.kk_black_list_remove_tip), getString(com.galmeto.bangim.R.string.kk_Confirm_),
                new BlackRemoveListener(this, p), getString(R.string.kk_Cancel_), (d, w) -> d.dismiss(), false);
        return true;
    };

    /**
     * Used only after a failed first-page load: it turns load-more back on and starts again from
     * page 1.
     */
    private View.OnClickListener retryListener = v -> {
        recyclerView.setLoadMoreEnabled(true);
        loadData(false);
    };

    @Override
    public void onRemoved() {
        // A removal shifts every later row, so the list is reloaded from page 1 rather than
        // patched in place.
        loadData(false);
    }

    @Override
    public void showError(long errorCode, boolean loadMore) {
        // A failed load-more steps page back and swaps the footer to the failure view, and rows
        // already shown stay.
        if (loadMore) {
            // Example: pages 1 and 2 are loaded, so the scroll asks for page 3; on failure page
            // goes back to 2, and the next scroll asks for 3 again.
            page--;
            recyclerView.setLoadMoreFooterView(com.galmeto.bangim.R.layout.kk_load_more_footer_failure);
        } else {
            // Load-more stays off until a retry re-enables it, so a scroll cannot page past a
            // failed first page.
            recyclerView.setLoadMoreEnabled(false);
            if (progressBar != null) {
                progressBar.setRetryView(ErrorCodes.getErrorMessage(errorCode));
                progressBar.setRetryClickListener(retryListener);
            }
        }
    }

    @Override
    public void showEmpty(boolean loadMore) {
        // Both views exist only after initView, so an answer that arrives earlier is dropped.
        if (recyclerView == null || progressBar == null) return;
        recyclerView.setLoadMoreEnabled(false);
        if (loadMore) {
            // An empty load-more page means the end of the list: load-more is already off, and the
            // footer is removed.
            recyclerView.setLoadMoreFooterView(null);
        } else {
            // Clearing the data makes the adapter show its empty view, the progress bar, which
            // then shows the no-data text.
            adapter.setNewData(null);
            progressBar.setBackgroundColor(Color.WHITE);
            progressBar.setNoneDataView(getString(R.string.kk_black_list_empty));
        }
    }

    @Override
    public void showList(ArrayList<RoomNode> nodes, int pageTotal, boolean loadMore) {
        if (adapter == null) return;
        if (!loadMore) {
            // A first-page load replaces all rows. A load-more page is appended, and its loading
            // footer is cleared.
            adapter.setNewData(nodes);
        } else {
            adapter.addData(nodes);
            recyclerView.setLoadMoreFooterView(null);
        }
    }

    private void initView() {
        initTitleBar(getString(R.string.kk_black_list_title));
        recyclerView = findViewById(R.id.kk_black_list_irecyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BlackListAdapter(R.layout.kk_item_black_list);
        // The progress bar is the adapter's empty view, so it shows only while there are no rows.
        adapter.openLoadAnimation();
        progressBar = new AnimProgressBar(this);
        adapter.setEmptyView(progressBar);
        recyclerView.setIAdapter(adapter);
        adapter.setOnItemLongClickListener(longClickListener);
        recyclerView.setLoadMoreEnabled(true);
        // Scrolling to the end requests the next page through loadData(true).
        recyclerView.setOnLoadMoreListener(() -> loadData(true));
    }

    private void loadData(boolean loadMore) {
        // Calls made before initView has built the views are skipped.
        if (recyclerView == null || progressBar == null) return;
        if (loadMore) {
            // Raised before the request, so showError can lower it again if the page fails.
            page++;
            recyclerView.setLoadMoreFooterView(com.galmeto.bangim.R.layout.kk_room_mem_item_loadmore);
        }
        if (!loadMore) {
            // A fresh load always starts at page 1 and turns load-more back on, undoing an
            // end-of-list or error state.
            page = 1;
            recyclerView.setLoadMoreEnabled(true);
            progressBar.showLoading();
        }
        mPresenter.loadBlackList(page, pageSize, loadMore);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The NBS calls bracket each lifecycle step for tracing. The screen's own work is the
        // layout, initView, then the first-page load.
        NBSTraceEngine.startTracing(BlackListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_black_list);
        initView();
        // initView must run first, since loadData returns early while the views are null.
        loadData(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BlackListActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BlackListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BlackListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BlackListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BlackListActivity.class.getName());
        super.onStop();
    }
}
