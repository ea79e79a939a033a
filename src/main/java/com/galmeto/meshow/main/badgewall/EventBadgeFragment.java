/*
 * Shows event medals in a three-column grid that pages with load-more and opens a detail popup on
 * tap. It loads nothing itself: loadEvents passes an isLoadMore flag to the Consumer set with
 * setCallback, and the host answers through showMedals or showError with the same flag. The first
 * page is requested once, lazily, when the fragment is both set up and visible. Load-more stays
 * off until a first page has been shown, so the paging footer only runs after real data exists.
 */
package com.galmeto.meshow.main.badgewall;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.okhttp.bean.CustomMedalList;
import com.galmeto.kkcommon.okhttp.bean.EventMedal;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.main.badgewall.medal.EventMedalAdapter;
import com.galmeto.meshow.room.z.BadgeDetailPopup;

/**
 * @Description 活动勋章
 */
public class EventBadgeFragment extends BaseFragment {

    // RecyclerView
    private RecyclerView recyclerView;
    // 适配器
    private EventMedalAdapter adapter;
    // 勋章详情弹窗
    private BadgeDetailPopup medalDialog;
    // 加载刷新控件
    private AnimProgressBar progressBar;
    // 数据加载回调
    private Consumer callback;

    @Override
    protected int getLayoutId() {
        return R.layout.kk_frag_event_badge;
    }

    @Override
    protected void initViews() {
        // Without a context the views are not built and the fields stay null.
        if (NullSafe.isNull(getContext())) return;
        recyclerView = (RecyclerView) findView(R.id.kk_event_badge_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        progressBar = new AnimProgressBar(getContext());
        adapter = new EventMedalAdapter(0);
        // Paging starts switched off, so the empty list cannot trigger a load-more before the
        // first page arrives; showMedals switches it on.
        adapter.setEnableLoadMore(false);
        adapter.setEmptyView(progressBar);
        adapter.setLoadMoreView(new LoadMoreView2());
        // Scrolling to the end asks the host for the next page.
        adapter.setOnLoadMoreListener(() -> loadEvents(true), recyclerView);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            NullSafe.ifNull(medalDialog, () -> medalDialog = new BadgeDetailPopup(getContext()));
            NullSafe.ifNotNull(medalDialog, it -> {
                it.showBadge((CustomMedalList) adapter.getData().get(i));
                it.show(rootView);
                it.setRefreshCallback(() -> {
                    // A change made in the popup clears the grid so the progress bar shows, then
                    // reloads from the first page.
                    adapter.setNewData(null);
                    loadEvents(false);
                });
            });
        });
    }

    private void loadEvents(boolean isLoadMore) {
        NullSafe.ifNotNull(callback, it -> it.accept(isLoadMore));
    }


    @Override
    protected void onVisible() {
        // Runs the first load once: the setup flag, user visibility and the lazy flag must all be
        // set, and the lazy flag is cleared before loading so later visibility changes do not
        // reload.
        if (!dataLoaded || !userVisible || !lazyLoadEnabled) return;
        lazyLoadEnabled = false;
        loadEvents(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The setup flag is set here, and onVisible is called at once in case the fragment is
        // already visible.
        dataLoaded = true;
        onVisible();
    }

    public void showError(long code, String msg, boolean isLoadMore) {
        // A failed next page is shown in the load-more footer and the loaded items stay; only a
        // failed first page switches the progress bar to retry.
        if (isLoadMore) {
            adapter.loadMoreFail();
            return;
        }
        progressBar.setRetryView(msg);
        progressBar.setRetryClickListener(v -> {
            progressBar.showLoading();
            loadEvents(false);
        });
    }

    public void showMedals(EventMedal medal, boolean isLoadMore) {
        // An empty page ends paging when it was a load-more, or shows the empty text when it was
        // the first page.
        if (medal.medalList == null || medal.medalList.isEmpty()) {
            if (isLoadMore) adapter.loadMoreEnd(true);
            else progressBar.setNoneDataView(ResourceUtil.getString(R.string.kk_me_manage_empty));
            return;
        }

        // The first page replaces the grid and turns paging on; a later page is appended and the
        // footer is told loading finished.
        if (!isLoadMore) {
            adapter.setNewData(medal.medalList);
            adapter.setEnableLoadMore(true);
        } else {
            adapter.addData(medal.medalList);
            adapter.loadMoreComplete();
        }
    }

    public void setCallback(Consumer callback) {
        this.callback = callback;
    }
}
