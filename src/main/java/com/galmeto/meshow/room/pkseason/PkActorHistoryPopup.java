/*
 * A full-screen popup that pages through one actor's PK season history. The caller sets the actor
 * with setUserId and opens it with show, which asks the listener to refresh. Reaching the list's
 * end asks the listener to loadMore for the same user. The caller reports back through
 * onActorHistoryGot or onError, echoing the userId and whether the reply was a later page. Replies
 * for any other user are ignored, and the nested adapter binds one season row per item.
 */
package com.galmeto.meshow.room.pkseason;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.pop.KKPopupWindow;
import com.galmeto.kkcommon.struct.PKSeasonActorHistoryInfo;
import com.galmeto.kkcommon.struct.PKSeasonActorHistoryItemBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.room.R;

public class PkActorHistoryPopup extends KKPopupWindow {
    private static final String TAG = PkActorHistoryPopup.class.getSimpleName();
    /**
     * Stays 0 until setUserId is called. Every request sends this value, and any reply whose
     * userId differs is dropped, so it must be set before show.
     */
    private long userId;
    private Context context;
    private ActorHistoryListener listener;
    private View contentView;
    private RecyclerView recyclerView;
    private ActorHistoryAdapter adapter;
    private AnimProgressBar progressBar;

    public PkActorHistoryPopup(Context context, ActorHistoryListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_pk_season_actor_history_pop, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.context = context;
        // The content view is read back from the window after super has inflated it; initViews
        // finds every child through it, so this must come before initViews.
        contentView = getContentView();
        this.listener = listener;
        setAnimationStyle(R.style.AnimationRightFade);
        initViews();

    }

    private void initViews() {

        contentView.findViewById(R.id.pk_season_actor_history_left_bt)
                .setOnClickListener(v -> dismiss());
        recyclerView = contentView.findViewById(R.id.pk_season_actor_history_rcv);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ActorHistoryAdapter(R.layout.kk_pk_season_actor_history_item);
        progressBar = new AnimProgressBar(context);
        // This first retry handler only refreshes; onError later swaps in one that also shows the
        // loading state before refreshing.
        progressBar.setRetryClickListener(v -> refreshData());
        adapter.setLoadMoreView(new LoadMoreView2());
        // Paging stays off until a first non-empty page arrives, so an empty or failed first load
        // never triggers loadMore.
        adapter.setEnableLoadMore(false);
        // While the adapter holds no rows, this progress bar is shown in their place; it doubles
        // as the loading, no-data and retry view.
        adapter.setEmptyView(progressBar);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this::loadMore, recyclerView);
    }

    private void loadMore() {
        Logger.logDebug(TAG, "loadMore");
        // NullSafe skips the request once clearListener has set the listener to null.
        NullSafe.ifPresent(listener, l -> l.loadMore(userId));
    }

    private void refreshData() {
        Logger.logDebug(TAG, "refreshData");
        NullSafe.ifPresent(listener, l -> l.refresh(userId));
    }

    /**
     * After this call, scrolling, retry taps and show send no requests, but replies passed in are
     * still applied.
     */
    public void clearListener() {
        listener = null;
    }

    /**
     * Here isMore tells a later page from the first page. Example: with userId 7 set, a reply
     * tagged 42 returns at the user check and changes nothing.
     */
    public void onActorHistoryGot(PKSeasonActorHistoryInfo data, long userId, boolean isMore) {
        Logger.logDebug(TAG, "onActorHistoryDataGot data = " + data
                + " isMore = " + isMore + " userId = " + userId);
        if (adapter == null) {
            return;
        }
        if (userId != this.userId) {
            return;
        }
        // A null reply only ends paging; the current rows and empty view stay as they are.
        if (data == null) {
            adapter.loadMoreEnd();
            return;
        }
        // An empty page ends paging. On a first page the list is also cleared, so the empty view
        // swaps from the loading state to the no-data text.
        if (data.count == 0 || data.list == null || data.list.size() == 0) {
            adapter.loadMoreEnd();
            if (!isMore) {
                adapter.setNewData(null);
                progressBar.setNoneDataView(ResourceUtil.getString(R.string.kk_no_data_big));
            }
        } else {
            // Example: a first page of 10 replaces the rows and turns paging on; a later page of
            // 10 is appended for 20 rows and the footer is reset for the next load.
            if (isMore) {
                adapter.addData(data.list);
                adapter.loadMoreComplete();
            } else {
                adapter.setEnableLoadMore(true);
                adapter.setNewData(data.list);
            }
        }

    }

    /**
     * The msg text is only logged; the shown message comes from ErrorCodes for the code. A failed
     * later page marks the load-more footer failed and keeps the rows. A failed first page clears
     * the rows so the retry view shows.
     */
    public void onError(long code, String msg, long userId, boolean isMore) {
        Logger.logDebug(TAG, "onError code = " + code + " userId = " + userId + " msg = " + msg);
        if (userId != this.userId) {
            return;
        }
        if (isMore) {
            adapter.loadMoreFail();
        } else {
            adapter.setNewData(null);
            progressBar.setRetryView(ErrorCodes.getErrorMessage(code));
            progressBar.setRetryClickListener(v -> {
                progressBar.showLoading();
                refreshData();
            });
        }
    }

    /**
     * The new id applies to the next request and to every reply check after it.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * The refresh is requested before the window is shown. The anchor only supplies the window to
     * attach to; the popup is sized MATCH_PARENT and shown at the bottom with no offset.
     */
    public void show(View anchor) {
        refreshData();
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        update();
    }

    /**
     * Both calls carry the userId so the caller can echo it back with the reply.
     */
    public interface ActorHistoryListener {
        void loadMore(long userId);

        void refresh(long userId);
    }

    static class ActorHistoryAdapter extends BaseQuickAdapter<PKSeasonActorHistoryItemBean, BaseViewHolder> {

        public ActorHistoryAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, PKSeasonActorHistoryItemBean item) {
                // Row colour, icon visibility and rank label all follow isOngoing == 1. For an
                // ongoing season the name is dark, the ongoing icon is visible and the label reads
                // current rank. Any other value gives grey text, a hidden icon and the final rank
                // label.
                AvatarImageLoader.loadAvatar(mContext, item.gender, AppUtil.dpToPx(34.0F),
                        item.portrait, helper.getView(R.id.season_actor_head_cimg));
                // An empty name is shown as "", the nickname passes through truncateText with 5,
                // and an empty rankEn falls back to the kk_none_small string. The win rate is
                // printed with a percent sign, so 62 shows as "62%".
                String season = TextUtils.isEmpty(item.seasonName) ? "" : item.seasonName;
                helper.setText(R.id.season_name_tv, season)
                        .setTextColor(R.id.season_name_tv,
                                AppUtil.getColor(item.isOngoing == 1 ?
                                        R.color.kk_333333 : R.color.kk_a8aab3))
                        .setGone(R.id.season_going_icon_img, item.isOngoing == 1)
                        .setText(R.id.season_time_range_tv,
                                AppUtil.getFormattedString(
                                        R.string.kk_pk_season_range,
                                        AppUtil.formatYearMonthDay(item.startTime),
                                        AppUtil.formatYearMonthDay(item.endTime)
                                ))
                        .setText(R.id.season_actor_nick_name_tv,
                                !TextUtils.isEmpty(item.nickname) ?
                                        AppUtil.truncateText(item.nickname, 5) : "")
                        .setText(R.id.season_actor_rank_tv,
                                TextUtils.isEmpty(item.rankEn) ?
                                        AppUtil.getResStringApp(R.string.kk_none_small) : item.rankEn)
                        .setText(R.id.season_actor_rank_label_tv,
                                AppUtil.getResStringApp(item.isOngoing == 1 ?
                                        R.string.kk_pk_season_current_rank : R.string.kk_pk_season_final_rank))
                        .setText(R.id.season_actor_winning_streak_tv,
                                String.valueOf(item.maxWinningStreak))
                        .setText(R.id.season_total_matches_tv, String.valueOf(item.ladderMatchTime))
                        .setText(R.id.season_win_count_tv, String.valueOf(item.winningTime))
                        .setText(R.id.season_win_rate_tv, String.valueOf(item.winningRate) + "%");

        }
    }

}
