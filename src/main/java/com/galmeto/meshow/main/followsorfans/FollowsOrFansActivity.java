/*
 * Shows one page-by-page list of either the accounts a user follows or that user's fans, chosen by
 * the "type" and "userId" intent extras. onCreate reads the extras, builds the list in initView
 * and asks for page 1 through loadData. loadData moves the shared page counter and calls the
 * presenter. The presenter answers through onFollowListLoaded or onFansListLoaded, which fill or
 * extend the adapter, switch the empty view between loading, retry and no-data, and step the page
 * counter back when a load-more fails. Tapping a row enters a room or opens a profile.
 */
package com.galmeto.meshow.main.followsorfans;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.parser.RoomPageParser;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.ui.TrackedPage;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.main.mypeople.MyPeopleAdapter;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

@TrackedPage
@NBSInstrumented
public class FollowsOrFansActivity extends BaseMvpActivity<FollowsOrFansView, FollowsOrFansPresenter> implements FollowsOrFansView,BaseQuickAdapter.OnItemChildClickListener {


    /**
     * Whose list is shown; getTrackName compares it with the logged-in user's id to choose the
     * "My" or "Other" tracking name.
     */
    private long userId;
    /**
     * Picks the request in loadData: 10003003 loads follows, 10003004 loads fans, and any other
     * value sends no request.
     */
    private int type;
    /**
     * Page number starting at 1, shared by loadData and both callbacks. It goes back to 1 on
     * refresh, goes up before a load-more request, and goes back down when that request fails. For
     * example, if page 3 fails the counter returns to 2, so the next load-more asks for page 3
     * again.
     */
    private int page = 1;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyPeopleAdapter adapter;
    /**
     * Used as the adapter's empty view, so loading, retry and no-data states show only while the
     * list has no rows.
     */
    private AnimProgressBar emptyProgressBar;

    private void initView() {
        initTitleBar(getIntent().getStringExtra("title"));

        refreshLayout = findViewById(R.id.kk_follow_or_fans_refresh);
        refreshLayout.setRefreshing(false);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.kk_color_theme));
        recyclerView = findViewById(R.id.kk_follow_or_fans_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyProgressBar = new AnimProgressBar(this);
        emptyProgressBar.showLoading();
        adapter = new MyPeopleAdapter(R.layout.kk_item_my_people);
        adapter.setLoadMoreView(new LoadMoreView2());
        adapter.setEmptyView(emptyProgressBar);
        adapter.setOnItemChildClickListener(this);
        // Load-more stays off until a first page with rows arrives in a callback, so an empty list
        // cannot start paging.
        adapter.setEnableLoadMore(false);

        recyclerView.setAdapter(adapter);

        // Pull-to-refresh always restarts from page 1 and replaces the rows.
        refreshLayout.setOnRefreshListener(() -> {
            loadData(false);
        });
        adapter.setOnLoadMoreListener(() -> loadData(true), recyclerView);
    }

    /**
     * Builds the tracking name attached to the loaded rooms. Tab 0 gives follow names and tab 1
     * gives fan names. The prefix is "My" when userId is the logged-in user and "Other" otherwise,
     * and ".More" is added for load-more pages. For example, your own fans on a load-more page
     * give "My.Fans.More". Any other tab gives null.
     */
    private String getTrackName(boolean loadMore, int tab) {
        switch (tab) {
            case 0:
                // Follows
                if (userId == CommonSetting.getInstance().getUserId()) {
                    return loadMore ? "My.Follow.More" : "My.Follow";
                }
                return loadMore ? "Other.Followed.More" : "Other.Followed";
            case 1:
                // Fans
                if (userId == CommonSetting.getInstance().getUserId()) {
                    return loadMore ? "My.Fans.More" : "My.Fans";
                }

                return loadMore ? "Other.Fans.More" : "Other.Fans";
            default:
                return null;
        }
    }

    /**
     * A refresh resets page to 1 and a load-more adds 1 first, so the request always carries the
     * page being asked for.
     */
    private void loadData(boolean isLoadMore) {
        if (!isLoadMore) {
            page = 1;
        } else {
            page++;
        }
        switch (type) {
            case 10003003:
                mPresenter.loadFollows(userId, page, isLoadMore);
                break;
            case 10003004:
                mPresenter.loadFans(userId, page, isLoadMore);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(FollowsOrFansActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_follows_or_fans);
        // A missing "type" gives 0, and then loadData sends nothing, so the loading view stays up.
        type = getIntent().getIntExtra("type", 0);
        userId = getIntent().getLongExtra("userId", 0L);
        initView();
        // The first load runs after initView because the callbacks use adapter, refreshLayout and
        // emptyProgressBar.
        loadData(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onFollowListLoaded(RoomPageParser parser, boolean isLoadMore) {

        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (!parser.isSuccess()) {
            if (isLoadMore) {
                page--;
                adapter.loadMoreFail();
            } else {
                emptyProgressBar.showRetry();
                emptyProgressBar.setRetryClickListener(v -> {
                    emptyProgressBar.showLoading();
                    loadData(false);
                });
            }
        } else {
            if (parser.getRoomNodes() == null || parser.getRoomNodes().isEmpty()) {
                if (isLoadMore) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.setNewData(new ArrayList<>());
                    emptyProgressBar.setNoneDataView(ResourceUtil.getString(R.string.kk_me_manage_empty));
                }
            } else {
                if (!isLoadMore) {
                    ArrayList<RoomNode> roomNodes = parser.getRoomNodes();
                    RoomTextUtil.setRoomSource(roomNodes, AppUtil.buildTrackSource(null, getTrackName(false, 0)));
                    adapter.setNewData(roomNodes);
                    // Paging is turned on only here, after a first page with rows.
                    adapter.setEnableLoadMore(true);
                } else {
                    ArrayList<RoomNode> roomNodes = parser.getRoomNodes();
                    RoomTextUtil.setRoomSource(roomNodes, AppUtil.buildTrackSource(null, getTrackName(true, 0)));
                    adapter.addData(roomNodes);
                    adapter.loadMoreComplete();
                }
            }
        }
    }

    @Override
    public void onFansListLoaded(RoomPageParser parser, boolean isLoadMore) {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (!parser.isSuccess()) {
            if (isLoadMore) {
                page--;
                adapter.loadMoreFail();
            } else {
                emptyProgressBar.showRetry();
                emptyProgressBar.setRetryClickListener(v -> {
                    emptyProgressBar.showLoading();
                    loadData(false);
                });
            }
        } else {
            if (parser.getRoomNodes() == null || parser.getRoomNodes().isEmpty()) {
                if (isLoadMore) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.setNewData(new ArrayList<>());
                    emptyProgressBar.setNoneDataView(ResourceUtil.getString(R.string.kk_me_manage_empty));
                }
            } else {
                if (!isLoadMore) {
                    ArrayList<RoomNode> roomNodes = parser.getRoomNodes();
                    RoomTextUtil.setRoomSource(roomNodes, AppUtil.buildTrackSource(null, getTrackName(false, 1)));
                    adapter.setNewData(roomNodes);
                    adapter.setEnableLoadMore(true);
                } else {
                    ArrayList<RoomNode> roomNodes = parser.getRoomNodes();
                    RoomTextUtil.setRoomSource(roomNodes, AppUtil.buildTrackSource(null, getTrackName(true, 1)));
                    adapter.addData(roomNodes);
                    adapter.loadMoreComplete();
                }
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads from the activity's own adapter field rather than the parameter, and does nothing
        // when no item is found at that position.
        RoomNode item = this.adapter.getItem(position);
        if (item == null)
            return;

        // A non-zero playState opens the room; zero opens the user's profile instead.
        boolean inRoom = item.playState != 0;
        if (inRoom) {
            AppUtil.enterRoomFromNode(this, item);
        } else {
            AppUtil.openUserProfile(this, item.userId);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, FollowsOrFansActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(FollowsOrFansActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(FollowsOrFansActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(FollowsOrFansActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(FollowsOrFansActivity.class.getName());
        super.onStop();
    }

}
