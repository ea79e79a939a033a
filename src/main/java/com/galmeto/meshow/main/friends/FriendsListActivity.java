/*
 * Shows a paged list of a user's friends, ten per request, with pull-to-refresh and load-more.
 * onCreate reads the intent extras, builds the views, then requests the first page. loadFriends
 * sends each request, and its callback puts the result into FriendsAdapter or into the progress
 * bar that serves as the list's empty view. pageIndex is the shared paging state: refresh resets
 * it to 1, load-more advances it, and a failed load-more rolls it back. The action extra decides
 * both whether the help button shows and what a row click opens.
 */
package com.galmeto.meshow.main.friends;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.future.R;
import com.galmeto.bangim.core.im.BadgeDrawables;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.FriendInfoBean;
import com.galmeto.kkcommon.okhttp.bean.FriendsListBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.im.ImChatPopup;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class FriendsListActivity extends BaseActivity {

    /**
     * Whose friends are listed: the userId extra, or else the current user's id from
     * CommonSetting.
     */
    private long userId;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FriendsAdapter adapter;
    private AnimProgressBar progressBar;
    /**
     * Page last requested; stays 0 until the first load sets it to 1.
     */
    private int pageIndex = 0;
    /**
     * 0 hides the help button and sends row clicks to a room or profile; 1 opens an IM chat
     * instead.
     */
    private int action;
    private ImageView rightButton;

    private void initView() {
        initTitleBar(R.string.kk_Friends_List);

        rightButton = findViewById(R.id.right_bt);
        // Reads action, so onCreate must set action before calling initView.
        rightButton.setVisibility(action == 0 ? View.GONE : View.VISIBLE);
        rightButton.setImageResource(R.drawable.kk_friends_list_top_icon);
        rightButton.setOnClickListener(v -> {
            trackEvent("help_click");
            AppUtil.showToastMessage(ResourceUtil.getString(R.string.kk_friends_list_tip));
        });

        refreshLayout = findViewById(R.id.kk_friends_list_refresh);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));
        refreshLayout.setOnRefreshListener(() -> loadFriends(false));

        progressBar = new AnimProgressBar(this);
        recyclerView = findViewById(R.id.kk_friends_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new FriendsAdapter(0);
        adapter.setLoadMoreView(new LoadMoreView2());
        // The progress bar shows whenever the list is empty, as a loading spinner, a retry message
        // or the no-data text.
        adapter.setEmptyView(progressBar);
        recyclerView.setAdapter(adapter);

        // Load-more stays off until a refresh returns rows, so an empty list cannot trigger a
        // page-2 request.
        adapter.setEnableLoadMore(false);
        adapter.setOnLoadMoreListener(() -> loadFriends(true), recyclerView);

        adapter.setOnItemClickListener((adapter1, view, position) -> {
            FriendInfoBean info = adapter.getItem(position);
            if (info == null) return;
            switch (action) {
                case 1:
                    MeshowIMDetailActivity.start(this,
                                    BadgeDrawables.toImUserId(info.userId),
                                    ImChatPopup.PageType.NEWS, false);
                    break;
                case 0:
                    // A live friend opens their room, with their userId passed for both id
                    // arguments; an offline friend opens the profile. Any action value other than
                    // 0 or 1 does nothing.
                    if (info.liveType != 0) {
                        AppUtil.enterRoom(this, info.userId, info.userId, info.roomSource, info.screenType);
                    } else {
                        AppUtil.openUserProfile(this, info.userId);
                    }
                    break;
            }
        });
    }

    /**
     * Example: after page 1 is shown, load-more asks for page 2. If that fails, pageIndex drops
     * back to 1, so the next attempt asks for 2 again. A refresh always restarts at page 1.
     */
    private void loadFriends(final boolean loadMore) {
        if (loadMore) {
            pageIndex++;
        } else {
            pageIndex = 1;
        }

        KkApiClient.getInstance().getFriendsList(userId, pageIndex, 10, new ResponseCallback<FriendsListBean>() {
            @Override
            public void onError(long retCode, String retMsg) {
                // The refresh spinner is cleared on failure as well as on success.
                refreshLayout.setRefreshing(false);
                if (loadMore) {
                    // the failed page is requested again on retry
                    pageIndex--;
                    adapter.loadMoreFail();
                } else {
                    // A failed refresh puts the error text in the empty view; retrying shows
                    // loading and refreshes again.
                    progressBar.setRetryView(retMsg);
                    progressBar.setRetryClickListener(v -> {
                        progressBar.showLoading();
                        loadFriends(false);
                    });
                }
            }

            @Override
            public void onSuccess(FriendsListBean response) {
                refreshLayout.setRefreshing(false);

                // A zero count, a null list and an empty list all mean no data. During load-more
                // that ends paging. On refresh it sets the empty text and clears the rows so the
                // empty view appears.
                if (response.count == 0 || response.friendsList == null || response.friendsList.isEmpty()) {
                    if (loadMore) {
                        adapter.loadMoreEnd();
                    } else {
                        progressBar.setNoneDataView(ResourceUtil.getString(R.string.kk_me_manage_empty));
                        adapter.setNewData(null);
                    }
                } else {
                    // A refresh replaces the rows and turns load-more on. A load-more appends and
                    // marks its page done so the next one can be requested.
                    if (!loadMore) {
                        adapter.setNewData(response.friendsList);
                        adapter.setEnableLoadMore(true);
                    } else {
                        adapter.addData(response.friendsList);
                        adapter.loadMoreComplete();
                    }
                }
            }
        });
    }

    /**
     * Reports the event under the friends_page key; the help button is its caller.
     */
    private void trackEvent(String action) {
        EventReporter.report("friends_page", action);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super so the whole creation is measured; the end marker follows
        // the first request.
        NBSTraceEngine.startTracing(FriendsListActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up every view by id.
        setContentView(R.layout.kk_activity_friends_list);
        action = getIntent().getIntExtra("action", 0);
        userId = getIntent().getLongExtra("userId", CommonSetting.getInstance().getUserId());
        initView();

        loadFriends(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This and the lifecycle overrides below only add NetworkBench reporting around the base
        // call.
        NBSActionInstrumentation.onKeyDownAction(keyCode, FriendsListActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(FriendsListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(FriendsListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(FriendsListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(FriendsListActivity.class.getName());
        super.onStop();
    }

}
