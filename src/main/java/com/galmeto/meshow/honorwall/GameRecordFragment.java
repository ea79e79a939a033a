/*
 * Shows the records of one game category in a pull-to-refresh list. The category code arrives
 * through the arguments and is kept in type. initViews builds the list, the refresh layout and an
 * adapter whose empty view is an AnimProgressBar. Loading is lazy: onActivityCreated sets
 * dataLoaded and calls onVisible, which fetches only while lazyLoadEnabled is still set. The first
 * successful response clears lazyLoadEnabled, so after that only pull-to-refresh or the retry view
 * reloads. dataLoaded, userVisible and lazyLoadEnabled are inherited, as this class does not
 * declare them.
 */
package com.galmeto.meshow.honorwall;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.okhttp.bean.GameRecordsList;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.honorwall.adapter.GameRecordAdapter;
import com.galmeto.meshow.honorwall.bean.GameRecordItem;

import java.util.ArrayList;

public class GameRecordFragment extends BaseFragment {
    /**
     * Category code read from the arguments; it is passed to getGameRecords on every load.
     */
    private int type;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GameRecordAdapter adapter;
    private AnimProgressBar progressBar;

    public GameRecordFragment() {
    }

    /**
     * Puts the code in the arguments Bundle so that it is still there after recreation through the
     * no-argument constructor.
     */
    public GameRecordFragment(int code) {
        Bundle args = new Bundle();
        args.putInt("code", code);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("code");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_frag_game_child_record;
    }


    private void loadRecords() {
        KkApiClient.getInstance().getGameRecords(type, new ResponseCallback<GameRecordsList>() {
            @Override
            public void onError(long e, String msg) {
                // Stops the refresh spinner, then turns the progress bar into the retry view for
                // error code e. Tapping it shows loading and calls loadRecords again.
                // lazyLoadEnabled stays set, so the next onVisible also fetches.
                if (null != refreshLayout && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                progressBar.setRetryView(ErrorCodes.getRetryView(e));
                progressBar.setRetryClickListener(v -> {
                    progressBar.showLoading();
                    loadRecords();
                });
            }

            @Override
            public void onSuccess(GameRecordsList info) {
                if (null != refreshLayout && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // The first success turns lazy loading off, so later onVisible calls do not fetch
                // again.
                if (lazyLoadEnabled) {
                    lazyLoadEnabled = false;
                }
                // With an empty result the rows are cleared and the no-data image is shown.
                if (info == null || info.records == null || info.records.size() == 0) {
                    //empty
                    adapter.setNewData(null);
                    progressBar.showNoDataWithImage(ResourceUtil.getString(R.string.kk_no_record_today), R.drawable.kk_item_sk_record_empty);
                    return;
                }
                ArrayList multiItemEntities = new ArrayList<>();
                for (int i = 0; i < info.records.size(); i++) {
                    // Copies list-level fields onto each record: the shared descTemplate when one
                    // is sent, and portraitPrefix in front of each portrait path.
                    if (!TextUtils.isEmpty(info.descTemplate)) info.records.get(i).descTemplate = info.descTemplate;
                    if (!TextUtils.isEmpty(info.portraitPrefix)) info.records.get(i).portrait = info.portraitPrefix + info.records.get(i).portrait;
                    // Row 0 gets typeTop and every later row typeOthers; three records become top,
                    // others, others.
                    multiItemEntities.add(new GameRecordItem(info.records.get(i), i == 0 ? GameRecordItem.ItemType.typeTop : GameRecordItem.ItemType.typeOthers));
                }
                adapter.setNewData(multiItemEntities);
            }
        });
    }

    @Override
    protected void initViews() {
        recyclerView = findView(R.id.kk_sk_game_record_rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds 5dp above every row, the first one included.
                outRect.top = AppUtil.dpToPx(5.0F);
            }
        });
        refreshLayout = findView(R.id.kk_sk_game_record_swipe_refresh);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));
        adapter = new GameRecordAdapter(new ArrayList<>());
        // loadRecords switches this view between loading, retry and no-data states.
        progressBar = new AnimProgressBar(getContext());
        adapter.setEmptyView(progressBar);
        refreshLayout.setOnRefreshListener(() -> loadRecords());
        // Load-more is off; each response replaces the rows through setNewData.
        adapter.setEnableLoadMore(false);
        adapter.setLoadMoreView(new LoadMoreView2());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onVisible() {
        // Fetches only after onActivityCreated has set dataLoaded, only while the page is visible
        // to the user, and only while lazyLoadEnabled is still set.
        if (!dataLoaded || !userVisible) return;
        if (lazyLoadEnabled) {
            loadRecords();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dataLoaded = true;
        // Checks visibility again here, in case the page became visible before its views were
        // ready.
        onVisible();
    }
}
