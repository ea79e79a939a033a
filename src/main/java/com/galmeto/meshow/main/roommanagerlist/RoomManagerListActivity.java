/*
 * Paged list of room managers built as an MVP view: loadData asks the presenter for a page of 10
 * rows, and the presenter answers through showRoomManagers, showEmpty or showError. A first load
 * resets to page 1 and shows the progress bar, which is also the adapter's empty view and later
 * shows the empty image or a retry prompt; a load more advances the page and shows a loading
 * footer. Long-pressing a row opens a confirm dialog whose RemoveManagerListener reads adapter and
 * mPresenter directly, and a confirmed removal ends in showRemoveSuccess.
 */
package com.galmeto.meshow.main.roommanagerlist;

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

/**
 * 房间管理员列表
 */
@TrackedPage
@NBSInstrumented
public class RoomManagerListActivity extends BaseMvpActivity<RoomManagerListView, RoomManagerListPresenter>
        implements RoomManagerListView {

    private IRecyclerView recyclerView;

    //房间管理员
    RoomManagerAdapter adapter;

    //进度条
    private AnimProgressBar progressBar;

    /**
     * Page number of the current request: loadData advances it before a load more, and showError
     * steps it back when that load fails, so the next attempt asks for the same page.
     */
    private int page = 1;
    private int pageSize = 10;

    private void initViews() {
        //标题
        initTitleBar(getString(com.galmeto.bangim.R.string.more_room_manager));
        //list
        recyclerView = findViewById(R.id.kk_administor_list_irecyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RoomManagerAdapter(R.layout.kk_item_room_manager_list);
        adapter.openLoadAnimation();

        progressBar = new AnimProgressBar(this);
        // While the adapter has no rows the progress bar is shown in place of the list, so setting
        // data to null later reveals it again.
        adapter.setEmptyView(progressBar);
        recyclerView.setIAdapter(adapter);
        adapter.setOnItemLongClickListener(itemLongClickListener);
        recyclerView.setLoadMoreEnabled(true);
        // Reaching the end of the list triggers a load more; showEmpty and a failed first load
        // turn this off, and the retry listener turns it back on.
        recyclerView.setOnLoadMoreListener(() -> loadData(true));
    }

    /**
     * position is the raw position from the long click; RemoveManagerListener shifts it before the
     * lookup. Returning true consumes the long press.
     */
    private BaseQuickAdapter.OnItemLongClickListener itemLongClickListener = (adapter, view, position) -> {
        AppUtil.showDialogFull(this,
                null,
                getString(R.string.kk_room_manager_remove_tip),
                getString(com.galmeto.bangim.R.string.kk_Confirm_),
                new RemoveManagerListener(this, position),
                getString(R.string.kk_Cancel_),
                (dialog, which) -> dialog.dismiss(),
                false);
        return true;
    };

    private View.OnClickListener retryClickListener = view -> {
        recyclerView.setLoadMoreEnabled(true);
        loadData(false);
    };

    @Override
    public void showRoomManagers(ArrayList<RoomNode> list, int pageTotal, boolean isMore) {
        if (adapter == null) {
            return;
        }
        // A first page replaces all rows; a later page is appended and its loading footer is
        // removed.
        if (!isMore) {
            adapter.setNewData(list);
        } else {
            adapter.addData(list);
            recyclerView.setLoadMoreFooterView(null);
        }
    }

    @Override
    public void showEmpty(boolean isMore) {
        if (recyclerView == null || progressBar == null) {
            return;
        }
        // After an empty result no further pages are requested.
        recyclerView.setLoadMoreEnabled(false);
        if (isMore) {
            recyclerView.setLoadMoreFooterView(null);
        } else {
            adapter.setNewData(null);
            progressBar.setBackgroundColor(Color.WHITE);
            progressBar.showNoDataWithImage(getString(R.string.kk_room_manager_list_empty), R.drawable.kk_black_list_empty);
        }
    }

    @Override
    public void showError(long code, boolean isMore) {
        if (isMore) { //加载更多的失败
            // Example: a load more of page 3 fails, page goes back to 2, and the next load more
            // asks for page 3 again.
            page--;
            recyclerView.setLoadMoreFooterView(com.galmeto.bangim.R.layout.kk_load_more_footer_failure);
        } else {
            recyclerView.setLoadMoreEnabled(false);
            if (progressBar != null) {
                progressBar.setRetryView(ErrorCodes.getErrorMessage(code));
                progressBar.setRetryClickListener(retryClickListener);
            }
        }
    }

    @Override
    public void showRemoveSuccess(long userId) {
        if (adapter != null) {
            // The data index from removeUser is passed to notifyItemRemoved; -1 means no row had
            // that id, so no removal is signalled.
            int index = adapter.removeUser(userId);
            if (index >= 0) {
                adapter.notifyItemRemoved(index);
            }
            // Removing the last row switches to the same empty state as an empty first page.
            if (adapter.getData().size() == 0) {
                showEmpty(false);
            }
            AppUtil.showToastResId(R.string.kk_delete_room_manager_success);
        }
    }

    /**
     * 获取房管数据
     *
     * @param isMore 是否请求更多数据
     */
    private void loadData(boolean isMore) {
        if (recyclerView == null || progressBar == null) {
            return;
        }
        if (isMore) { //获取更多
            // Example: after page 1 is shown, page becomes 2 before the request is sent.
            page++;
            recyclerView.setLoadMoreFooterView(com.galmeto.bangim.R.layout.kk_room_mem_item_loadmore);
        }
        if (!isMore) { //刷新
            page = 1;
            progressBar.showLoading();
        }
        // isMore is carried through the presenter unchanged so each callback knows whether to
        // replace or append.
        mPresenter.loadRoomManagers(page, pageSize, isMore);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(RoomManagerListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_administrator_list_layout);
        initViews();
        loadData(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, RoomManagerListActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(RoomManagerListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RoomManagerListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RoomManagerListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RoomManagerListActivity.class.getName());
        super.onStop();
    }

}
