/*
 * Drives the recommended-groups list, a pull-to-refresh paged list whose empty area is an
 * AnimProgressBar showing retry or no-data states. Gestures are wrapped in small Consumer objects
 * for refresh, load-more, item child click and retry. Those objects read this view's
 * package-visible listener and adapter fields when they run. The caller answers with showGroups or
 * onLoadFailed, and can mark a row as joined by its position.
 */
package com.galmeto.meshow.im.group4;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.RecommendGroups;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.im.adapter.RecommendGroupAdapter;

public class GroupRecommendView {

    private Context context;
    private View rootView;

    private RecyclerView recyclerView;
    /**
     * Package-visible so RecommendItemClickAction can hand it to the listener.
     */
    RecommendGroupAdapter adapter;
    private AnimProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Copied into the adapter's selectable flag only when showGroups runs, so setLoadMoreEnabled
     * takes effect with the next result rather than at once.
     */
    private boolean loadMoreEnabled;

    /**
     * Package-visible because the action classes read it at the moment they run.
     */
    RecommendListener listener;

    public GroupRecommendView(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        initViews();
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.kk_frag_group_recommend_refresh);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));
        recyclerView = rootView.findViewById(R.id.kk_frag_group_recommend_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RecommendGroupAdapter(0);
        recyclerView.setAdapter(adapter);
        // Paging starts disabled and is switched on by the first non-empty page.
        adapter.setEnableLoadMore(false);
        progressBar = new AnimProgressBar(context);
        adapter.setEmptyView(progressBar);
        adapter.setLoadMoreView(new LoadMoreView2());

        // Pull-to-refresh goes through GroupMineRefresher, while the retry button uses
        // RecommendRefreshAction.
        refreshLayout.setOnRefreshListener(() -> NullSafe.ifPresent(listener, new GroupMineRefresher(this)));
        adapter.setOnLoadMoreListener(() -> NullSafe.ifPresent(listener, new RecommendLoadMoreAction(this)), recyclerView);
        adapter.setOnItemChildClickListener((baseAdapter, v, p) -> NullSafe.ifPresent(listener, new RecommendItemClickAction(this, v, p)));
        progressBar.setRetryClickListener(v -> NullSafe.ifPresent(listener, new RecommendRefreshAction(this)));
    }

    /**
     * Sets userStatus to 1 on the given item and redraws only row pos, so pos must be that item's
     * adapter position; then shows the join-sent toast.
     */
    public void showJoinSent(RecommendGroups.GroupList group, int pos) {
        group.userStatus = 1;
        adapter.notifyItemChanged(pos);
        AppUtil.showToastMessage(context.getString(R.string.kk_group_join_sent));
    }

    /**
     * Same status change as showJoinSent but without a toast. It looks the item up by position and
     * does nothing when the adapter returns no item there.
     */
    public void markItemJoined(int pos) {
        NullSafe.ifPresent(adapter, ignored -> {
            RecommendGroups.GroupList item = adapter.getItem(pos);
            if (item == null) {
                return;
            }

            item.userStatus = 1;
            adapter.notifyItemChanged(pos);
        });
    }

    /**
     * Only a failed first load stops the refresh spinner and shows retry; a failed load-more just
     * marks the footer as failed.
     */
    public void onLoadFailed(boolean loadMore, long code, String msg) {
        if (loadMore) {
            adapter.loadMoreFail();
        } else {
            refreshLayout.setRefreshing(false);
            progressBar.showRetry();
        }
    }

    public void onError(long code, String msg) {
    }

    /**
     * data itself must be non-null, since its groupList is read straight away. A null or empty
     * result ends paging on load-more, or on a first load clears the list and shows the no-data
     * image. Otherwise a first page replaces the rows and enables paging, and later pages are
     * appended.
     */
    public void showGroups(boolean loadMore, RecommendGroups data) {
        refreshLayout.setRefreshing(false);
        adapter.setSelectable(loadMoreEnabled);
        if (data.groupList == null || data.groupList.isEmpty()) {
            if (loadMore) {
                adapter.loadMoreEnd();
            } else {
                adapter.setNewData(null);
                progressBar.showNoDataImage();
            }

            return;
        }

        if (loadMore) {
            adapter.addData(data.groupList);
            adapter.loadMoreComplete();
        } else {
            adapter.setNewData(data.groupList);
            adapter.setEnableLoadMore(true);
        }
    }

    public void setListener(RecommendListener listener) {
        this.listener = listener;
    }

    public interface RecommendListener {
        void onRefresh();

        void onLoadMoreRequested();

        void onItemChildClick(RecommendGroupAdapter adapter, View v, int p);
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }
}
