/*
 * Shows one paged list of rooms whose source depends on the type argument read in onCreate.
 * refresh resets page to 1 and loadMore increments it; each then switches on type to a loader that
 * submits a request through RequestDispatcher. Follow, manage and guard replies go through
 * handleResult, which replaces or appends adapter data. History replies are handled inline, using
 * the viewed-room ids stored in LocalSettings. An AnimProgressBar serves as the adapter's empty
 * view for the loading, retry and no-data states, and the first load runs 500 ms after visibility
 * checks pass.
 */
package com.galmeto.meshow.main.mypeople;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.RoomPageParser;
import com.galmeto.kkcommon.sns.httpnew.reqtask.FollowListReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.ManageListReq;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.http.request.GuardListReq;
import com.galmeto.meshow.room.http.request.ViewedRoomsReq;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;

public class MyPeopleFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener {
    private static final String TAG = MyPeopleFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private AnimProgressBar progressBar;
    private ImageView clearButton;
    /**
     * Stays 0 unless the arguments carry "TYPE". A value matching no case leaves refresh and
     * loadMore doing nothing.
     */
    private int type = 0;
    private MyPeopleAdapter peopleAdapter;
    /**
     * A 1-based page number shared by every loader. loadMore increments it before the request, and
     * handleResult decrements it when a load-more fails. For example, if page 2 fails, page goes
     * back to 1 and the next loadMore asks for page 2 again.
     */
    private int page = 1;
    /**
     * Created in initViews and used only to delay the first refresh in onVisible.
     */
    private Handler handler;

    private void loadGuards(final boolean loadMore) {
        // Sends the current page. Tag 2 selects the guard stat keys in getStatKey.
        RequestDispatcher.getInstance().submit(new GuardListReq(page, new Callback2<RoomPageParser>() {
            @Override
            public void onResult2(RoomPageParser response) throws Exception {
                handleResult(response, loadMore, 2);
            }
        }));
    }

    private void loadMore() {
        // Returns before touching page, so a call before the views exist leaves the page count
        // unchanged.
        if (peopleAdapter == null)
            return;
        page++;
        switch (type) {
            case 10003003:
                loadFollows(true);
                break;
            case 10003012:
                loadGuards(true);
                break;
            case 20031010:
                loadManages(true);
                break;
            case 10002033:
                loadHistory(false);
                break;
        }
    }

    /**
     * The type is stored under "TYPE" in the arguments, which the framework keeps across fragment
     * recreation. onCreate reads it back.
     */
    public static MyPeopleFragment newInstance(int type) {
        MyPeopleFragment fragment = new MyPeopleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void refresh() {
        Logger.logVerbose(TAG, "Type == " + type);
        if (peopleAdapter == null)
            return;
        // Resetting to 1 makes the reply a first page, which replaces the list instead of
        // appending to it.
        page = 1;
        switch (type) {
            case 10003003:
                loadFollows(false);
                break;
            case 10003012:
                loadGuards(false);
                break;
            case 20031010:
                loadManages(false);
                break;
            case 10002033:
                loadHistory(false);
                break;
        }
    }

    /**
     * The tags 0, 1 and 2 match those passed by the follow, manage and guard loaders. Any other
     * tag yields null, which is passed to buildStatSource unchanged.
     */
    private String getStatKey(boolean loadMore, int tag) {
        switch (tag) {
            case 0:
                return loadMore ? "My.Follow.More" : "My.Follow";
            case 1:
                return loadMore ? "My.Manage.More" : "My.Manage";
            case 2:
                return loadMore ? "My.Guard.More" : "My.Guard";
            default:
                return null;
        }
    }

    private void loadFollows(final boolean loadMore) {
        // Requests the current page, 10 items per page, for the signed-in user id from
        // CommonSetting.
        RequestDispatcher.getInstance().submit(new FollowListReq(getContext(), new Callback2<RoomPageParser>() {
            @Override
            public void onResult2(RoomPageParser pageParser) throws Exception {
                handleResult(pageParser, loadMore, 0);
            }
        }, CommonSetting.getInstance().getUserId(), page, 10));
    }

    private void loadManages(final boolean loadMore) {
        RequestDispatcher.getInstance().submit(new ManageListReq(getContext(), new Callback2<RoomPageParser>() {
            @Override
            public void onResult2(RoomPageParser pageParser) throws Exception {
                handleResult(pageParser, loadMore, 1);
            }
        }, CommonSetting.getInstance().getUserId(), page, 10));
    }

    private void handleResult(RoomPageParser parser, boolean loadMore, int tag) {
        // Clearing the flag after any reply, success or failure, means later onVisible calls no
        // longer schedule a refresh.
        if (lazyLoadEnabled) {
            lazyLoadEnabled = false;
        }
        // The swipe spinner stops for every outcome, including failures.
        if (refreshLayout != null && refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
        if (!parser.isSuccess()) {
            if (loadMore) {
                page--;
                // The page is rolled back and the adapter's load-more footer shows its failure
                // state, so scrolling can retry the same page.
                peopleAdapter.loadMoreFail();
            } else {
                // A first-page failure shows the message for the reply code. Tapping retry
                // switches back to loading and reruns refresh from page 1.
                progressBar.setRetryView(ErrorCodes.getErrorMessage(parser.getCode()));
                progressBar.setRetryClickListener(v -> {
                    progressBar.showLoading();
                    refresh();
                });
            }
            return;
        }

        // A null or empty list means no more pages when loading more, or an empty screen on the
        // first page.
        if (parser.getRoomNodes() == null || parser.getRoomNodes().isEmpty()) {
            if (loadMore)
                peopleAdapter.loadMoreEnd();
            else
                progressBar.setNoneDataView(ResourceUtil.getString(R.string.kk_me_manage_empty));
        } else {
            if (!loadMore) {
                ArrayList<RoomNode> list = parser.getRoomNodes();
                // Each node is tagged with a stat source built from the tag, for example
                // "My.Follow" for tag 0 on a first page.
                RoomTextUtil.setRoomSource(list, AppUtil.buildStatSource(null, getStatKey(false, tag)));
                peopleAdapter.setNewData(list);
                // Load-more is enabled only after a non-empty first page, because initViews starts
                // with it disabled.
                peopleAdapter.setEnableLoadMore(true);
            } else {
                ArrayList<RoomNode> list = parser.getRoomNodes();
                RoomTextUtil.setRoomSource(list, AppUtil.buildStatSource(null, getStatKey(true, tag)));
                peopleAdapter.addData(list);
                // For example, 10 follow nodes arriving while loading more are tagged
                // "My.Follow.More", appended, and the footer is reset for the next page.
                peopleAdapter.loadMoreComplete();
            }
        }
    }

    private void loadHistory(final boolean loadMore) {
        // With no stored viewed-room ids, no request is made. The list is cleared, the clear
        // button is hidden and the empty message is shown.
        if (TextUtils.isEmpty(LocalSettings.getInstance().getViewedRoomIds())) {
            refreshLayout.setRefreshing(false);
            clearButton.setVisibility(View.GONE);
            peopleAdapter.setNewData(null);
            peopleAdapter.setEmptyView(progressBar);
            progressBar.setNoneDataView(ResourceUtil.getString(R.string.kk_me_manage_empty));
            return;
        }

        // All stored ids go in one request, so history is a single page. That is why success calls
        // loadMoreEnd right after setting the data.
        RequestDispatcher.getInstance().submit(new ViewedRoomsReq(LocalSettings.getInstance().getViewedRoomIds(), new Callback2<RoomPageParser>() {
            @Override
            public void onResult2(RoomPageParser parser) throws Exception {
                refreshLayout.setRefreshing(false);
                if (!parser.isSuccess()) {
                    progressBar.setRetryView(ErrorCodes.getErrorMessage(parser.getCode()));
                    // Retrying a failed history load calls loadHistory directly instead of
                    // refresh.
                    progressBar.setRetryClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            loadHistory(false);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    return;
                }
                if (parser.getRoomNodes() == null || parser.getRoomNodes().isEmpty()) {
                    peopleAdapter.setEmptyView(progressBar);
                    progressBar.setNoneDataView(ResourceUtil.getString(R.string.kk_me_manage_empty));
                } else {
                    ArrayList<RoomNode> list = parser.getRoomNodes();
                    RoomTextUtil.setRoomSource(list, AppUtil.buildStatSource(null, "My.History.More"));
                    peopleAdapter.setNewData(list);
                    peopleAdapter.loadMoreEnd();
                    // The clear button appears only on the history tab and only when that list has
                    // rooms.
                    if (type == 10002033)
                        clearButton.setVisibility(View.VISIBLE);
                    else
                        clearButton.setVisibility(View.GONE);
                }
            }
        }));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_fragment_my_people;
    }

    @Override
    protected void initViews() {
        // Skips all setup when the base class has no root view.
        if (rootView == null) return;
        handler = new Handler();
        ArrayList<RoomNode> dataList = new ArrayList<>();
        progressBar = new AnimProgressBar(getContext());
        // Starts in the loading state and is attached as the empty view, so the empty list shows
        // the spinner until the first reply arrives.
        progressBar.showLoading();
        refreshLayout = (SwipeRefreshLayout) findView(R.id.kk_frag_my_people_fresh);
        refreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.kk_color_theme));
        // Pull-to-refresh always restarts from page 1.
        refreshLayout.setOnRefreshListener(() -> refresh());
        recyclerView = (RecyclerView) findView(R.id.kk_frag_my_people_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        peopleAdapter = new MyPeopleAdapter(R.layout.kk_item_my_people);
        peopleAdapter.setLoadMoreView(new LoadMoreView2());
        peopleAdapter.setEnableLoadMore(false);
        peopleAdapter.setEmptyView(progressBar);
        recyclerView.setAdapter(peopleAdapter);
        peopleAdapter.setOnItemChildClickListener(this);
        // Passing the RecyclerView lets the adapter call loadMore when the list scrolls to its
        // end.
        peopleAdapter.setOnLoadMoreListener(() -> loadMore(), recyclerView);
        clearButton = (ImageView) findView(R.id.kk_clear);
        // Opens a two-button confirm dialog. Confirming shows the spinner, clears the stored
        // viewed rooms and reloads history; cancelling only dismisses the dialog.
        clearButton.setOnClickListener((v) -> {
            AppUtil.showDialogWithTwoButtons(getContext(), null, ResourceUtil.getString(R.string.kk_viewed_clear),
                    ResourceUtil.getString(com.galmeto.bangim.R.string.kk_clear), (dialog, which) -> {
                        dialog.dismiss();
                        refreshLayout.setRefreshing(true);
                        LocalSettings.getInstance().clearViewedRooms();
                        loadHistory(false);
            }, getString(R.string.kk_Cancel_), (dialog, which) -> {
                dialog.dismiss();
            }, true);
        });
    }

    @Override
    protected void onVisible() {
        // All three flags must be set, and handler is null before initViews, so the delayed
        // refresh runs only after both the views and the activity exist.
        if (dataLoaded && userVisible && lazyLoadEnabled) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                }, 500L);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setting dataLoaded here and calling onVisible lets the first refresh fire once the
        // activity is created, provided the visibility flags allow it.
        dataLoaded = true;
        onVisible();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("TYPE");
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // A null item, for example when the position is out of range, is ignored.
        RoomNode item = peopleAdapter.getItem(position);
        if (item == null)
            return;
        // A live room (nonzero playState) opens the room; otherwise the user's profile page opens.
        if (item.playState != 0)
            AppUtil.enterRoom(getContext(), item);
        else
            AppUtil.openUserPage(getContext(), item.userId);
    }
}
