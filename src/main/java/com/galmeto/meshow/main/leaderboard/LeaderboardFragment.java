/*
 * Shows one gift-rank list, picked by the TYPE argument, in a pull-to-refresh RecyclerView that
 * GiftRankRequest fills. onCreate reads the type before initViews builds the WeeklyStarAdapter
 * with it. onActivityCreated then marks the fragment ready and starts the first load through
 * onVisible. Refresh, load-more and the retry button all go through loadData, which shares pageNo
 * and pageSize with its response callback so a failed load-more can roll them back. Tapping a row
 * child opens RankGiftDetailActivity with the tapped item.
 */
package com.galmeto.meshow.main.leaderboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.main.leaderboard.adapter.WeeklyStarAdapter;
import com.galmeto.meshow.main.rank.RankGiftDetailActivity;
import com.galmeto.meshow.room.http.rank.GiftRankRequest;

import java.io.Serializable;

public class LeaderboardFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener {

    private final static String TAG = LeaderboardFragment.class.getSimpleName();

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private WeeklyStarAdapter adapter;
    private View headerView, footerView;

    private AnimProgressBar progressBar;

    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Stays -1 until onCreate reads TYPE; the adapter and every request get this value.
     */
    private int type = -1;

    /**
     * The rank mode is stored under TYPE and read back in onCreate; a fragment built without this
     * factory keeps type -1.
     */
    public static LeaderboardFragment newInstance(int rankMode) {
        LeaderboardFragment fragment = new LeaderboardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", rankMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_frag_leaderborad_recyclerview;
    }

    @Override
    protected void initViews() {
        // Views are built only when a context is attached; the load callbacks later use the
        // adapter, progressBar and footerView created here.
        if (getContext() == null) {
            return;
        }
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.kk_item_weekly_star_head, null);
        recyclerView = (RecyclerView) findView(R.id.kk_frag_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.kk_frag_refresh);
        refreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.kk_color_theme));
        progressBar = new AnimProgressBar(getContext());
        progressBar.showLoading();
        adapter = new WeeklyStarAdapter(R.layout.kk_item_weekly_star,  type);
        // The progress bar doubles as the empty view, so the loading, retry and no-data states all
        // appear in place of the list.
        adapter.setEmptyView(progressBar);
        adapter.setLoadMoreView(new LoadMoreView2());
        adapter.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        // A pull refresh resets paging; reaching the end of the list calls loadData(true) instead.
        refreshLayout.setOnRefreshListener(() -> loadData(false));
        adapter.setOnItemChildClickListener(this);
        adapter.setOnLoadMoreListener(() -> loadData(true), recyclerView);
        footerView = findView(R.id.kk_frag_footer_view);
    }


    @Override
    protected void onVisible() {
        // Loads only after onActivityCreated has set dataLoaded, while the page counts as visible
        // and lazy loading is still on.
        if (dataLoaded && userVisible && lazyLoadEnabled) {
            loadData(false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dataLoaded = true;
        onVisible();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取fragment参数
        if (getArguments() != null) {
            type = getArguments().getInt("TYPE");
            Logger.logVerbose(TAG, "TYPE == " + type);
        }

    }

    /**
     * Example: a refresh sends pageNo 1 and pageSize 10; the first load-more sends 11 and 20, the
     * next 21 and 30. A failed load-more subtracts 10 from both, so the next attempt sends the
     * same values again.
     */
    private void loadData(boolean isLoadMore) {
        if (isLoadMore) {
            pageNo += 10;
            pageSize += 10;
        } else {
            pageNo = 1;
            pageSize = 10;
        }

        RequestDispatcher.getInstance().submit(new GiftRankRequest(getContext(), type, pageNo, pageSize, parser -> {
            // The refresh spinner is stopped on every response, whether it succeeded or not.
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            if (lazyLoadEnabled) {
                // Cleared after the first response, so later onVisible calls no longer trigger a
                // reload.
                lazyLoadEnabled = false;
            }
            // A failed refresh shows a retry button; tapping it shows loading again and starts a
            // new refresh from page 1.
            if (!parser.isSuccess()) {
                if (isLoadMore) {
                    pageNo -= 10;
                    pageSize -= 10;
                    adapter.loadMoreFail();
                } else {
                    progressBar.showRetry();
                    progressBar.setRetryClickListener(v -> {
                        progressBar.showLoading();
                        loadData(false);
                    });
                }
                return;
            }

            // An empty result ends paging and shows the footer on load-more; on refresh it hides
            // the footer and shows the no-data image.
            if (parser.getRankings() == null || parser.getRankings().isEmpty()) {
                if (isLoadMore) {
                    footerView.setVisibility(View.VISIBLE);
                    adapter.loadMoreEnd();
                } else {
                    footerView.setVisibility(View.GONE);
                    progressBar.showNoDataImage();
                }
                return;
            }

            // After a refresh, setNewData replaces the rows and turns paging back on; a load-more
            // appends its page and ends the loading state.
            if (!isLoadMore) {
                adapter.setNewData(parser.getRankings());
                adapter.setEnableLoadMore(true);
            } else {
                adapter.addData(parser.getRankings());
                adapter.loadMoreComplete();
            }

        }));
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if(getContext() == null) {
            return;
        }
        Intent intent = new Intent(getContext(), RankGiftDetailActivity.class);
        // The item must implement Serializable, or this cast throws ClassCastException.
        intent.putExtra("GiftRankInfo", (Serializable) (this.adapter.getData().get(position)));
        getContext().startActivity(intent);
    }
}
