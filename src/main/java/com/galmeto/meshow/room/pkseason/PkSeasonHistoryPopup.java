/*
 * A full-screen popup that pages through past PK seasons. Each card shows a poster, a date range,
 * a gold pool and up to three top-ranked avatars with their counts. show asks the listener to
 * refresh, and scrolling to the end asks it to loadMore. The caller hands results back through
 * onSeasonHistoryGot or onError, with isMore marking later pages. Unlike the actor popup, no id is
 * checked on replies. Tapping a card's arrow passes that season's id to the listener's openSeason.
 */
package com.galmeto.meshow.room.pkseason;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.GlideApp;
import com.galmeto.kkcommon.ImageRequests;
import com.galmeto.kkcommon.pop.KKPopupWindow;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.struct.PKSeasonHistoryInfo;
import com.galmeto.kkcommon.struct.PKSeasonHistoryItemBean;
import com.galmeto.kkcommon.struct.PKSeasonHistoryRankBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.room.R;

import java.util.List;

public class PkSeasonHistoryPopup extends KKPopupWindow {
    private static final String TAG = PkSeasonHistoryPopup.class.getSimpleName();
    private Context context;
    private SeasonHistoryListener listener;
    private View contentView;
    private RecyclerView recyclerView;
    private SeasonHistoryAdapter adapter;
    private AnimProgressBar progressBar;

    public PkSeasonHistoryPopup(Context context, SeasonHistoryListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_pk_season_history_pop, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.context = context;
        contentView = getContentView();
        setAnimationStyle(R.style.AnimationRightFade);
        this.listener = listener;
        initViews();
    }

    private void initViews() {

        contentView.findViewById(R.id.pk_season_history_left_bt).setOnClickListener(v -> dismiss());
        recyclerView = contentView.findViewById(R.id.pk_season_history_rcv);
        // Adds a 22dp gap below every item, the last one included. onDraw only calls the base
        // method, so nothing is drawn in the gap.
        RecyclerView.ItemDecoration dividerItemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.bottom = AppUtil.dpToPx(22.0F);
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

        };
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SeasonHistoryAdapter(R.layout.kk_pk_season_history_item);
        progressBar = new AnimProgressBar(context);
        progressBar.setRetryClickListener(v -> refreshData());
        adapter.setLoadMoreView(new LoadMoreView2());
        // Paging stays off until a first non-empty page arrives, so an empty first load never
        // triggers loadMore.
        adapter.setEnableLoadMore(false);
        // While the adapter holds no rows, this progress bar is shown in their place as the
        // loading, no-data and retry view.
        adapter.setEmptyView(progressBar);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this::loadMore, recyclerView);
        // The arrow is the only child view registered for clicks in convert, so the id check
        // matches only it. The lambda's adapter parameter hides the field, and its item must be
        // cast back to the bean to read seasonId.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.season_history_right_arrow) {
                long seasonId = ((PKSeasonHistoryItemBean) adapter.getItem(position)).seasonId;
                NullSafe.ifPresent(listener, l -> l.openSeason(seasonId));
            }
        });
    }

    private void loadMore() {
        Logger.logDebug(TAG, "loadMore");
        // NullSafe skips the request once clearListener has cleared the listener.
        NullSafe.ifPresent(listener, l -> l.loadMore());
    }

    private void refreshData() {
        Logger.logDebug(TAG, "refreshData");
        NullSafe.ifPresent(listener, l -> l.refresh());
    }

    /**
     * After this call, scrolling, retry taps, arrow taps and show send nothing to the caller.
     */
    public void clearListener() {
        listener = null;
    }

    /**
     * The msg text is only logged; the shown message comes from ErrorCodes for the code. A failed
     * later page marks the footer failed. A failed first page sets the retry view, whose new
     * handler shows loading before refreshing; the rows are left as they are.
     */
    public void onError(long code, String msg, boolean isMore) {
        Logger.logDebug(TAG, "onError code = " + code + " msg = " + msg);
        if (isMore) {
            adapter.loadMoreFail();
        } else {
            progressBar.setRetryView(ErrorCodes.getErrorMessage(code));
            progressBar.setRetryClickListener(v -> {
                progressBar.showLoading();
                refreshData();
            });
        }
    }

    /**
     * Example: a first page of 8 replaces the rows and turns paging on; a later page of 8 is
     * appended for 16 rows and the footer is reset.
     */
    public void onSeasonHistoryGot(PKSeasonHistoryInfo data, boolean isMore) {
        Logger.logDebug(TAG, "onSeasonHistoryDataGot data = " + data
                + " isMore = " + isMore);
        if (adapter == null) {
            return;
        }
        if (data == null) {
            adapter.loadMoreEnd();
            return;
        }
        // An empty page ends paging. On a first page the empty view switches to the no-data text,
        // which is only visible while the adapter has no rows.
        if (data.count == 0 || data.list == null || data.list.size() == 0) {
            adapter.loadMoreEnd();
            if (!isMore) {
                progressBar.setNoneDataView(ResourceUtil.getString(R.string.kk_no_data));
            }
        } else {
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
     * The refresh is requested before the window is shown; the anchor only supplies the window to
     * attach to.
     */
    public void show(View anchor) {
        refreshData();
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        update();
    }

    public interface SeasonHistoryListener {

        void loadMore();

        void refresh();

        void openSeason(long seasonId);
    }

    static class SeasonHistoryAdapter extends BaseQuickAdapter<PKSeasonHistoryItemBean, BaseViewHolder> {

        /**
         * Loaded once per adapter and shared by every card's gold pool and rank count icons.
         */
        private Drawable goldIcon;

        public SeasonHistoryAdapter(int layoutResId) {
            super(layoutResId);
            goldIcon = ResourceUtil.getDrawable(R.drawable.kk_beans_icon_56);
        }

        @Override
        protected void convert(BaseViewHolder helper, PKSeasonHistoryItemBean item) {

            // One request manager is used both to load the poster and to cancel earlier avatar
            // loads in the rank slots.
            ImageRequests requests = GlideApp.with(mContext);
            // A null poster becomes an empty string, so the request always gets a string model.
            String poster = item.poster == null ? "" : item.poster;
            // The poster is sized to 355 by 170dp with 10dp rounded corners, and the card
            // background is shown as the placeholder.
            requests.load(poster)
                    .placeholder(R.drawable.kk_pk_season_introduce_card_bg)
                    .override(AppUtil.dpToPx(355.0F), AppUtil.dpToPx(170.0F))
                    .transform(new jp.wasabeef.glide.transformations.RoundedCornersTransformation(AppUtil.dpToPx(10.0F), 0))
                    .into((ImageView) helper.getView(R.id.season_icon_img));

            // The arrow is registered here as a child-click view, which is what delivers its taps
            // to the listener set in initViews.
            helper.setText(R.id.season_time_range_tv,
                    AppUtil.getFormattedString(
                            R.string.kk_pk_season_range,
                            AppUtil.formatYearMonthDay(item.startTime),
                            AppUtil.formatYearMonthDay(item.endTime)
                    ))
                    .setText(R.id.season_gold_pool_tv, AppUtil.formatCountK(item.goldPool))
                    .setImageDrawable(R.id.season_gold_pool_icon, goldIcon)
                    .addOnClickListener(R.id.season_history_right_arrow);

            // Rank slots 1 to 3 take list indices 0 to 2, so a two-entry list fills slots 1 and 2
            // and a null list fills none; slots not filled are left blank. Every rank avatar is
            // loaded with gender 1 at 34dp.
            List<PKSeasonHistoryRankBean> rankList = item.list;
            // Rows are recycled, so all three slots are blanked before filling. Otherwise a card
            // with fewer than three ranks would keep the avatars and counts of the card bound
            // there before.
            clearRankSlot(helper, requests, R.id.season_rank_1_head_cimg, R.id.season_rank_1_coints_tv, R.id.season_rank_1_coints_icon);
            clearRankSlot(helper, requests, R.id.season_rank_2_head_cimg, R.id.season_rank_2_coints_tv, R.id.season_rank_2_coints_icon);
            clearRankSlot(helper, requests, R.id.season_rank_3_head_cimg, R.id.season_rank_3_coints_tv, R.id.season_rank_3_coints_icon);
            if (rankList != null) {
                // Each filled slot shows the entry's portrait and its goldPool formatted by
                // formatCountK, next to the shared gold icon.
                if (rankList.size() >= 1) {
                    PKSeasonHistoryRankBean bean = rankList.get(0);
                    AvatarImageLoader.loadAvatar(mContext, 1, AppUtil.dpToPx(34.0F),
                            bean.portrait, helper.getView(R.id.season_rank_1_head_cimg));
                    helper.setText(R.id.season_rank_1_coints_tv, AppUtil.formatCountK(bean.goldPool))
                            .setImageDrawable(R.id.season_rank_1_coints_icon, goldIcon);
                }
                if (item.list.size() >= 2) {
                    PKSeasonHistoryRankBean bean = item.list.get(1);
                    AvatarImageLoader.loadAvatar(mContext, 1, AppUtil.dpToPx(34.0F),
                            bean.portrait, helper.getView(R.id.season_rank_2_head_cimg));
                    helper.setText(R.id.season_rank_2_coints_tv, AppUtil.formatCountK(bean.goldPool))
                            .setImageDrawable(R.id.season_rank_2_coints_icon, goldIcon);
                }
                if (item.list.size() >= 3) {
                    PKSeasonHistoryRankBean bean = item.list.get(2);
                    AvatarImageLoader.loadAvatar(mContext, 1, AppUtil.dpToPx(34.0F),
                            bean.portrait, helper.getView(R.id.season_rank_3_head_cimg));
                    helper.setText(R.id.season_rank_3_coints_tv, AppUtil.formatCountK(bean.goldPool))
                            .setImageDrawable(R.id.season_rank_3_coints_icon, goldIcon);
                }
            }

        }

        /**
         * Cancels any pending image load into the avatar view and removes its image, then empties
         * the count text and removes the icon.
         */
        private void clearRankSlot(BaseViewHolder helper, ImageRequests requests, int headId, int coinsId, int iconId) {
            View head = helper.getView(headId);
            requests.clear(head);
            helper.setImageDrawable(headId, null)
                    .setText(coinsId, "")
                    .setImageDrawable(iconId, null);
        }
    }

}
