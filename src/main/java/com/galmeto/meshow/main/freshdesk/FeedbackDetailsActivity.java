/*
 * Shows one feedback item, passed as JSON in the "data" extra, as a header above a list of its
 * replies loaded page by page, and lets the user reply through a dialog. onCreate parses the JSON,
 * then runs initView, addHeader and loadReplies in that order. Empty or unparsable data shows an
 * alert that finishes the activity instead. loadReplies fetches pages of 30 through KkApiClient,
 * keeps a page index starting at 0, and steps it back on a failed load-more. After a reply is
 * sent, the dialog triggers a reload from page 0.
 */
package com.galmeto.meshow.main.freshdesk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.FeedbackListBean;
import com.galmeto.kkcommon.okhttp.bean.ReplyListBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.main.freshdesk.feedbackadapter.ReplyListAdapter;
import com.galmeto.meshow.main.freshdesk.feedbackreply.ReplyDialog;
import com.galmeto.meshow.main.freshdesk.post.FeedbackDetailHeader;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.List;

@NBSInstrumented
public class FeedbackDetailsActivity extends BaseActivity {

    private AnimProgressBar emptyProgressBar;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private String dataJson;
    private Button replyButton;
    private FeedbackListBean.FeedbackList feedback;
    private ReplyDialog replyDialog;
    /**
     * A value of 0 means the feedback has no id: loadReplies then disables replying and sends no
     * request.
     */
    private long feedbackId;
    /**
     * Page index starting at 0; a refresh resets it to 0 and a load-more adds 1 first.
     */
    private int page;
    private ReplyListAdapter adapter;
    private FeedbackDetailHeader feedbackHeader;

    private void initView() {
        initTitleBar(getString(R.string.kk_My_Feedback));
        emptyProgressBar = new AnimProgressBar(this);
        // The empty view starts hidden because the refresh spinner set below shows the first load
        // instead.
        emptyProgressBar.hideAll();

        replyButton = findViewById(R.id.kk_feedback_details_reply_btn);
        refreshLayout = findViewById(R.id.kk_feedback_details_refresh);
        refreshLayout.setRefreshing(true);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));
        recyclerView = findViewById(R.id.kk_feedback_details_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReplyListAdapter(0);
        // Keeps the feedback header visible while the empty view is shown, so the item stays on
        // screen even without replies.
        adapter.setHeaderAndEmpty(true);
        adapter.setEmptyView(emptyProgressBar);
        adapter.setEnableLoadMore(false);
        adapter.setLoadMoreView(new LoadMoreView2());

        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(() -> {
            loadReplies(false);
        });
        adapter.setOnLoadMoreListener(() -> loadReplies(true), recyclerView);

        replyButton.setOnClickListener((v) -> {
            showReplyDialog();
        });

        // Retry hides itself, shows the spinner and reloads from page 0.
        emptyProgressBar.setRetryClickListener(v -> {
            emptyProgressBar.hideAll();
            refreshLayout.setRefreshing(true);
            loadReplies(false);
        });

        // replying is disabled for these feedback states
        if (feedback.state == 1 || feedback.state == 4
                || feedback.state == 5 || feedback.state == 6) {
            replyButton.setEnabled(false);
        } else if (feedback.feedbackId > 0) {
            // In the other states the button is enabled only for a positive id; otherwise this
            // method leaves it as it is. initView reads feedback, so onCreate must reach it only
            // after a successful parse.
            replyButton.setEnabled(true);
        }
    }

    /**
     * The header is built and added right away. Its bind is posted through runOnUiThread, which
     * runs at once when called from onCreate on the UI thread.
     */
    private void addHeader() {
        feedbackHeader = new FeedbackDetailHeader(this);
        runOnUiThread(() -> {
            feedbackHeader.bind(feedback);
        });

        adapter.addHeaderView(feedbackHeader.getRootView());

    }

    private void loadReplies(boolean isLoadMore) {
        if (feedbackId == 0) { //没有id 禁止回复，也没列表可拉
            refreshLayout.setRefreshing(false);
            replyButton.setEnabled(false);
            emptyProgressBar.hideAll();
            return;
        }

        // For example, the first load asks for page 0 and a load-more asks for page 1; if that
        // fails, page returns to 0 so the next load-more asks for 1 again.
        if (isLoadMore) {
            page++;
        } else {
            page = 0;
        }

        // Asks for 30 replies per page.
        KkApiClient.getInstance().getReplyList(feedbackId, page, 30,
                new ResponseCallback<ReplyListBean>() {
                    @Override
                    public void onError(long code, String msg) {
                        refreshLayout.setRefreshing(false);

                        if (isLoadMore) {
                            page--;
                            adapter.loadMoreFail();
                        } else {
                            emptyProgressBar.showRetry();
                        }
                    }

                    @Override
                    public void onSuccess(ReplyListBean response) {
                        refreshLayout.setRefreshing(false);
                        List<ReplyListBean.ReplyList> list = response.replyList;
                        if (list == null || list.isEmpty()) {
                            if (isLoadMore) {
                                // Passing true hides the end-of-list footer instead of showing it.
                                adapter.loadMoreEnd(true);
                            } else {
                                // Clears the rows and keeps the empty view hidden, so only the
                                // header remains.
                                adapter.setNewData(null);
                                emptyProgressBar.hideAll();
                            }
                            return;
                        }

                        if (isLoadMore) {
                            adapter.addData(response.replyList);
                            adapter.loadMoreComplete();
                        } else {
                            adapter.setNewData(response.replyList);
                            // Paging is turned on only after a first page with replies.
                            adapter.setEnableLoadMore(true);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(FeedbackDetailsActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_feedback_details);
        // The feedback arrives as JSON; both a missing value and a failed parse lead to the
        // finishing alert.
        dataJson = getIntent().getStringExtra("data");
        if (TextUtils.isEmpty(dataJson)) {
            showUnknownError();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        feedback = GsonUtils.fromJson(dataJson, FeedbackListBean.FeedbackList.class);
        if (feedback == null) {
            showUnknownError();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        feedbackId = feedback.feedbackId;
        initView();
        // addHeader must follow initView because it adds to the adapter that initView creates.
        addHeader();

        loadReplies(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The alert's button closes the activity, since nothing can be shown without the feedback.
     */
    private void showUnknownError() {
        AppUtil.showAlertWithListener(this, getString(com.galmeto.bangim.R.string.kk_error_unknow), (dialog, which) -> finish());
    }
    
    /**
     * The dialog is created once and reused. Its id and refresh listener are set again on every
     * show, and after a reply the listener closes it and reloads replies from page 0.
     */
    private void showReplyDialog() {
        if (replyDialog == null) {
            replyDialog = new ReplyDialog(this);
        }
        replyDialog.setFeedbackId(feedbackId);
        replyDialog.setRefreshListener(() -> {
            replyDialog.dismiss();
            refreshLayout.setRefreshing(true);
            loadReplies(false);
        });
        replyDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, FeedbackDetailsActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(FeedbackDetailsActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(FeedbackDetailsActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(FeedbackDetailsActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(FeedbackDetailsActivity.class.getName());
        super.onStop();
    }

}
