/*
 * Pages through a list of income records for a time range held in the fragment's arguments and
 * shows it through IncomeAdapter. Pulling down reloads page 1, and scrolling to the end requests
 * the next page. The first load is lazy: onActivityCreated sets dataLoaded, and onVisible then
 * loads once the page is visible while lazyLoadEnabled is still set. Every response clears that
 * flag. The progress bar is the adapter's empty view, so it shows loading, retry or no-data states
 * while the list has no rows.
 */
package com.galmeto.meshow.kbi.details;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.IncomeListRequest;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.kbi.KbiActivity;
import com.galmeto.meshow.kbi.details.adapter.IncomeAdapter;

public class IncomeDetailsFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private IncomeAdapter adapter;
    private AnimProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Number of the last page requested, counted from 1. It is reset to 1 on refresh, raised
     * before a load-more request and lowered again if that request fails, so the next attempt asks
     * for the same page.
     */
    private int page;
    /**
     * Held as text from the arguments and parsed with Long.valueOf on every request, so it must be
     * a decimal number; null or other text throws NumberFormatException there.
     */
    private String startTime;
    private String endTime;

    /**
     * The range goes into the arguments Bundle rather than fields, so it survives recreation of
     * the fragment; onCreate reads it back.
     */
    public static IncomeDetailsFragment newInstance(String startTime, String endTime) {
        IncomeDetailsFragment fragment = new IncomeDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KbiActivity.startTimeKey, startTime);
        bundle.putString(KbiActivity.endTimeKey, endTime);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        progressBar = new AnimProgressBar(getContext());
        refreshLayout = (SwipeRefreshLayout) findView(R.id.kk_time_details_swipe);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));

        recyclerView = (RecyclerView) findView(R.id.kk_time_details_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The constructor argument is not used; IncomeAdapter always picks its own row layout.
        adapter = new IncomeAdapter(0);
        adapter.setEmptyView(progressBar);
        // Load-more stays off until a first page arrives with rows, so the end-of-list listener
        // cannot fire against an empty list.
        adapter.setEnableLoadMore(false);
        adapter.setLoadMoreView(new LoadMoreView2());
        adapter.setOnLoadMoreListener(() -> loadData(true), recyclerView);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(() -> loadData(false));
    }

    /**
     * Sets page first, then sends one request whose callback updates the list. For example, two
     * load-mores after a refresh request pages 1, 2 and 3, and a failure on page 3 sets page back
     * to 2.
     */
    private void loadData(boolean loadMore) {
        if (loadMore) {
            page++;
        } else {
            page = 1;
        }

        RequestDispatcher.getInstance().submit(new IncomeListRequest(getContext(), response -> {
            // Cleared on the first response of any outcome, so later visibility changes do not
            // reload. After a failed first load, only the retry view or a pull-down loads again.
            if (lazyLoadEnabled) {
                lazyLoadEnabled = false;
            }
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // A failed load-more keeps the rows already shown and lets the adapter offer its own
            // retry footer. A failed refresh shows the server error message with a retry that
            // starts again from page 1.
            if (!response.isSuccess()) {
                if (loadMore) {
                    page--;
                    adapter.loadMoreFail();
                } else {
                    progressBar.setRetryView(ErrorCodes.getErrorMessage(response.getCode()));
                    progressBar.setRetryClickListener(view -> loadData(false));
                }
            } else {
                // A null list is treated like an empty one. On load-more it marks the end of the
                // data. On refresh it clears the rows so the progress bar shows the empty text.
                if (response.getData().kbiIncomeList == null || response.getData().kbiIncomeList.isEmpty()) {
                    if (loadMore) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.setNewData(null);
                        progressBar.setNoneDataView(ResourceUtil.getString(R.string.kk_me_manage_empty));
                    }
                } else {
                    if (loadMore) {
                        adapter.addData(response.getData().kbiIncomeList);
                        adapter.loadMoreComplete();
                    } else {
                        adapter.setNewData(response.getData().kbiIncomeList);
                        // This is the only place load-more is switched on, after page 1 has
                        // arrived with rows.
                        adapter.setEnableLoadMore(true);
                    }
                }
            }
        }, Long.valueOf(startTime), Long.valueOf(endTime), page));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_fragment_time_details;
    }

    // Loads the first page once the activity exists, the page is visible and it has not loaded yet
    @Override
    protected void onVisible() {
        if (dataLoaded && userVisible && lazyLoadEnabled) {
            loadData(false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks the views as ready before onVisible checks the flags, so a page that is already
        // visible loads straight away.
        dataLoaded = true;
        onVisible();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            startTime = getArguments().getString(KbiActivity.startTimeKey);
            endTime = getArguments().getString(KbiActivity.endTimeKey);
        }
    }
}
