/*
 * Shows one page's PK season ranking in a RecyclerView backed by RankAdapter, with an
 * AnimProgressBar as the empty view for its loading, retry and no-data states. Scrolling to the
 * end and tapping retry call back through RankListener, and the owner answers with showData or
 * showError. Their isMore flag separates appending a later page from replacing the first page.
 * Load-more stays off until a non-empty first page arrives. Tapping a row opens the live room for
 * a live entry and the user profile otherwise, unless navigation is blocked app-wide.
 */
package com.galmeto.meshow.room.pkseason;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.struct.PKSeasonRankInfo;
import com.galmeto.kkcommon.struct.PKSeasonRankItemInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.goldtask.TaskViewHolder;
import com.galmeto.meshow.room.R;

public class PkSeasonRankView extends TaskViewHolder {

    private static final String TAG = "v2";

    private RecyclerView recyclerView;

    private PkSeasonRankPage.RankType rankType = PkSeasonRankPage.RankType.TYPY_TALENTS;

    private RankAdapter adapter;

    /**
     * Passed on to the adapter, whose setSeasonId keeps nothing.
     */
    private long seasonId = -1;
    private RankListener listener;

    private AnimProgressBar progressBar;

    public PkSeasonRankView(Context context, View rootView, PkSeasonRankPage.RankType rankType, RankListener listener) {
        super(context, rootView);
        this.listener = listener;
        this.rankType = rankType;
        initViews();
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.pk_season_rank_rcv);
        // Load-more starts disabled so an empty list cannot fire onLoadMore before the first page;
        // showData turns it on.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RankAdapter(rankType, R.layout.kk_pk_season_rank_item);
        progressBar = new AnimProgressBar(context);
        // Retry on the empty view asks the owner for page 1; showError later replaces this handler
        // with one that also shows loading.
        progressBar.setRetryClickListener(v -> refreshData());
        adapter.setLoadMoreView(new LoadMoreView2());
        adapter.setEnableLoadMore(false);
        adapter.setEmptyView(progressBar);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this::loadMore, recyclerView);
        // A null item at the tapped position is ignored.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            PKSeasonRankItemInfo rankInfo = (PKSeasonRankItemInfo) adapter.getItem(position);
            if (rankInfo == null) {
                return;
            }
            openRoom(rankInfo.userId, rankInfo.roomSource, rankInfo.liveType, rankInfo.screenType);
        });
        if (seasonId >= 0) {
            adapter.setSeasonId(seasonId);
        }
    }

    private void openRoom(long userId, int roomSource, int liveType, int screenType) {
        // While navigation is blocked the tap is dropped without feedback.
        if (KKCommonApplication.getInstance().isNavigationBlocked()) {
            return;
        }

        // A non-zero liveType counts as live, and the user id is passed as both ids when entering
        // the room; zero opens the profile instead.
        if (liveType != 0) {
            AppUtil.enterRoom(context, userId, userId, roomSource, screenType);
        } else {
            AppUtil.openUserProfile(context, userId);
        }
    }

    private void loadMore() {
        Logger.d(TAG, "loadMore");
        NullSafe.ifPresent(listener, RankListener::onLoadMore);
    }

    private void refreshData() {
        Logger.d(TAG, "refreshData");
        NullSafe.ifPresent(listener, RankListener::onRefresh);
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    /**
     * A failed later page marks the load-more footer as failed and keeps the rows. A failed first
     * page shows the message for the code in the progress bar, and its retry shows loading before
     * asking for page 1.
     */
    public void showError(long code, String msg, boolean isMore) {
        Logger.d(TAG, "onError code = " + code + " msg = " + msg);
        if (isMore) {
            adapter.loadMoreFail();
        } else {
            progressBar.setRetryView(ErrorCodes.getMessage(code));
            progressBar.setRetryClickListener(v -> {
                progressBar.showLoading();
                refreshData();
            });
        }
    }

    /**
     * Null data ends load-more. A zero count or an empty or null list also ends it, and on the
     * first page shows the no-data view; for example, a first page with count 0 leaves the empty
     * list with "no data". Otherwise a later page is appended and its footer completed, and the
     * first page turns load-more on and replaces the list.
     */
    public void showData(PKSeasonRankInfo pkSeasonRankInfo, boolean isMore) {
        Logger.d(TAG, "onGetData pkSeasonRankInfo = " + pkSeasonRankInfo + " isMore = " + isMore);
        if (adapter == null) {
            return;
        }

        if (pkSeasonRankInfo == null) {
            adapter.loadMoreEnd();
            return;
        }
        if (pkSeasonRankInfo.count == 0
                || pkSeasonRankInfo.list == null || pkSeasonRankInfo.list.size() == 0) {
            adapter.loadMoreEnd();
            if (!isMore) {
                progressBar.setNoneDataView(ResourceUtil.getString(R.string.kk_no_data_big));
            }
            return;
        }
        // Set before the data reaches the adapter, so rows bound from this update use this
        // response's prefix.
        pathPrefix = pkSeasonRankInfo.pathPrefix;
        if (isMore) {
            adapter.addData(pkSeasonRankInfo.list);
            adapter.loadMoreComplete();
        } else {
            adapter.setEnableLoadMore(true);
            adapter.setNewData(pkSeasonRankInfo.list);
        }
    }

    public void setSeasonId(long seasonId) {
        this.seasonId = seasonId;
        if (adapter != null) {
            adapter.setSeasonId(seasonId);
        }
    }

    /**
     * Binds one ranking entry; the rank type picks whether the points column shows integral
     * (talents) or consume (users).
     */
    static class RankAdapter extends BaseQuickAdapter<PKSeasonRankItemInfo, BaseViewHolder> {

        private PkSeasonRankPage.RankType rankType;
        private Drawable beanIcon;

        public RankAdapter(PkSeasonRankPage.RankType rankType, int layoutResId) {
            super(layoutResId);
            this.rankType = rankType;
            this.beanIcon = ResourceUtil.getDrawable(R.drawable.kk_beans_icon_56);
            beanIcon.setBounds(0, 0, beanIcon.getMinimumWidth(), beanIcon.getMinimumHeight());
        }

        @Override
        protected void convert(BaseViewHolder helper, PKSeasonRankItemInfo item) {
            // Ranks 1 to 3 show a medal image and hide the number text; every other value,
            // including 0, shows the number.
            switch (item.rank) {
                case 1:
                    helper.setImageResource(R.id.rank_num_img, R.drawable.kk_pk_season_rank_num_1)
                            .setVisible(R.id.rank_num_img, true)
                            .setVisible(R.id.rank_num_tv, false);
                    break;
                case 2:
                    helper.setImageResource(R.id.rank_num_img, R.drawable.kk_pk_season_rank_num_2)
                            .setVisible(R.id.rank_num_img, true)
                            .setVisible(R.id.rank_num_tv, false);
                    break;
                case 3:
                    helper.setImageResource(R.id.rank_num_img, R.drawable.kk_pk_season_rank_num_3)
                            .setVisible(R.id.rank_num_img, true)
                            .setVisible(R.id.rank_num_tv, false);
                    break;
                default:
                    helper.setText(R.id.rank_num_tv, String.valueOf(item.rank))
                            .setVisible(R.id.rank_num_img, false)
                            .setVisible(R.id.rank_num_tv, true);
            }
            // The avatar path is the static pathPrefix from the latest showData plus the item's
            // portrait, loaded at 54 dp.
            AvatarImageLoader.loadResizedAvatar(mContext, item.gender, AppUtil.dpToPx(54.0F),
                    pathPrefix + item.portrait, (ImageView) helper.getView(R.id.rank_head_cimg));
            // The nickname is cut by truncateText with a limit of 5. A giveReward of exactly 1
            // uses the rewards label and the second colour; any other value uses the
            // estimated-rewards label and the first colour.
            helper.setText(R.id.rank_nick_name_tv, AppUtil.truncateText(item.nickname, 5))
                    .setText(R.id.rank_points_label, AppUtil.getResStringApp(rankType
                            == PkSeasonRankPage.RankType.TYPY_TALENTS ? R.string.kk_pk_season_points : R.string.kk_pk_season_spent))
                    .setText(R.id.rank_points_value_tv, rankType
                            == PkSeasonRankPage.RankType.TYPY_TALENTS ? String.valueOf(item.integral) : String.valueOf(item.consume))
                    .setText(R.id.rank_coints_label_tv, AppUtil.getResStringApp(item.giveReward != 1 ?
                            R.string.kk_pk_season_est_rewards : R.string.kk_pk_season_rewards))
                    .setText(R.id.rank_coints_value_tv, AppUtil.formatCountK(item.goldPool))
                    .setTextColor(R.id.rank_coints_value_tv, AppUtil.getColor(item.giveReward != 1
                            ? R.color.kk_333333 : R.color.kk_df2a8b))
                    .setImageDrawable(R.id.rank_coints_icon_img, beanIcon);
            // Only the user list hides the gold pool when it is zero or less; talent rows leave
            // its visibility as it is.
            if (rankType == PkSeasonRankPage.RankType.TYPY_USERS) {
                helper.setVisible(R.id.rank_coints_value_ll, item.goldPool > 0);
            }
            // The live icon's drawable is cast to AnimationDrawable and started for live rows and
            // stopped otherwise, so a recycled row does not keep running the animation.
            if (item.liveType != 0) {
                helper.getView(R.id.rank_live_icon_ll).setVisibility(View.VISIBLE);
                AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) helper.getView(R.id.kk_live_icon_img)).getDrawable();
                animationDrawable.start();
            } else {
                helper.getView(R.id.rank_live_icon_ll).setVisibility(View.GONE);
                AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) helper.getView(R.id.kk_live_icon_img)).getDrawable();
                animationDrawable.stop();
            }
        }

        /**
         * Accepts the id and keeps nothing, so the season never affects how rows are bound.
         */
        public void setSeasonId(long seasonId) {
            // DO NOTHING
        }
    }

    public interface RankListener {

        void onLoadMore();

        void onRefresh();

    }

    /**
     * Static, so it is shared by every PkSeasonRankView and RankAdapter in the process, and the
     * most recent non-empty showData sets it for all of them.
     */
    private static String pathPrefix;

}
