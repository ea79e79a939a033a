/*
 * A rank page that loads the anchor PK rank from GetPkRankReq in pages of 10. It shows the rows in
 * an IRecyclerView through PKRankAdapter, plus an own-rank row bound by bindMyRank. Loading starts
 * from refresh(), a pull or the retry button. Each of these goes through refreshData, which resets
 * paging and asks for page 1. loadMore then asks for later pages until page 5 or a short page. A
 * pull also sets state to refreshing and arms a 5000 ms timeout, and every response sets state
 * back to none. Taps on rows and contributions reach the listener from BasePKRankView.
 */
package com.galmeto.kkcommon.room.pkrank;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetPkRankReq;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;

/**
 * PK rank list page
 */
public class PKRankListView extends BasePKRankView {

    private AnimProgressBar loadingBar;

    private IRecyclerView recyclerView;
    private PKRankAdapter adapter;

    private RelativeLayout myRankLayout;
    private TextView myRankingView; // ranking text
    private CircleImageView myPortraitView;
    private TextView myNameView;
    private TextView myIntegralView;
    private ImageView myDanImage;

    private TextView emptyView;

    private UserRankMatchInfo myRankInfo;
    /**
     * Bound to the main looper, so the timeout check runs on the UI thread with the views.
     */
    private final Handler refreshTimeoutHandler = new Handler(Looper.getMainLooper());

    public PKRankListView(Context context) {
        super(context);
        // Runs after the super constructor has made contentView, so findChildView can find the
        // children here.
        initViews();
    }

    private void checkLogin() {
        if (!CommonSetting.getInstance().isLoggedIn()) {
            return;
        }
    }

    private void initViews() {
        emptyView = (TextView) findChildView(R.id.pk_rank_empty_tv);
        emptyView.setVisibility(View.GONE);
        emptyView.setEnabled(true);
        emptyView.setOnClickListener(v -> {
        });

        loadingBar = (AnimProgressBar) findChildView(R.id.loading_progress);
        // Retry hides the empty text, shows the spinner and loads page 1 again.
        loadingBar.setRetryClickListener(v -> {
            emptyView.setVisibility(View.GONE);
            loadingBar.showLoading();
            refreshData();
        });
        recyclerView = (IRecyclerView) findChildView(R.id.pk_rank_rv);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Each pull replaces the last pull's check with one 5000 ms later. Only if state is still
        // refreshing at that point does it stop the spinner and show the no-network toast.
        recyclerView.setOnRefreshListener(() -> {
            refreshData();
            state = LoadState.refreshing;
            // check timeout
            refreshTimeoutHandler.removeCallbacksAndMessages(null);
            refreshTimeoutHandler.postDelayed(() -> {
                if (state == LoadState.refreshing) {
                    state = LoadState.none;
                    recyclerView.setRefreshing(false);
                    AppUtil.showToastByResId(context, R.string.kk_home_error_no_network);
                }
            }, 5000);

        });
        KKRefreshHeaderView header = new KKRefreshHeaderView(context);
        // The refresh header is 80 dp tall and fills the width.
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(80.0F)));
        recyclerView.setRefreshHeaderView(header);
        recyclerView.setRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PKRankAdapter(context);
        // Row taps and contribution taps both arrive here and go on to the page's listener as an
        // item click.
        adapter.setContributionClickListener((userId, portrait) -> {
            if (listener != null) {
                listener.onItemClick(userId, portrait);
            }
        });
        recyclerView.setIAdapter(adapter);

        // show my rank info
        myRankLayout = (RelativeLayout) findChildView(R.id.my_rank_rl);
        // Checked once, when the page is built.
        if (CommonSetting.getInstance().isLoggedIn()) {
            myRankLayout.setVisibility(View.VISIBLE);
        } else {
            myRankLayout.setVisibility(View.GONE);
        }
        myRankingView = (TextView) findChildView(R.id.ranking_tv);
        myPortraitView = (CircleImageView) findChildView(R.id.portrait_img);
        // The own-rank avatar, unlike the rows, draws its background with a 1 dp border.
        myPortraitView.setDrawBackground(true);
        myPortraitView.setBorderWidth(AppUtil.dpToPx(1.0F));
        myNameView = (TextView) findChildView(R.id.name_tv);
        myIntegralView = (TextView) findChildView(R.id.integral_tv);
        myDanImage = (ImageView) findChildView(R.id.game_dan_img);
        myDanImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Asks for pages 2 through 5 of 10 rows each, so the list can hold at most 50 rows. For
     * example, with pageNumber at 5, the next call sets loadingMore, turns load more off and swaps
     * the footer for an empty View. loadingMore then stops every further call until refreshData
     * resets it.
     */
    private void loadMore() {
        if (loadingMore)
            return;
        if (pageNumber < 5) {
            // pageNumber moves on when the request is sent, not when it succeeds.
            ++pageNumber;
            requestPage(pageNumber, 10);
        } else {
            loadingMore = true;
            recyclerView.setLoadMoreEnabled(false);
            recyclerView.setLoadMoreFooterView(new View(context));
        }
    }

    /**
     * Page 1 replaces the rows and the own rank, later pages are appended. A page shorter than
     * pageSize is the last one: load more ends as it does after page 5.
     */
    private void requestPage(int page, int pageSize) {
        RequestDispatcher.getInstance().submit(new GetPkRankReq<>(context, GetPkRankReq.TYPE_ANCHOR, page, pageSize,
                UserRankMatchInfo.class, result -> {
            // Any answer, success or failure, ends the refreshing state, so the pending timeout
            // shows no toast.
            state = LoadState.none;
            recyclerView.setRefreshing(false);
            if (!result.isSuccess()) {
                // Only a failed first page shows retry. A failed later page only stops the
                // spinner.
                if (page == 1) {
                    loadingBar.showRetry();
                }
                return;
            }
            loadingBar.hideAll();
            // Each row gets the response's pathPrefix so the adapter can build full avatar urls.
            for (UserRankMatchInfo info : result.rankList) {
                info.pathPrefix = result.pathPrefix;
            }
            adapter.setRankList(result.rankList, page > 1);
            // The empty text shows only when page 1 has no rows, and a later page hides it.
            emptyView.setVisibility(page == 1 && result.rankList.isEmpty() ? View.VISIBLE : View.GONE);
            // For example, page 3 with 7 rows ends load more, while exactly 10 rows leave it on.
            if (result.rankList.size() < pageSize) {
                loadingMore = true;
                recyclerView.setLoadMoreEnabled(false);
                recyclerView.setLoadMoreFooterView(new View(context));
            }
            // When the response has no own rank, the last one shown stays.
            if (result.myRank != null) {
                myRankInfo = result.myRank;
                myRankInfo.pathPrefix = result.pathPrefix;
                bindMyRank(myRankInfo);
            }
        }));
    }

    private void refreshData() {
        // Undoes what loadMore or a short page did when ending load more, then asks for page 1
        // again.
        loadingMore = false;
        pageNumber = 1;
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
        requestPage(pageNumber, 10);

        if (myRankInfo == null) {
            checkLogin();
        } else {
            // The cached own rank is shown again at once, and page 1's answer replaces it if it
            // carries one.
            bindMyRank(myRankInfo);
        }
    }

    @Override
    protected View createView() {
        // Inflated without a parent, so the root's layout_ attributes are dropped.
        View topView = LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_page, null);
        return topView;
    }

    @Override
    public void clear() {
        if (adapter != null) {
            adapter.clear();
        }
    }

    @Override
    protected void refresh() {
        refreshData();
    }

    /**
     * Uses the same rules as the rows, except that ranks 1 to 3 show as text, not images. An empty
     * nickname keeps the earlier name.
     */
    public void bindMyRank(UserRankMatchInfo rankInfo) {
        int ranking = rankInfo.ranking;
        if (ranking > 99) {
            myRankingView.setText("99+");
        } else if (ranking == 0 && rankInfo.time == 0) {
            myRankingView.setText("--");
        } else {
            myRankingView.setText(String.valueOf(rankInfo.ranking));
        }

        AvatarImageLoader.loadAvatar(context, rankInfo.pathPrefix + rankInfo.portrait, myPortraitView);

        if (!TextUtils.isEmpty(rankInfo.nickname)) {
            myNameView.setText(AppUtil.truncateText(rankInfo.nickname, 7));
        }

        myIntegralView.setText(context.getString(R.string.kk_pk_rnak_fen, AppUtil.formatCountPlain(Long.valueOf(rankInfo.integral).longValue())));

        if (rankInfo.gameDan > 0) {
            myDanImage.setVisibility(View.VISIBLE);
            myDanImage.setBackgroundResource(AppUtil.getPkRankIcon(rankInfo.gameDan, 2));
        } else {
            myDanImage.setVisibility(View.INVISIBLE);
        }
    }
}
