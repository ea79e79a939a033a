/*
 * Shows a paged list of special news, 10 items per page, with pages counted from 0. Its own
 * firstLoad flag makes onVisible load only until the first response arrives. After that, loads
 * come from pull-to-refresh, from reaching the end of the list, or from the retry button. Tapping
 * an item reports an event and opens the item's url in a WebPageDialog with its title.
 */
package com.galmeto.meshow.honorwall;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.bangim.R;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.meshow.WebPageDialog;
import com.galmeto.meshow.honorwall.adapter.NewsAdapter;
import com.galmeto.meshow.room.net.http.SpecialNewsRequest;
import com.galmeto.meshow.room.struct.GetSpecialNewsBean;

public class HonorWallSpecialFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    public String getClickEventKey() {
        return "special_click";
    }

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private AnimProgressBar progressBar;
    private NewsAdapter adapter;

    /**
     * 0-based number of the page last requested: refresh resets it to 0, and load more raises it
     * before the request is built.
     */
    private int pageIndex = 0;
    /**
     * Cleared by the first response, success or not; after that onVisible does nothing.
     */
    private boolean firstLoad = true;

    /**
     * For example, after page 0, load more asks for page 1; if that fails the index drops back to
     * 0, so the next attempt asks for page 1 again.
     */
    private void loadNews(boolean loadMore) {
        if (loadMore) {
            pageIndex++;
        } else {
            pageIndex = 0;
        }
        RequestDispatcher.getInstance().submit(new SpecialNewsRequest(getContext(), result -> {
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            if (firstLoad) {
                firstLoad = false;
            }
            if (!result.isSuccess()) {
                if (loadMore) {
                    pageIndex--;
                    adapter.loadMoreFail();
                } else {
                    progressBar.setRetryView(ErrorCodes.getErrorMessage(result.getErrorCode()));
                    progressBar.setRetryClickListener(view -> {
                        progressBar.showLoading();
                        loadNews(false);
                    });
                }
                return;
            }

            // A null body or a null or empty news list ends paging on a next page; on a first page
            // it clears the list and shows the empty-data text instead of an image.
            if (result.getData() == null || result.getData().news == null || result.getData().news.isEmpty()) {
                if (loadMore) {
                    adapter.loadMoreEnd(true);
                } else {
                    adapter.setNewData(null);
                    progressBar.setNoneDataView(ResourceUtil.getString(R.string.kk_empty_data));
                }
                return;
            }
            // Next pages are appended, while a first page replaces the data and switches load more
            // back on.
            if (loadMore) {
                adapter.addData(result.getData().news);
                adapter.loadMoreComplete();
            } else {
                adapter.setNewData(result.getData().news);
                adapter.setEnableLoadMore(true);
            }
        }, pageIndex, 10));
    }

    @Override
    protected void initViews() {
        progressBar = new AnimProgressBar(getContext());
        refreshLayout = (SwipeRefreshLayout) findView(com.galmeto.future.R.id.kk_frag_special_refresh);
        recyclerView = (RecyclerView) findView(com.galmeto.future.R.id.kk_frag_special_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NewsAdapter(0);
        adapter.setEmptyView(progressBar);
        // Load more is not switched off up front here, unlike in the record list; loadNews enables
        // it after each non-empty first page.
        adapter.setLoadMoreView(new LoadMoreView2());
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(com.galmeto.future.R.color.kk_color_theme));
        refreshLayout.setOnRefreshListener(() -> loadNews(false));
        // Binding to the RecyclerView lets the adapter call loadNews(true) when the last row comes
        // into view.
        adapter.setOnLoadMoreListener(() -> loadNews(true), recyclerView);
        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void onVisible() {
        // Loads only while no first response has arrived, without the dataLoaded and userVisible
        // checks the other list pages use.
        if (firstLoad) {
            loadNews(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return com.galmeto.future.R.layout.kk_frag_special;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Without a context the dialog cannot be built, so the tap is ignored and no event is
        // reported.
        if (getContext() == null) {
            return;
        }
        EventReporter.report("special_page", "details_click");
        WebPageDialog alert = new WebPageDialog();
        alert.setContext(getContext());
        // Title and url come from the row at the tapped position in the fragment's own adapter
        // field.
        alert.setTitle(((GetSpecialNewsBean.NewsBean) this.adapter.getData().get(position)).title);
        alert.setUrl(((GetSpecialNewsBean.NewsBean) this.adapter.getData().get(position)).url);
        alert.show();
    }
}
