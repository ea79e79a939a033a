/*
 * Shows the signed-in user's payout records in a paged list. onCreate puts PayoutRecordsAdapter on
 * a RecyclerView, with an AnimProgressBar as the empty view, and calls loadData(false) for page 1.
 * After that, the adapter's load-more listener calls loadData(true) for each later page. Both
 * paths share the page field, which is set before each request and stepped back when a later page
 * fails. Load-more is switched on only after the first page returns rows.
 */
package com.galmeto.meshow.kbi.details;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.PayoutRecordsBean;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.kbi.details.adapter.PayoutRecordsAdapter;

/**
 * Cash-out records of a whitelisted user, page by page, opened from the record button of
 * CashOutActivity.
 */
public class ExchangeRecordActivity extends BaseActivity {
    private PayoutRecordsAdapter adapter;
    private AnimProgressBar progressBar;
    /**
     * 1-based, the last page asked for; a failed later page steps it back.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_exchange_details);
        initTitleBar(R.string.kk_exchange_record_title);
        RecyclerView recyclerView = findViewById(R.id.kk_exchange_details_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PayoutRecordsAdapter();
        progressBar = new AnimProgressBar(this);
        // The progress bar stands in as the empty view, so it shows while the first page loads and
        // later turns into either the empty notice or the retry view.
        adapter.setEmptyView(progressBar);
        // Load-more stays off until a non-empty first page arrives.
        adapter.setEnableLoadMore(false);
        // Fires when the list reaches its end, but only after load-more has been enabled by a
        // non-empty first page.
        adapter.setOnLoadMoreListener(() -> loadData(true), recyclerView);
        recyclerView.setAdapter(adapter);
        loadData(false);
    }

    private void loadData(boolean loadMore) {
        // A first load always restarts at page 1, and a load-more advances it, e.g. from 2 to 3.
        // The field is set before the request so that onError can step it back.
        page = loadMore ? page + 1 : 1;
        KkApiClient.getInstance().getPayoutRecords(CommonSetting.getInstance().getUserId(), page,
                new ResponseCallback<PayoutRecordsBean>() {
                    @Override
                    public void onSuccess(PayoutRecordsBean body) {
                        // A null body, a null list and an empty list all count as no data: the end
                        // of the list for load-more, or the empty notice for the first page.
                        if (body == null || body.cashRecords == null || body.cashRecords.isEmpty()) {
                            if (loadMore) {
                                adapter.loadMoreEnd();
                            } else {
                                progressBar.setNoneDataView(ResourceUtil.getString(R.string.kk_me_manage_empty));
                            }
                        } else if (loadMore) {
                            adapter.addData(body.cashRecords);
                            adapter.loadMoreComplete();
                        } else {
                            // setNewData replaces the rows instead of appending, so reloading the
                            // first page through the retry view does not duplicate rows.
                            adapter.setNewData(body.cashRecords);
                            adapter.setEnableLoadMore(true);
                        }
                    }

                    @Override
                    public void onError(long errorId, String msg) {
                        if (loadMore) {
                            // Stepping back makes the next load-more ask for the same page again,
                            // e.g. page 3 fails, page drops to 2, and the next attempt requests 3.
                            page--;
                            adapter.loadMoreFail();
                        } else {
                            progressBar.setRetryView(msg);
                            // A retry goes through the first-load path again, starting from page
                            // 1.
                            progressBar.setRetryClickListener(view -> loadData(false));
                        }
                    }
                });
    }
}
