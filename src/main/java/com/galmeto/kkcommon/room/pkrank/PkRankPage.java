/*
 * Builds the supporters ranking page: a pull-to-refresh list backed by a PkRankAdapter, a loading
 * and retry indicator, an empty-state text and a separate own-rank row. loadData is called from
 * refresh(), from the pull-down and from retry; it submits one GetPkRankReq, and the callback
 * stops refreshing and then either shows retry or fills the list and the own row. The inherited
 * state field is shared between that callback and a pull-down timer, which acts only while state
 * is still refreshing. Row clicks go to the inherited listener with the user id and portrait.
 */
package com.galmeto.kkcommon.room.pkrank;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.aspsine.irecyclerview.IRecyclerView;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetPkRankReq;
import com.galmeto.kkcommon.struct.RichInfo;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;

public class PkRankPage extends BasePKRankView {

    private IRecyclerView recyclerView;
    private TextView emptyText;
    private AnimProgressBar loadingProgress;

    private PkRankAdapter adapter;
    private RelativeLayout myRankLayout;
    private TextView rankingText;
    private CircleImageView portraitImage;
    private TextView nameText;
    private TextView integralText;
    private ImageView gameDanImage;
    /**
     * Bound to the main looper and used only for the pull-down timeout, so clearing it with null
     * drops just that pending check.
     */
    private final Handler refreshTimeoutHandler = new Handler(Looper.getMainLooper());

    public PkRankPage(Context context) {
        super(context);
        initViews();
    }


    private void initViews() {
        emptyText = (TextView) findChildView(R.id.pk_rank_empty_tv);
        // Stays hidden until a successful load returns an empty list.
        emptyText.setVisibility(View.GONE);
        emptyText.setEnabled(true);
        emptyText.setOnClickListener(v -> {

        });
        loadingProgress = (AnimProgressBar) findChildView(R.id.loading_progress);
        // Retry hides the empty text and shows loading again before sending a new request.
        loadingProgress.setRetryClickListener(view -> {
            emptyText.setVisibility(View.GONE);
            loadingProgress.showLoading();
            loadData();
        });


        recyclerView = (IRecyclerView) findChildView(R.id.pk_rank_rv);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnRefreshListener(() -> {
            loadData();
            state = LoadState.refreshing;
            // Stop refreshing and report no network if still refreshing after 5 seconds
            refreshTimeoutHandler.removeCallbacksAndMessages(null);
            refreshTimeoutHandler.postDelayed(() -> {
                if (state == LoadState.refreshing) {
                    state = LoadState.none;
                    recyclerView.setRefreshing(false);
                    AppUtil.showToastByResId(context, R.string.kk_home_error_no_network);
                }
            }, 5000);
        });
        KKRefreshHeaderView headerView = new KKRefreshHeaderView(context);
        // The header is full width and 80 dp tall, converted to pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtil.dpToPx(80.0F));
        headerView.setLayoutParams(params);
        recyclerView.setRefreshHeaderView(headerView);
        recyclerView.setRefreshEnabled(true);
        // Only pull-to-refresh is on; the load-more footer stays off.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PkRankAdapter(context);
        // The page passes on only the user id and portrait of the clicked row.
        adapter.setOnItemClickListener(item -> {
            if (listener != null) {
                listener.onItemClick(item.userId, item.portrait);
            }
        });
        recyclerView.setIAdapter(adapter);

        myRankLayout = (RelativeLayout) findChildView(R.id.my_rank_rl);
        // Guests do not see their own row, though bindMyRank still fills its views when a reply
        // has myRank.
        if (CommonSetting.getInstance().isGuest()) {
            myRankLayout.setVisibility(View.GONE);
        } else {
            myRankLayout.setVisibility(View.VISIBLE);
        }
        rankingText = (TextView) findChildView(R.id.ranking_tv);
        portraitImage = (CircleImageView) findChildView(R.id.portrait_img);
        // Unlike list rows, the own portrait draws its background with a 1 dp border.
        portraitImage.setDrawBackground(true);
        portraitImage.setBorderWidth(AppUtil.dpToPx(1.0F));
        nameText = (TextView) findChildView(R.id.name_tv);
        integralText = (TextView) findChildView(R.id.integral_tv);
        gameDanImage = (ImageView) findChildView(R.id.game_dan_img);
        // INVISIBLE keeps the image's space in the layout, unlike GONE.
        gameDanImage.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void refresh() {
        loadData();
    }

    /**
     * The supporters arrive in one load (no paging): the first 50, as many as the hosts' list
     * shows over its five pages, with the user's own row.
     */
    private void loadData() {
        RequestDispatcher.getInstance().submit(new GetPkRankReq<>(context, GetPkRankReq.TYPE_RICH, 1, 50,
                RichInfo.class, result -> {
            // Runs for success and failure alike, so the spinner stops and the pending timeout
            // finds state already none.
            state = LoadState.none;
            recyclerView.setRefreshing(false);
            if (!result.isSuccess()) {
                // On failure the rows and the own row keep what an earlier reply bound; only retry
                // is shown.
                loadingProgress.showRetry();
                return;
            }
            loadingProgress.hideAll();
            // The reply's list goes to the adapter by reference, with pathPrefix as the avatar
            // prefix.
            adapter.setData(result.rankList, result.pathPrefix);
            // The empty text is shown only for a successful empty list.
            emptyText.setVisibility(result.rankList.isEmpty() ? View.VISIBLE : View.GONE);
            // Without myRank the own row keeps whatever an earlier reply bound.
            if (result.myRank != null) {
                bindMyRank(result.myRank, result.pathPrefix);
            }
        }));
    }

    /** The own row, by the rules of the list's rows: above 99 "99+", unranked or nothing spent "--". */
    private void bindMyRank(RichInfo mine, String portraitPrefix) {
        // Example: ranking 4 with 1200 spent shows "4"; there are no medal images here, so ranks 1
        // to 3 show as numbers too.
        if (mine.ranking > 99) {
            rankingText.setText("99+");
        } else if (mine.ranking == 0 || mine.consumeShowMoneyNum == 0) {
            rankingText.setText("--");
        } else {
            rankingText.setText(String.valueOf(mine.ranking));
        }
        AvatarImageLoader.loadAvatar(context, portraitPrefix + mine.portrait, portraitImage);
        // An empty nickname leaves the previous name text in place.
        if (!TextUtils.isEmpty(mine.nickname)) {
            nameText.setText(AppUtil.truncateText(mine.nickname, 7));
        }
        integralText.setText(context.getString(R.string.kk_redpacket_much_money, AppUtil.formatCountCompact(mine.consumeShowMoneyNum)));
    }

    @Override
    protected View createView() {
        // Inflated with no parent, so the root's layout parameters are not applied here; the pager
        // adds the view later.
        View rootView = LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_page, null);
        return rootView;
    }

    @Override
    public void clear() {
        // Only the list is emptied; the own row keeps its last values.
        if (adapter != null) {
            adapter.clear();
        }
    }
}
