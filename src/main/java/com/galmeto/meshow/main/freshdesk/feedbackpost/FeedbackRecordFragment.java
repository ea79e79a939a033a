/*
 * Shows the signed-in user's past feedback entries as a paged list with pull-to-refresh and
 * load-more. initViews wires the refresh gesture, load-more trigger and retry button to the single
 * loadData method. loadData keeps the page counter in step with each request, so a failed
 * load-more can be retried on the same page. The inherited dataLoaded flag is set in
 * onActivityCreated, and onVisible checks it together with the other inherited flags, so a lazy
 * first load can only start once the host activity exists. Tapping a row opens the details screen
 * with that entry passed as JSON.
 */
package com.galmeto.meshow.main.freshdesk.feedbackpost;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.okhttp.bean.FeedbackListBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.main.freshdesk.FeedbackDetailsActivity;
import com.galmeto.meshow.main.freshdesk.feedbackadapter.FeedbackRecordAdapter;

/**
 * Its progressBar doubles as the adapter's empty view, so loading, retry and no-data states all
 * appear in the list area until rows arrive.
 */
public class FeedbackRecordFragment extends BaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FeedbackRecordAdapter adapter;
    private int page;
    private AnimProgressBar progressBar;

    @Override
    protected void initViews() {
        this.refreshLayout = findView(R.id.kk_feedback_record_refresh);
        this.refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));
        this.recyclerView = findView(R.id.kk_feedback_record_rv);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Adapter starts with load-more off; onSuccess turns it on only after a first page with
        // rows, so an empty list never offers load-more.
        this.adapter = new FeedbackRecordAdapter(0);
        // A 5dp tinted spacer is added as a header above the first record.
        View headerView = new View(getContext());
        headerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtil.dpToPx(5F)));
        headerView.setBackgroundColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_F7F8FA));
        adapter.addHeaderView(headerView);
        this.adapter.setEnableLoadMore(false);
        this.adapter.setLoadMoreView(new LoadMoreView2());
        this.progressBar = new AnimProgressBar(getContext());
        this.adapter.setEmptyView(progressBar);
        this.recyclerView.setAdapter(this.adapter);
        this.refreshLayout.setOnRefreshListener(() -> loadData(false));
        this.adapter.setOnLoadMoreListener(() -> loadData(true), this.recyclerView);
        // Retry re-runs a full refresh from page 0, not a load-more.
        this.progressBar.setRetryClickListener(v -> {
            progressBar.showLoading();
            loadData(false);
        });
        this.adapter.setOnItemClickListener((adapter1, view, position) -> {
            EventReporter.onEvent("feedback_record_page", "record_item_click");
            // The row is sent to the details screen as a JSON string under the "data" extra, so
            // the two screens must agree on that key and on the bean's JSON shape.
            FeedbackListBean.FeedbackList item = this.adapter.getItem(position);
            if (item == null) {
                return;
            }
            Intent intent = new Intent(getContext(), FeedbackDetailsActivity.class);
            intent.putExtra("data", GsonUtils.toJson(item));
            startActivity(intent);
        });
    }

    @Override
    protected void onVisible() {
        // dataLoaded is only set after onActivityCreated, and loadData clears lazyLoadEnabled, so
        // this path loads at most once unless the flag is set again elsewhere.
        if (dataLoaded && userVisible && lazyLoadEnabled) {
            loadData(false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dataLoaded = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_frag_feed_back_record;
    }

    /**
     * Page numbers start at 0 and each request asks for 30 rows; refresh resets to 0 and load-more
     * moves one page ahead. Example: after pages 0 and 1, a load-more asks for page 2; if it
     * fails, page drops back to 1 so the next load-more asks for 2 again.
     */
    public void loadData(boolean isLoadMore) {
        // Any load, including a manual refresh, turns off the lazy-load flag so onVisible does not
        // trigger a second request.
        lazyLoadEnabled = false;
        if (isLoadMore) {
            page++;
        } else {
            page = 0;
        }
        KkApiClient.getInstance().getFeedbackList(page, 30, new ResponseCallback<FeedbackListBean>() {
            @Override
            public void onError(long code, String message) {
                refreshLayout.setRefreshing(false);
                if (isLoadMore) {
                    page--;
                    adapter.loadMoreFail();
                } else {
                    // A failed refresh replaces the list area with a retry view showing the server
                    // message; existing rows are not cleared.
                    progressBar.setRetryView(message);
                }
            }

            @Override
            public void onSuccess(FeedbackListBean feedbackListBean) {
                refreshLayout.setRefreshing(false);
                // A null and an empty list are handled alike: on load-more it marks the end of
                // data, and on refresh it empties the adapter so the progress bar shows the
                // no-data text.
                if (feedbackListBean.feedbackList == null || feedbackListBean.feedbackList.isEmpty()) {
                    if (isLoadMore) {
                        adapter.loadMoreEnd(true);
                    } else {
                        adapter.setNewData(null);
                        progressBar.setNoneDataView(ResourceUtil.getString(com.galmeto.bangim.R.string.kk_no_data));
                    }
                    return;
                }
                if (isLoadMore) {
                    adapter.addData(feedbackListBean.feedbackList);
                    adapter.loadMoreComplete();
                } else {
                    adapter.setNewData(feedbackListBean.feedbackList);
                    adapter.setEnableLoadMore(true);
                }
            }
        });
    }
}
