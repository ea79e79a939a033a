/*
 * Shows a paged contribution ranking with pull-to-refresh, retry and load-more, and passes the
 * current user's own contribution to an optional listener. getView inflates the layout once and
 * wires every listener in initViews, so loadRank and updateRefreshState only touch views after
 * getView has run. loadRank keeps a zero-based page counter: a refresh resets it to 0 and, if that
 * first page has rows, then fetches the user's contribution for the listener. A load-more adds one
 * to the counter and takes it back if the request fails. An empty first page sends null to the
 * listener.
 */
package com.galmeto.meshow.im.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.ContributionRankBean;
import com.galmeto.kkcommon.okhttp.bean.UserContribution;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.im.adapter.RankAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 贡献排行榜页面
 */
public class GroupRankPage implements Page {

    /**
     * Used to inflate the layout, read strings and open profiles or rooms from item clicks.
     */
    private Context context;
    private View rootView;

    private OnUserSelectedListener listener;
    /**
     * Index of the last requested page, zero-based, with a page size of 20.
     */
    private int pageIndex;

    private AnimProgressBar progressBar;

    private RecyclerView rankList;
    private SwipeRefreshLayout refreshLayout;
    private RankAdapter rankAdapter;

    private TextView timeText;

    public GroupRankPage(Context context) {
        this.context = context;
    }

    /**
     * Formats epoch milliseconds as 24-hour hours and minutes in the default time zone, e.g. a
     * moment at 14:05 local time gives "14:05".
     */
    private String formatTime(long time) {
        SimpleDateFormat form = new SimpleDateFormat("HH:mm");
        return form.format(new Date(time));
    }

    /**
     * 更新刷新状态
     */
    public void updateRefreshState(boolean refreshState) {
        // Does nothing before getView has created the layout, and acts only when the requested
        // state differs from the current one.
        NullSafe.ifPresent(refreshLayout, layout -> {
            // 状态与启用状态不一致时修正
            if (refreshState != refreshLayout.isEnabled()) {
                refreshLayout.setEnabled(refreshState);
                // Disabling also stops a running refresh spinner, so it is not left spinning on a
                // layout that no longer accepts pulls.
                if (refreshLayout.isRefreshing() && !refreshState) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * 加载我的贡献
     */
    private void loadMyContribution() {
        // Errors are ignored, so the listener keeps whatever contribution it last received.
        KkApiClient.getInstance().getUserContribution(new ResponseCallback<UserContribution>() {

            @Override
            public void onError(long errorCode, String errorMessage) {
            }

            @Override
            public void onSuccess(UserContribution userContribution) {
                // The listener is optional and stays null until setListener is called.
                NullSafe.ifPresent(listener, callback -> listener.onUserSelected(userContribution));
            }
        });
    }

    /**
     * 加载贡献排行榜
     */
    public void loadRank(boolean loadMore) {
        // Example: after pages 0 and 1 have loaded, pageIndex is 1, so load-more requests page 2,
        // while a pull-to-refresh requests page 0 again.
        if (loadMore) {
            pageIndex++;
        } else {
            pageIndex = 0;
        }
        KkApiClient.getInstance().getContributionRank(pageIndex, 20, new ResponseCallback<ContributionRankBean>() {

            @Override
            public void onSuccess(ContributionRankBean rankBean) {
                // The spinner is stopped whichever kind of load finished.
                refreshLayout.setRefreshing(false);

                rankAdapter.setPortraitPrefix(rankBean.portraitPrefix);
                timeText.setText(context.getString(R.string.kk_group_rank_time, formatTime(rankBean.endTime)));

                // An empty load-more page marks the end of the list, while an empty refresh clears
                // the rows and shows the no-data image in the empty view.
                if (rankBean.rankInfo == null || rankBean.rankInfo.isEmpty()) {
                    if (loadMore) {
                        rankAdapter.loadMoreEnd();
                    } else {
                        rankAdapter.setNewData(null);
                        progressBar.showNoDataImage();
                        // 清空我的贡献
                        NullSafe.ifPresent(listener, callback -> listener.onUserSelected(null));
                    }
                } else {
                    if (loadMore) {
                        rankAdapter.addData(rankBean.rankInfo);
                        rankAdapter.loadMoreComplete();
                    } else {
                        rankAdapter.setNewData(rankBean.rankInfo);
                        // Load-more starts disabled in initViews and is only switched on once a
                        // first page with rows has arrived.
                        rankAdapter.setEnableLoadMore(true);
                        // 加载自己贡献
                        loadMyContribution();
                    }
                }
            }

            @Override
            public void onError(long errorCode, String errorMessage) {
                refreshLayout.setRefreshing(false);
                if (loadMore) {
                    // Takes back the increment made at the start of loadRank, so the next
                    // load-more asks for the same failed page again.
                    pageIndex--;
                    rankAdapter.loadMoreFail();
                } else {
                    // A failed refresh leaves the retry option in the progress bar, whose click
                    // handler reloads from page 0.
                    progressBar.showRetry();
                }
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // The progress bar becomes the adapter's empty view and shows the loading, retry and
        // no-data states in place of the list.
        progressBar = new AnimProgressBar(context);

        timeText = rootView.findViewById(R.id.kk_group_mine_rank_time);
        refreshLayout = rootView.findViewById(R.id.kk_group_mine_rank_refresh);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));
        refreshLayout.setEnabled(true);

        rankList = rootView.findViewById(R.id.kk_group_mine_rank_rv);
        rankList.setLayoutManager(new LinearLayoutManager(context));
        rankAdapter = new RankAdapter(0);
        rankAdapter.setEnableLoadMore(false);
        rankAdapter.setEmptyView(progressBar);
        rankAdapter.setLoadMoreView(new LoadMoreView2());
        rankList.setAdapter(rankAdapter);

        // Retry shows loading in the progress bar and stops the pull spinner before restarting
        // from the first page.
        progressBar.setRetryClickListener(view -> {
            progressBar.showLoading();
            refreshLayout.setRefreshing(false);
            loadRank(false);
        });

        // 设置刷新监听器
        refreshLayout.setOnRefreshListener(() -> {
            loadRank(false);
        });
        rankAdapter.setOnLoadMoreListener(() -> {
            loadRank(true);
        }, rankList);

        // 设置列表点击监听器
        rankAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Clicks where getItem yields null are ignored.
            ContributionRankBean.RankInfoBean rankInfoBean = rankAdapter.getItem(position);
            if (rankInfoBean == null) {
                return;
            }
            trackEvent("user_click", "userId", String.valueOf(rankInfoBean.userId));
            // liveType 0 opens the user's profile; any other value enters that user's room, with
            // the user id given for both room id arguments.
            if (rankInfoBean.liveType == 0) {
                // 直接打开个人页
                AppUtil.openUserProfile(context, rankInfoBean.userId);
            } else {
                AppUtil.enterRoom(context, rankInfoBean.userId, rankInfoBean.userId, rankInfoBean.roomSource, rankInfoBean.screenType);
            }
        });
    }

    /**
     * 上报事件
     */
    private void trackEvent(String action, String... params) {
        // Every event from this page is reported under "ranking_page", with params passed on as
        // given.
        EventReporter.reportWithParams("ranking_page", action, params);
    }

    /**
     * 设置我的贡献监听器
     */
    public void setListener(OnUserSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        // The layout is inflated and wired only once; later calls return the same view.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.kk_page_group_mine_rank, null);
            initViews();
        }
        return rootView;
    }

    /**
     * 我的贡献回调接口
     */
    public interface OnUserSelectedListener {
        /**
         * 我的贡献已更新
         *
         * @param info 用户贡献信息，可能为空
         */
        void onUserSelected(UserContribution info);
    }
}
