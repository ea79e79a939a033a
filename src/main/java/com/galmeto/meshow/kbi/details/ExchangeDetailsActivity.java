/*
 * Loads spending records page by page through ConsumerListRequest into a list whose empty view is
 * a progress bar. The first load replaces the data and turns on load-more, and each later load
 * appends a page. A failed first page turns the progress bar into a retry view, and an empty one
 * into a no-data view. For later pages, the adapter's load-more state reports the failure or the
 * end.
 */
package com.galmeto.meshow.kbi.details;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.ConsumerListRequest;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.kbi.details.adapter.ConsumerDetailsAdapter;

/**
 * Exchange details of a user outside the cash whitelist: the pages of spending records, opened
 * from the record button of CashOutActivity.
 */
public class ExchangeDetailsActivity extends BaseActivity {
    private ConsumerDetailsAdapter adapter;
    private AnimProgressBar progressBar;
    /**
     * 1-based, the last page asked for; a failed later page steps it back.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_exchange_details);
        initTitleBar(R.string.kk_exchange_details_title);
        RecyclerView recyclerView = findViewById(R.id.kk_exchange_details_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ConsumerDetailsAdapter(0);
        progressBar = new AnimProgressBar(this);
        // The same progress bar later shows the retry or no-data state.
        adapter.setEmptyView(progressBar);
        // Load-more stays off until a non-empty first page arrives.
        adapter.setEnableLoadMore(false);
        adapter.setOnLoadMoreListener(() -> loadData(true), recyclerView);
        recyclerView.setAdapter(adapter);
        loadData(false);
    }

    private void loadData(boolean loadMore) {
        // A fresh load restarts at 1. Otherwise the page advances before the request is built, so
        // after page 2 a load-more asks for 3.
        page = loadMore ? page + 1 : 1;
        RequestDispatcher.getInstance().submit(new ConsumerListRequest(this, response -> {
            if (!response.isSuccess()) {
                if (loadMore) {
                    // Stepping back makes the next load-more ask for the same page again.
                    page--;
                    adapter.loadMoreFail();
                } else {
                    progressBar.setRetryView(ErrorCodes.getErrorMessage(response.getCode()));
                    // Retry restarts from the first page.
                    progressBar.setRetryClickListener(view -> loadData(false));
                }
            } else if (response.getData() == null || response.getData().kbiConsumerList == null
                    || response.getData().kbiConsumerList.isEmpty()) {
                if (loadMore) {
                    // An empty later page ends load-more, so no further pages are requested.
                    adapter.loadMoreEnd();
                } else {
                    progressBar.setNoneDataView(ResourceUtil.getString(R.string.kk_me_manage_empty));
                }
            } else if (loadMore) {
                adapter.addData(response.getData().kbiConsumerList);
                adapter.loadMoreComplete();
            } else {
                adapter.setNewData(response.getData().kbiConsumerList);
                adapter.setEnableLoadMore(true);
            }
        }, page));
    }
}
