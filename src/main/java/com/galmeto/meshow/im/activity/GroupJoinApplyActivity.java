/*
 * Shows the group join applications 20 per page, with pull-to-refresh, load-more and accept or
 * reject on each row. loadApplies moves pageIndex and either replaces or appends adapter data.
 * dealApply sends one decision, updates that row in place and marks the result OK. An
 * AnimProgressBar serves as the adapter's empty view and switches between loading, retry and
 * no-data states.
 */
package com.galmeto.meshow.im.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.DealJoinApply;
import com.galmeto.kkcommon.okhttp.bean.GroupJoinApplyList;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.im.adapter.GroupJoinApplyAdapter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class GroupJoinApplyActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GroupJoinApplyAdapter applyAdapter;
    private AnimProgressBar progressBar;

    private LoadingDialog loadingDialog;

    /**
     * Zero-based page number. It is reset to 0 on refresh, incremented before a load-more and
     * decremented again if that load-more fails.
     */
    private int pageIndex;

    private void initView() {
        initTitleBar(getString(R.string.kk_Join_apply));
        List<GroupJoinApplyList.ApplyList> applies = new ArrayList<>();

        progressBar = new AnimProgressBar(this);
        refreshLayout = findViewById(R.id.kk_group_join_apply_refresh);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));
        recyclerView = findViewById(R.id.kk_group_join_apply_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        applyAdapter = new GroupJoinApplyAdapter(0);
        // Load-more stays off until a refresh returns a non-empty page, so an empty list cannot
        // trigger paging before the first data arrives.
        applyAdapter.setEnableLoadMore(false);
        applyAdapter.setEmptyView(progressBar);
        applyAdapter.setLoadMoreView(new LoadMoreView2());
        recyclerView.setAdapter(applyAdapter);

        refreshLayout.setOnRefreshListener(() -> loadApplies(false));
        // Retry shows the loading state again and reloads from page 0.
        progressBar.setRetryClickListener(v -> {
            progressBar.showLoading();
            loadApplies(false);
        });
        applyAdapter.setOnLoadMoreListener(() -> loadApplies(true), recyclerView);

        // Accept sends opt 1 and reject sends opt 0. The two avatars open the applicant's or the
        // operator's profile, and a null item is skipped.
        applyAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            GroupJoinApplyList.ApplyList item = applyAdapter.getItem(position);
            switch (view.getId()) {
                case R.id.kk_item_group_join_apply_accept:
                    dealApply(item, 1, position);
                    break;
                case R.id.kk_item_group_join_apply_reject:
                    dealApply(item, 0, position);
                    break;
                case R.id.kk_item_group_join_apply_avatar:
                    if (item != null)
                        AppUtil.openUserProfile(this, item.applyUserId);
                    break;
                case R.id.kk_item_group_join_apply_result_avatar:
                    if (item != null)
                        AppUtil.openUserProfile(this, item.operatorId);
                    break;
            }
        });
    }

    private void dismissLoading() {
        if (!AppUtil.isActivityAlive(this)) return;
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * A null item is ignored before the dialog is shown. Both outcomes dismiss the dialog and set
     * RESULT_OK, so the caller sees OK even after a failed request.
     */
    private void dealApply(GroupJoinApplyList.ApplyList applyItem, int opt, int position) {
        if (applyItem == null)
            return;
        showLoading();
        KkApiClient.getInstance().getDealJoinApply(applyItem.applyId, opt, new ResponseCallback<DealJoinApply>() {
            @Override
            public void onError(long ret, String msg) {
                dismissLoading();
                setResult(RESULT_OK);
            }

            @Override
            public void onSuccess(DealJoinApply info) {
                dismissLoading();
                // failReason 1 and failReasons 2/3 show two different error toasts. Otherwise
                // status 2 shows the rejected toast and any other status shows the accepted toast.
                switch (info.failReason) {
                    case 1:
                        AppUtil.showToastMessage(getString(com.galmeto.bangim.R.string.kk_error_5101190901));
                        break;
                    case 2:
                    case 3:
                        AppUtil.showToastMessage(getString(com.galmeto.bangim.R.string.kk_error_5101190803));
                        break;
                    default:
                        AppUtil.showToastResId(info.status == 2 ? R.string.kk_Rejected_apply : R.string.kk_Accepted_apply);
                        break;
                }
                // updateInfo is the same object the adapter holds, so these writes change the row
                // itself; only that position is redrawn. Example: rejecting row 4 successfully
                // stores status 2 and the operator fields, then rebinds row 4.
                GroupJoinApplyList.ApplyList updateInfo = applyItem;
                updateInfo.status = info.status;
                updateInfo.operatorPortrait = info.operatorPortrait;
                updateInfo.operatorGender = info.operatorGender;
                updateInfo.operatorId = info.operatorId;
                applyAdapter.notifyItemChanged(position);
                setResult(RESULT_OK);
            }
        });
    }

    /**
     * Paging example: the first load asks for page 0 and a load-more asks for page 1. If page 1
     * fails, pageIndex goes back to 0, so the next load-more asks for page 1 again.
     */
    private void loadApplies(boolean isLoadMore) {
        if (isLoadMore)
            pageIndex++;
        else
            pageIndex = 0;
        KkApiClient.getInstance().getGroupJoinApplies(pageIndex, 20, new ResponseCallback<GroupJoinApplyList>() {
            @Override
            public void onError(long ret, String msg) {
                // The refresh spinner stops on both paths. A failed first load puts the empty view
                // in retry mode, while a failed load-more tells the adapter's footer.
                refreshLayout.setRefreshing(false);
                if (isLoadMore) {
                    pageIndex--;
                    applyAdapter.loadMoreFail();
                } else {
                    progressBar.showRetry();
                }
            }

            @Override
            public void onSuccess(GroupJoinApplyList info) {
                refreshLayout.setRefreshing(false);
                // The portrait prefix is set before any data is added, so rows bind with the
                // current prefix.
                applyAdapter.setPortraitPrefix(info.portraitPrefix);
                // The end of the list is detected only when a page comes back empty, so the last
                // non-empty page is always followed by one more request. An empty refresh clears
                // old rows and shows the no-data image.
                if (info.applyList == null || info.applyList.isEmpty()) {
                    if (isLoadMore) {
                        applyAdapter.loadMoreEnd();
                    } else {
                        applyAdapter.setNewData(new ArrayList<>());
                        progressBar.showNoDataImage();
                    }
                } else {
                    if (isLoadMore) {
                        applyAdapter.addData(info.applyList);
                        applyAdapter.loadMoreComplete();
                    } else {
                        // A non-empty refresh replaces all rows and turns load-more on for the
                        // first time.
                        applyAdapter.setNewData(info.applyList);
                        applyAdapter.setEnableLoadMore(true);
                    }
                }
            }
        });
    }

    /**
     * The dialog is created lazily once and reused; show is skipped when it is already up or the
     * activity is not alive.
     */
    private void showLoading() {
        if (!AppUtil.isActivityAlive(this)) return;
        if (loadingDialog == null)
            loadingDialog = AppUtil.createLoadingDialog(this, getString(R.string.kk_loading));
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupJoinApplyActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_group_join_apply);
        // The views must exist before the first load, because its callbacks touch refreshLayout,
        // applyAdapter and progressBar.
        initView();
        loadApplies(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * This and the lifecycle overrides below only add performance-tracing hooks around the
     * superclass calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, GroupJoinApplyActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window is not left behind.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupJoinApplyActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupJoinApplyActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupJoinApplyActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupJoinApplyActivity.class.getName());
        super.onStop();
    }
}
