/*
 * Shows the user's charge records for a fixed time window, loaded page by page. onCreate builds
 * the list, computes startTime as 180 days before endTime, and loads page 1; after that, the
 * adapter's load-more callback asks for the following pages. Every request goes through
 * requestRecords. It fills or extends the adapter, and it uses an AnimProgressBar as the adapter's
 * empty view to show the loading, no-data and retry states. The page field is shared between
 * loadMore, which advances it, and the failure path, which steps it back.
 */
package com.galmeto.fillmoney;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.payment.request.ChargeRecordRequest;

import com.galmeto.fillmoney.adapter.PayRecordAdapter;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.kkfillmoney.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.Calendar;
import java.util.Date;

@NBSInstrumented
public class PayRecordActivity extends BaseActivity {

    private RecyclerView recordList;
    private PayRecordAdapter adapter;
    private AnimProgressBar loadingProgress;
    private Calendar calendar;
    /**
     * The counter is 1-based. loadMore increments it before each request, and a failed load-more
     * decrements it, so the same page is asked for again on the next attempt.
     */
    private int page = 1;
    /**
     * Fixed when the activity is constructed, so every page on one screen queries the same window
     * even as time passes.
     */
    private long endTime = System.currentTimeMillis();
    /**
     * Stays 0 until initDateRange sets it, so initDateRange must run before the first request.
     */
    private long startTime = 0;

    private void initView() {
        initTitleBar(getString(R.string.kk_pay_record_title));

        recordList = (RecyclerView) findViewById(R.id.kk_pay_record_recyclerview);
        recordList.setLayoutManager(new LinearLayoutManager(this));
        recordList.setHasFixedSize(true);

        // Created in code rather than found in the layout, because it serves as the adapter's
        // empty view and shows only while the adapter has no rows.
        loadingProgress = new AnimProgressBar(this);
        loadingProgress.showLoading();

        adapter = new PayRecordAdapter(R.layout.kk_item_pay_record);
        adapter.setEmptyView(loadingProgress);
        recordList.setAdapter(adapter);

        adapter.setLoadMoreView(new LoadMoreView2());
        // The adapter calls loadMore when recordList is scrolled to its end, but only once
        // load-more has been enabled after a non-empty first page.
        adapter.setOnLoadMoreListener(this::loadMore, recordList);
    }

    private void initDateRange() {// 进入页面就请求对应时间段的记录,最近180天
        // Calendar.add works in calendar days. For example, an endTime at noon gives a startTime
        // at noon 180 days earlier.
        Date date = new Date(endTime);
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -180);

        startTime = calendar.getTimeInMillis();
    }

    private void loadMore() {

        // Pre-incrementing makes both the argument and the field name the next page; for example,
        // after page 1 this asks for page 2.
        requestRecords(++page, true);
    }

    /**
     * Used at start and by the retry button. Rows that already exist are replaced only when
     * setNewData runs on success.
     */
    private void loadFirstPage() {
        page = 1;
        requestRecords(page, false);
    }

    /**
     * A failed result turns the first-page spinner into a retry control, or marks a pending
     * load-more as failed and steps the page counter back.
     */
    private void requestRecords(int page, boolean isLoadMore) {
        // The page parameter shadows the field. The request sends the argument's value, while
        // this.page refers to the field that a failure rolls back.
        RequestDispatcher.getInstance().submit(new ChargeRecordRequest(this, result -> {
            if (result.isSuccess()) {
                if (isLoadMore) {
                    // A null or empty page during load-more ends paging through loadMoreEnd rather
                    // than counting as a failure.
                    if (result.getData().recordList != null && !result.getData().recordList.isEmpty()) {
                        adapter.addData(result.getData().recordList);
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    if (result.getData().recordList != null && !result.getData().recordList.isEmpty()) {
                        adapter.setNewData(result.getData().recordList);
                        // Load-more is switched on only here, after a first page that has rows.
                        adapter.setEnableLoadMore(true);
                    } else {
                        // An empty first page replaces the spinner with a no-data message, and
                        // load-more stays off.
                        loadingProgress.setNoneDataView(ResourceUtil.getString(R.string.kk_No_data));
                    }
                }
            } else if (isLoadMore) {
                this.page--;
                adapter.loadMoreFail();
            } else {
                loadingProgress.setRetryView(ErrorCodes.getErrorMessage(result.getErrorCode()));
                // Retry puts the spinner back before it reloads from page 1.
                loadingProgress.setRetryClickListener(v -> {
                    loadingProgress.showLoading();
                    loadFirstPage();
                });
            }
        }, startTime, endTime, page));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PayRecordActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_pay_record);

        initView();
        // Must come before loadFirstPage, because the request reads startTime.
        initDateRange();
        loadFirstPage();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the adapter's rows and drops the reference when the screen is destroyed.
        if (adapter != null) {
            adapter.setNewData(null);
            adapter = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, PayRecordActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PayRecordActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PayRecordActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PayRecordActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PayRecordActivity.class.getName());
        super.onStop();
    }

}
