/*
 * Binds one ranking list layout: a pull-to-refresh RecyclerView of fans, a total-count label, and
 * a progress bar set as the adapter's empty view. That progress bar serves as the loading, empty
 * and retry indicator. The owner injects two callbacks: a refresh action, fired by a swipe or by
 * the retry button, and an item consumer that receives the tapped fan's userId. The owner calls
 * clearList before a load, then one of showData, showEmpty or showError when the load ends.
 */
package com.galmeto.meshow.room.fansrank;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.okhttp.bean.FansRankingListV2;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.CustomProgressBar;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.fansrank.adapter.FansRankAdapter;

public class FansRankListView {

    private Context context;
    private View rootView;
    /**
     * Passed unchanged to FansRankAdapter, which uses it only to pick the avatar frame of the top
     * three rows.
     */
    private int rankType;

    private RecyclerView recyclerView;
    private TextView totalText;
    private SwipeRefreshLayout refreshLayout;
    private FansRankAdapter adapter;
    private CustomProgressBar loadingBar;

    private Action refreshListener;
    /**
     * Receives the userId of a tapped row; it stays null until setItemClickListener is called, and
     * taps are ignored while it is null.
     */
    private Consumer itemClickListener;

    public FansRankListView(Context context, View rootView, int rankType) {
        this.context = context;
        this.rootView = rootView;
        this.rankType = rankType;

        initViews();
    }

    private void initViews() {
        // Without a root view nothing is bound and every view field stays null; the public methods
        // below return early on some of these nulls.
        if (rootView == null) {
            return;
        }

        loadingBar = new CustomProgressBar(context);
        totalText = rootView.findViewById(R.id.kk_room_new_rank_page_total);
        refreshLayout = rootView.findViewById(R.id.kk_room_new_rank_page_fefresh);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));
        recyclerView = rootView.findViewById(R.id.kk_room_new_rank_page_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FansRankAdapter(0, rankType);
        // The adapter shows this bar whenever its data is empty, so clearing the data is what
        // brings the loading, empty or retry state into view.
        adapter.setEmptyView(loadingBar);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener((mAdapter, view, position) -> {
            // The emptiness check guards the get(position) lookup, and the event is reported only
            // when a listener will actually receive the tap.
            if (!adapter.getData().isEmpty() && itemClickListener != null) {

                EventReporter.report(context, "15", "1505");

                itemClickListener.accept(adapter.getData().get(position).userId);
            }
        });

        // The field is read at swipe time, so a refresh listener set after construction is still
        // used.
        refreshLayout.setOnRefreshListener(() ->
                NullSafe.ifPresent(refreshListener, listener -> refreshListener.run()));
    }

    public void clearList() {
        // Resets the label to zero and empties the list so the empty view appears, then puts that
        // view in loading state until a result arrives.
        NullSafe.ifPresent(totalText, view -> totalText.setText(context.getString(R.string.kk_Total_, "0")));
        NullSafe.ifPresent(adapter, a -> adapter.setNewData(null));
        NullSafe.ifPresent(loadingBar, bar -> loadingBar.showLoading());
    }

    public void showEmpty(boolean isMine) {
        if (loadingBar == null) {
            return;
        }
        // Stops the swipe spinner in case this load was started by pull-to-refresh.
        refreshLayout.setRefreshing(false);
        totalText.setText(context.getString(R.string.kk_Total_, "0"));
        // isMine selects a separate empty message for the viewer's own room.
        loadingBar.setEmpty(isMine ? context.getString(R.string.kk_push_rank_empty) :
                context.getString(R.string.kk_rank_empty));
    }

    public void showError(long errorCode, String errorMessage) {
        // A refresh listener is required because the retry button below calls it.
        if (loadingBar == null || adapter == null || refreshListener == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        adapter.setNewData(null);
        totalText.setText(context.getString(R.string.kk_Total_, "0"));
        // Tapping retry switches the bar back to loading and repeats the request through the
        // owner's refresh action.
        loadingBar.showRetry(ResourceUtil.getString(R.string.kk_please_retry), v -> {
            loadingBar.showLoading();
            refreshListener.run();
        });
    }

    public void showData(FansRankingListV2 response) {
        if (adapter == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        // The total is formatted with formatCountK, while each row's contribution is formatted
        // separately by the adapter.
        totalText.setText(context.getString(R.string.kk_Total_, AppUtil.formatCountK(response.totalCount)));
        adapter.setNewData(response.fansList);
    }

    public void setRefreshListener(Action refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setItemClickListener(Consumer itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
