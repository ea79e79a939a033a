/*
 * Shows a paged list of honor wall records of one type, 10 rows per page and counting from page 1.
 * The type comes from newInstance's "TYPE" argument. onActivityCreated triggers the first load
 * through onVisible, a pull-to-refresh reloads page 1, and reaching the end of the list loads the
 * next page. The shared pageIndex tracks the last page requested. An avatar tap opens the profile
 * of that row's d or s user.
 */
package com.galmeto.meshow.honorwall;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.meshow.honorwall.adapter.RecordListAdapter;
import com.galmeto.meshow.room.net.http.RecordListRequest;
import com.galmeto.meshow.room.struct.GetHonorWallListV2;

public class HonorWallRecordListFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener {
    public static HonorWallRecordListFragment newInstance(int type) {
        HonorWallRecordListFragment fragment = new HonorWallRecordListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * 1-based number of the page last requested: refresh resets it to 1, and load more raises it
     * before the request is built.
     */
    private int pageIndex = 1;
    private RecordListAdapter adapter;
    private AnimProgressBar progressBar;
    private int recordType;

    /**
     * The index changes before the request so the request carries the new page. For example, after
     * page 1, load more asks for page 2; if that fails the index drops back to 1, so the next
     * attempt asks for page 2 again.
     */
    private void loadRecords(boolean loadMore) {
        if (loadMore) {
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        RequestDispatcher.getInstance().submit(new RecordListRequest(getContext(), result -> {
            // Stops the refresh spinner on every response so it never stays spinning after a
            // refresh.
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // After the first response, success or not, onVisible no longer triggers a load.
            if (lazyLoadEnabled) {
                lazyLoadEnabled = false;
            }
            if (!result.isSuccess()) {
                // A failed next page undoes the increment and lets the footer offer a retry. A
                // failed first page instead shows the error and a retry button in the empty view,
                // which reloads from page 1.
                if (loadMore) {
                    pageIndex--;
                    adapter.loadMoreFail();
                } else {
                    progressBar.setRetryView(ErrorCodes.getErrorMessage(result.getErrorCode()));
                    progressBar.setRetryClickListener(view -> {
                        progressBar.showLoading();
                        loadRecords(false);
                    });
                }
                return;
            }

            // An empty next page ends paging, and loadMoreEnd(true) hides the end footer;
            // pageIndex keeps its raised value. An empty first page clears the list and shows the
            // no-record image.
            if (result.getData() == null ||  result.getData().honorWallList == null || result.getData().honorWallList.isEmpty()) {
                if (loadMore) {
                    adapter.loadMoreEnd(true);
                } else {
                    adapter.setNewData(null);
                    progressBar.showNoDataWithImage(ResourceUtil.getString(R.string.kk_no_record_today), R.drawable.kk_item_sk_record_empty);
                }
                return;
            }
            // Next pages are appended, while a first page replaces the data. Load more is switched
            // on only after a non-empty first page, so paging cannot start on an empty list.
            if (loadMore) {
                adapter.addData(result.getData().honorWallList);
                adapter.loadMoreComplete();
            } else {
                adapter.setNewData(result.getData().honorWallList);
                adapter.setEnableLoadMore(true);
            }
        }, pageIndex, 10, recordType));
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.kk_sk_record_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout = (SwipeRefreshLayout) findView(R.id.kk_sk_record_swipe_refresh);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));
        adapter = new RecordListAdapter(0);
        progressBar = new AnimProgressBar(getContext());
        adapter.setEmptyView(progressBar);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(() -> loadRecords(false));
        // Paging stays off until the first successful page switches it on in loadRecords.
        adapter.setEnableLoadMore(false);
        adapter.setLoadMoreView(new LoadMoreView2());
        // Binding to the RecyclerView lets the adapter call loadRecords(true) when the last row
        // comes into view.
        adapter.setOnLoadMoreListener(() -> loadRecords(true), recyclerView);
        adapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void onVisible() {
        // Loads only when the views are ready, the page is visible to the user and no first
        // response has arrived yet.
        if (dataLoaded && userVisible) {
            if (lazyLoadEnabled) {
                loadRecords(false);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks the views as ready, then calls onVisible so a visible page loads at once.
        dataLoaded = true;
        onVisible();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_frag_sk_record;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments, recordType stays 0 and is sent as 0.
        if (getArguments() != null) {
            recordType = getArguments().getInt("TYPE");
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads the row from the fragment's own adapter field and casts it to the list bean; the d
        // avatar opens dUserId and the s avatar opens sUserId.
        switch (view.getId()) {
            case R.id.kk_item_hwt_user_avatar_d:
                AppUtil.openUserProfileSimple(getContext(), ((GetHonorWallListV2.HonorWallListBean) this.adapter.getData().get(position)).dUserId, false, false, null, false);
                break;
            case R.id.kk_item_hwt_user_avatar_s:
                AppUtil.openUserProfileSimple(getContext(), ((GetHonorWallListV2.HonorWallListBean) this.adapter.getData().get(position)).sUserId, false, false, null, false);
                break;
            default:
                break;
        }
    }
}
