/*
 * Pager page that owns a PkSeasonRankModel and a PkSeasonRankView for one rank type and links
 * them. The view's RankListener triggers model loads, and the model's RankCallback sends results
 * back to the view. Both listeners are created lazily once and then reused. A seasonId below zero
 * means no id is sent; a non-negative id goes with every load and is copied to the view. Selecting
 * the tab goes through clear() to load().
 */
package com.galmeto.meshow.room.pkseason;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.kkcommon.struct.PKSeasonRankInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.goldtask.BasePage;
import com.galmeto.meshow.room.R;

public class PkSeasonRankPage extends BasePage<PkSeasonRankModel, PkSeasonRankView> {

    private static final String TAG = "u2";

    public enum RankType {
        TYPY_TALENTS,
        TYPY_USERS
    }

    private RankType rankType = RankType.TYPY_TALENTS;
    /**
     * -1 marks an unset season, and any negative value is handled the same way.
     */
    private long seasonId = -1;

    private PkSeasonRankModel.RankCallback modelCallback;

    private PkSeasonRankModel.RankCallback getModelCallback() {
        if (modelCallback == null) {
            modelCallback = new PkSeasonRankModel.RankCallback() {
                @Override
                public void onRankData(RankType rankType, PKSeasonRankInfo pkSeasonRankInfo, boolean isMore) {
                    Logger.d(TAG, "modelCallback onGetData rankType = " + rankType
                            + " pkSeasonRankInfo = " + pkSeasonRankInfo + " isMore = " + isMore);
                    // Results and errors go to presenter, the PkSeasonRankView built in
                    // createPresenter.
                    NullSafe.ifPresent(presenter, v -> {
                        v.showData(pkSeasonRankInfo, isMore);
                    });
                }

                @Override
                public void onRankError(long code, String msg, boolean isMore) {
                    Logger.d(TAG, "modelCallback onError code = " + code + " isMore = " + isMore);
                    NullSafe.ifPresent(presenter, v -> {
                        v.showError(code, msg, isMore);
                    });
                }
            };
        }
        return modelCallback;
    }


    private PkSeasonRankView.RankListener pageListener;

    private PkSeasonRankView.RankListener getPageListener() {
        if (pageListener == null) {
            pageListener = new PkSeasonRankView.RankListener() {
                @Override
                public void onLoadMore() {
                    NullSafe.ifPresent(model, t -> {
                        // Branches so that an unset season sends an empty id array rather than the
                        // -1 marker.
                        if (seasonId < 0) {
                            t.loadMore(rankType);
                        } else {
                            t.loadMore(rankType, seasonId);
                        }
                    });
                }

                @Override
                public void onRefresh() {
                    NullSafe.ifPresent(model, t -> {
                        if (seasonId < 0) {
                            t.refreshData(rankType);
                        } else {
                            t.refreshData(rankType, seasonId);
                        }
                    });
                }
            };
        }
        return pageListener;
    }

    public PkSeasonRankPage(Context context, RankType rankType) {
        super(context);
        this.rankType = rankType;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.kk_pk_season_rank_layout, null);
    }


    /**
     * Page's call when the tab is selected (the pagers call clear() on the page they select).
     */
    @Override
    public void clear() {
        // Clearing is redirected to a reload, so the page's data is refreshed rather than emptied.
        onPageSelected();
    }

    public void onPageSelected() {
        Logger.i(TAG, "PKSeasonTopRankPage---onPageSelected");
        load();
    }

    @Override
    public void onLoad() {
        Logger.d(TAG, "onRefresh  mSeasonId = " + seasonId);
        // Always a page-1 refresh; moving forward a page only happens through the view's load-more
        // listener.
        if (seasonId < 0) {
            model.refreshData(rankType);
        } else {
            model.refreshData(rankType, seasonId);
        }
    }

    @Override
    protected PkSeasonRankModel createModel() {
        // Reuses an existing model, so its page counter and callback survive repeated creation.
        if (model == null) {
            model = new PkSeasonRankModel(getModelCallback());
        }
        return model;
    }

    @Override
    protected PkSeasonRankView createPresenter(View root) {
        if (presenter == null) {
            presenter = new PkSeasonRankView(context, root, rankType, getPageListener());
            // Copies a season id that was set before the view existed.
            presenter.setSeasonId(seasonId);
        }
        return presenter;
    }

    /**
     * Only later requests use the new id; nothing is reloaded here.
     */
    public void setSeasonId(long seasonId) {
        this.seasonId = seasonId;
        if (presenter != null) {
            presenter.setSeasonId(seasonId);
        }
    }

}
