/*
 * Shows a group ranking board: a paged rank list, a prestige board, and a header holding banners
 * or last period's top group. initViews wires the view and the presenter in both directions. List
 * gestures ask the presenter to refresh or load the next page, and presenter callbacks push
 * results into the board view and the header. Loading is lazy: onActivityCreated marks data as
 * ready and calls onVisible, which starts loadBoardData only while the fragment is shown and lazy
 * loading is still enabled. Tapping a ranked group opens its home page with the group id.
 */
package com.galmeto.meshow.im.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.galmeto.future.R;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.okhttp.bean.GroupPrestigeBean;
import com.galmeto.kkcommon.okhttp.bean.GroupRankBean;
import com.galmeto.kkcommon.okhttp.bean.RankBannersBean;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.im.activity.GroupHomePageActivity;
import com.galmeto.meshow.im.adapter.GroupRankAdapter;
import com.galmeto.meshow.im.group3.GroupRankPresenter;
import com.galmeto.meshow.im.group4.GroupBoardView;
import com.galmeto.meshow.im.group4.RankHeaderView;
import com.galmeto.meshow.room.util.RoomTextUtil;

import java.util.List;

public class GroupBoardFragment extends BaseFragment {

    /**
     * The board view; it reports refresh and load-more gestures and displays each rank, prestige
     * and error result the presenter returns.
     */
    private GroupBoardView rankAdapter;
    private GroupRankPresenter prestigePresenter;
    /**
     * Header view shared by the top-rank and banner callbacks; each of them adds its root view to
     * the board as a header.
     */
    private RankHeaderView bannerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.kk_frag_group_board;
    }

    @Override
    protected void initViews() {
        bannerAdapter = new RankHeaderView(getContext());
        rankAdapter = new GroupBoardView(rootView, getContext());
        prestigePresenter = new GroupRankPresenter(getContext());
        rankAdapter.setListener(new GroupBoardView.BoardListener() {
            @Override
            public void onLoadMoreRequested() {
                // true requests the next page of ranks, while false in onRefresh reloads from the
                // start.
                prestigePresenter.refresh(true);
            }

            @Override
            public void onRefresh() {
                prestigePresenter.refresh(false);
            }

            @Override
            public void onItemChildClick(GroupRankAdapter adapter, View view, int position) {
                int id = view.getId();
                // Only taps on the rank item view open a group, and other child views are ignored;
                // a null item, such as a stale position, ends the handler.
                if (id == R.id.kk_group_board_rank_view) {
                    GroupRankBean.GroupRank item = adapter.getItem(position);
                    if (item == null) return;
                    Intent intent = new Intent(getContext(), GroupHomePageActivity.class);
                    intent.putExtra("id", item.id);
                    startActivity(intent);
                }
            }
        });
        prestigePresenter.setView(new GroupRankPresenter.GroupRankView() {
            @Override
            public void onPrestigeLoaded(GroupPrestigeBean prestigeBean) {
                rankAdapter.showBoard(prestigeBean);
            }

            @Override
            public void onPrestigeError(long errorCode, String error) {
            }

            @Override
            public void onRankLoaded(boolean append, GroupRankBean rankBean) {
                // The top-rank header is added only when the response carries a previousFirst
                // entry; otherwise only the list is updated.
                if (rankBean.previousFirst != null) {
                    rankAdapter.addHeader(bannerAdapter.getRootView());
                    bannerAdapter.showTopRank(rankBean.previousFirst);
                }
                rankAdapter.showRanks(append, rankBean.groupRank);
            }

            @Override
            public void onRankError(boolean append, long errorCode, String error) {
                rankAdapter.onLoadFailed(append, errorCode, error);
            }

            @Override
            public void onBannersLoaded(RankBannersBean bannerBean) {
                List<RankBannersBean.BannerList> bannerList = bannerBean.bannerList;
                // A missing or empty banner list leaves the header untouched.
                if (bannerList == null || bannerList.isEmpty()) return;
                rankAdapter.addHeader(bannerAdapter.getRootView());
                bannerAdapter.showBanners(bannerBean.bannerList);
            }

            @Override
            public void onBannersError(long errorCode, String error) {

            }
        });

        bannerAdapter.setUrlListener(new RankHeaderView.UrlCallback() {
            @Override
            public void onUrlClick(String url) {
                // Empty URLs from the header are ignored rather than opened.
                if (TextUtils.isEmpty(url)) return;
                RoomTextUtil.openUrl(getContext(), null, url);
            }
        });
    }

    @Override
    protected void onVisible() {
        // All three flags must hold: the activity exists (dataLoaded), the page is shown to the
        // user, and lazy loading has not been used up yet.
        if (dataLoaded && userVisible && lazyLoadEnabled) {
            loadBoardData();
        }
    }

    /**
     * Loads the first rank page and the banners, and does nothing before initViews has created the
     * presenter.
     */
    public void loadBoardData() {
        NullSafe.ifPresent(prestigePresenter, p -> {
            // Clearing the flag first makes later onVisible calls skip reloading while it stays
            // false.
            lazyLoadEnabled = false;
            prestigePresenter.refresh(false);
            prestigePresenter.loadBanners();
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // dataLoaded is set only once the activity exists, so the onVisible call below re-checks a
        // visibility change that arrived earlier.
        dataLoaded = true;
        onVisible();
    }
}
