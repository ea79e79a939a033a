/*
 * Shows a ranking list for one gift, built from the slot type, gift id and rank type passed to
 * newInstance and read back in onCreate. initViews creates the backing list, the adapter and an
 * AnimProgressBar that serves as the adapter's empty view for the loading, error and no-data
 * states. onActivityCreated marks the views ready and calls onVisible, which starts loadRanking.
 * Pull-to-refresh and the retry button also call loadRanking, and each successful response
 * replaces the whole list. Tapping an avatar in a row opens the profile of that row's d or s user.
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
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.meshow.honorwall.model.RankingItem;
import com.galmeto.meshow.honorwall.adapter.RankingListAdapter;
import com.galmeto.meshow.room.net.http.RankingListRequest;
import com.galmeto.meshow.room.struct.GetHonorWallRankingListBean;

import java.util.ArrayList;
import java.util.List;

public class HonorWallRankingFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener {

    private int slotType;
    private long giftId;
    private int rankType;
    /**
     * Packs the three values into the argument bundle so they survive fragment recreation;
     * onCreate reads them back under the same keys, so the keys in both places must match.
     */
    public static HonorWallRankingFragment newInstance(int slotType, long giftId, int rankType) {
        HonorWallRankingFragment fragment = new HonorWallRankingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("slotType", slotType);
        bundle.putLong("giftId", giftId);
        bundle.putInt("rankType", rankType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Backing list for the adapter, created once in initViews and then cleared and refilled in
     * place on each successful load rather than replaced.
     */
    private List<RankingItem> rankingItems;
    private AnimProgressBar progressBar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private RankingListAdapter adapter;

    /**
     * Builds the request from giftId, slotType, the current user's id and a fixed 20; all list and
     * progress-bar updates happen in the callback below.
     */
    private void loadRanking() {
        RequestDispatcher.getInstance().submit(new RankingListRequest(getContext(), result -> {
            // Stops the refresh spinner whatever the outcome, so a failed or empty refresh does
            // not leave it spinning.
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // Clears the inherited flag after the first response, success or not, so onVisible
            // starts no further loads; later loads come only from refresh or retry.
            if (lazyLoadEnabled) {
                lazyLoadEnabled = false;
            }
            // On failure the rows already shown are left as they are; the empty view shows the
            // error text and a retry button that shows loading and calls loadRanking again.
            if (!result.isSuccess()) {
                progressBar.setRetryView(ErrorCodes.getErrorMessage(result.getErrorCode()));
                progressBar.setRetryClickListener(view -> {
                    progressBar.showLoading();
                    loadRanking();
                });
                return;
            }

            // A null body, a null list and an empty list are all treated as no records: the list
            // is emptied and the no-record image is shown.
            if (result.getData() == null ||  result.getData().honorWallRankingList == null || result.getData().honorWallRankingList.isEmpty()) {
                rankingItems.clear();
                adapter.setNewData(rankingItems);
                progressBar.showNoDataWithImage(ResourceUtil.getString(R.string.kk_no_record_today), R.drawable.kk_item_sk_record_empty);
                return;
            }
            if (rankingItems != null) {
                rankingItems.clear();
            }
            for (GetHonorWallRankingListBean.HonorWallRankingListBean bean : result.getData().honorWallRankingList) {
                // Only rankType 2 gives display kind 2; any other value, including the 0 left by
                // missing arguments, gives kind 1. For example, newInstance(s, g, 2) wraps every
                // row as RankingItem(icon, bean, 2).
                if (rankType != 2) {
                    rankingItems.add(new RankingItem(result.getData().giftIcon, bean, 1));
                } else {
                    rankingItems.add(new RankingItem(result.getData().giftIcon, bean, 2));
                }
            }

            // Hands the same refilled list instance back to the adapter.
            adapter.setNewData(rankingItems);
        }, giftId, slotType, CommonSetting.getInstance().getUserId(), 20));
    }

    @Override
    protected void initViews() {
        rankingItems = new ArrayList<>();
        progressBar = new AnimProgressBar(getContext());
        refreshLayout = (SwipeRefreshLayout) findView(R.id.kk_sk_record_details_refresh);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));
        recyclerView = (RecyclerView) findView(R.id.kk_sk_record_details_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setOnRefreshListener(this::loadRanking);
        // The adapter starts with no data; it is filled only by the load callback.
        adapter = new RankingListAdapter(null);

        // The load animation is set up only when the device tier is 4; isFirstOnly(false) makes
        // animation type 2 play each time a row scrolls into view, not just the first time.
        if (AppEnvironment.getDeviceTier() == 4) {
            adapter.isFirstOnly(false);
            adapter.openLoadAnimation(2);
        }

        adapter.setEmptyView(progressBar);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this);
    }

    /**
     * Loads only when the views are ready, the page is visible to the user and no first response
     * has arrived yet.
     */
    @Override
    protected void onVisible() {
        if (dataLoaded && userVisible) {
            if (lazyLoadEnabled) {
                loadRanking();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks the views as ready, then calls onVisible so a page that is already visible loads
        // at once.
        dataLoaded = true;
        onVisible();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments, all three fields stay 0.
        if (getArguments() != null) {
            slotType = getArguments().getInt("slotType");
            giftId = getArguments().getLong("giftId");
            rankType = getArguments().getInt("rankType");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_frag_sk_record_details;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads the row from the fragment's own adapter field, not the parameter. The combo and
        // recent avatar ids for one side open the same user, either dUserId or sUserId.
        switch (view.getId()) {
            case R.id.kk_item_skrd_combo_avatar_d:
            case R.id.kk_item_skrd_recent_avatar_d:
                AppUtil.openUserProfileSimple(getContext(), ((RankingItem) this.adapter.getData().get(position)).mWallRankingListBean.dUserId, false, false, null, false);
                break;
            case R.id.kk_item_skrd_combo_avatar_s:
            case R.id.kk_item_skrd_recent_avatar_s:
                AppUtil.openUserProfileSimple(getContext(), ((RankingItem) this.adapter.getData().get(position)).mWallRankingListBean.sUserId, false, false, null, false);
            default:
                break;
        }
    }
}
