package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;
import com.galmeto.meshow.goldtask.TaskViewHolder;
import com.galmeto.meshow.room.R;

/**
 * Presenter for the PK rank record page: it binds the rank header views (avatar, name, score,
 * danImage views, progress bar, counts) and an IRecyclerView of records, with pull-to-refresh and
 * load-more, filled by a PKRankContributionAdapter. User actions leave only through the
 * RecordListener set by the page: a pull calls onRefresh, reaching the list end calls onLoadMore,
 * and a contribution tap calls onItemSelected with its id. onShow resets the header, empties the
 * list and re-enables load-more, while disableLoadMore stops further paging.
 */
public class PKRankRecordHolder extends TaskViewHolder {

    private CircleImageView headImage;

    private TextView nameText;

    private TextView rankText;

    private TextView integralText;

    private ImageView danImage;

    private ImageView currentDanImage;

    private TextView maxDanText;

    private LinearLayout progressLine;

    private ImageView progressImage;

    private ImageView nextDanImage;

    private TextView currentIntegralText;

    private TextView timesText;

    private TextView winningText;

    private TextView emptyText;

    private IRecyclerView recordList;

    private PKRankContributionAdapter adapter;

    private static final int dpConvert = AppUtil.dpToPx(150);

    private Context context;

    public PKRankRecordHolder(Context context, View view) {
        super(context, view);
        this.context = context;

        initViews();
    }

    /**
     * Restores blank texts, a score of 0, default icons and a hidden max label, and collapses the
     * progress bar by setting its width to 0. The cast requires progressImage to sit inside a
     * LinearLayout.
     */
    private void resetViews() {
        rankText.setText("");
        headImage.setImageDrawable(null);
        nameText.setText("");
        integralText.setText(context.getString(R.string.kk_pk_rnak_fen,"0"));
        danImage.setBackgroundResource(AppUtil.getPkRankIcon(1,2));
        currentDanImage.setBackgroundResource(AppUtil.getPkRankIcon(1,1));
        maxDanText.setVisibility(View.GONE);
        progressLine.setVisibility(View.VISIBLE);
        nextDanImage.setVisibility(View.VISIBLE);
        nextDanImage.setBackgroundResource(AppUtil.getPkRankIcon(1,1));
        currentIntegralText.setText("");
        timesText.setText("");
        winningText.setText("");
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressImage.getLayoutParams();
        layoutParams.width = 0;
        progressImage.setLayoutParams(layoutParams);
    }

    //刷新请求状态
    enum RefreshState {
        none,             //已结束刷新
        refreshing,            //刷新中
    }

    /**
     * Tracks whether a pull-to-refresh is still pending; the five-second timeout acts only while
     * this is refreshing, so setting it to none before then suppresses the timeout toast.
     */
    RefreshState refreshState = RefreshState.none;

    private void initViews() {
        rankText = (TextView) findView(R.id.rank_tv);
        headImage = (CircleImageView) findView(R.id.rank_head_iv);
        headImage.setDrawBackground(false);
        nameText = (TextView) findView(R.id.rank_name_tv);
        integralText = (TextView) findView(R.id.rank_integral_tv);
        danImage = (ImageView) findView(R.id.game_dan_img);
        currentDanImage = (ImageView) findView(R.id.game_dan_current_iv);
        maxDanText = (TextView) findView(R.id.max_dan_tv);
        progressLine = (LinearLayout) findView(R.id.progress_line_ll);
        progressImage = (ImageView) findView(R.id.progress_line_iv);
        nextDanImage = (ImageView) findView(R.id.game_dan_next_tv);
        currentIntegralText = (TextView) findView(R.id.rank_current_integral_tv);
        timesText = (TextView) findView(R.id.rank_times_tv);
        winningText = (TextView) findView(R.id.rank_winning_tv);
        emptyText = (TextView) findView(R.id.empty_tv);

        recordList = (IRecyclerView) findView(R.id.pk_rank_record_rv);
        recordList.setItemAnimator(new DefaultItemAnimator());
        recordList.setLayoutManager(new LinearLayoutManager(context));

        recordList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-enables paging first, because a refresh restarts the list and an earlier page
                // limit may have swapped the footer out.
                enableLoadMore();
                if (listener != null) {
                    listener.onRefresh();
                }
                // Arms a timeout: a main-looper Handler checks again 5000 ms later and, if
                // refreshState is still refreshing, stops the spinner and shows a no-network
                // toast. Each pull posts its own check, so pulls 2 s apart give checks at 5 s and
                // 7 s, and the first one that finds refreshing resets it.
                refreshState = RefreshState.refreshing;
                Handler handler = new Handler(context.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshState == RefreshState.refreshing) {
                            refreshState = RefreshState.none;
                            recordList.setRefreshing(false);
                            AppUtil.showToastByResId(context,R.string.kk_home_error_no_network);
                        }
                    }
                }, 5000);
            }
        });
        // Custom refresh header, full width and 80 dp tall.
        RelativeLayout refreshView = new KKRefreshHeaderView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(80));
        refreshView.setLayoutParams(params);
        recordList.setRefreshHeaderView(refreshView);
        recordList.setRefreshEnabled(true);

        recordList.setLoadMoreEnabled(true);
        recordList.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);

        recordList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (listener != null) {
                    listener.onLoadMore();
                }
            }

        });

        adapter = new PKRankContributionAdapter(context);
        // Contribution taps drop the clicked view and pass only the id up to the listener.
        adapter.setContributionClickListener((contributionId, contentView) -> {
            if (listener != null) {
                listener.onItemSelected(contributionId);
            }
        });
        recordList.setIAdapter(adapter);

        recordList.setVisibility(View.GONE);

    }


    @Override
    protected void onShow() {
        // Also called from PKRankRecordPage.onActivityDestroy, so the list and header are emptied
        // both when shown and when destroyed.
        super.onShow();
        if (recordList != null) {
            // Restores load-more in case disableLoadMore ran earlier.
            recordList.setLoadMoreEnabled(true);
            recordList.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
        }
        if (adapter != null) {
            adapter.clear();
        }
        resetViews();
    }

    public void disableLoadMore(){
        // Called when the loader reports its page limit; an empty View replaces the footer, so no
        // loading row stays at the bottom.
        recordList.setLoadMoreEnabled(false);
        recordList.setLoadMoreFooterView(new View(context));
    }

    public void enableLoadMore(){
        recordList.setLoadMoreEnabled(true);
        recordList.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
    }

    public interface RecordListener {
        void onItemSelected(long id);

        void onRefresh();

        void onLoadMore();
    }

    private RecordListener listener;

    /**
     * All three callbacks are skipped while this is null.
     */
    public void setListener(RecordListener listener) {
        this.listener = listener;
    }
}
