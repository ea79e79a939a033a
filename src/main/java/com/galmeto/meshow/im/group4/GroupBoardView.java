/*
 * Drives a group leaderboard screen over views already inflated in a given root. It has two parts:
 * a summary card for one group and a paged, pull-to-refresh rank list. The card shows either a
 * placeholder or the group's rank, avatar, points and a horizontal label strip. The constructor
 * finds and wires the views, so showBoard, showRanks and onLoadFailed can be called right after
 * it. Pull, load-more, retry and child clicks are forwarded to the BoardListener set with
 * setListener. The caller answers by fetching data and calling showRanks or onLoadFailed, which
 * also stop the refresh spinner.
 */
package com.galmeto.meshow.im.group4;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.GroupLabelBean;
import com.galmeto.kkcommon.okhttp.bean.GroupPrestigeBean;
import com.galmeto.kkcommon.okhttp.bean.GroupRankBean;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.im.adapter.GroupLabelAdapter;
import com.galmeto.meshow.im.adapter.GroupRankAdapter;
import com.galmeto.meshow.room.util.RoomTextUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupBoardView {
    private View rootView;
    private Context context;

    private View noRankView;
    private View rankInfoView;
    private ImageView rankIcon;
    private TextView rankText;
    private CircleImageView rankAvatar;
    private TextView rankName;
    private ImageView rankFlag;
    private RecyclerView labelRecycler;
    private GroupLabelAdapter labelAdapter;
    /**
     * Reused backing list for the label strip; showBoard clears and refills this same list on each
     * call.
     */
    private List<GroupLabelBean> labels;
    private TextView pointsText;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GroupRankAdapter adapter;
    /**
     * Serves as the rank list's empty view, switching between retry and no-data states as results
     * come in.
     */
    private AnimProgressBar progressBar;

    /**
     * May be null; each forwarded gesture is passed through NullSafe.ifPresent with it.
     */
    private BoardListener listener;

    public GroupBoardView(View rootView, Context context) {
        this.rootView = rootView;
        this.context = context;
        initViews();
    }

    private void initViews() {
        labels = new ArrayList<>();
        noRankView = rootView.findViewById(R.id.kk_group_board_rank_none);
        rankInfoView = rootView.findViewById(R.id.kk_group_board_rank_info);
        rankIcon = rootView.findViewById(R.id.kk_group_board_rank_icon);
        rankText = rootView.findViewById(R.id.kk_group_board_rank_text);
        rankFlag = rootView.findViewById(R.id.kk_group_board_rank_flag);
        rankName = rootView.findViewById(R.id.kk_group_board_rank_name);
        labelRecycler = rootView.findViewById(R.id.kk_group_board_rank_label);
        pointsText = rootView.findViewById(R.id.kk_group_board_points);
        labelRecycler.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        labelAdapter = new GroupLabelAdapter(0);
        labelRecycler.setAdapter(labelAdapter);
        rankAvatar = rootView.findViewById(R.id.kk_group_board_rank_avatar);

        progressBar = new AnimProgressBar(context);

        refreshLayout = rootView.findViewById(R.id.kk_frag_group_board_refresh);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));
        recyclerView = rootView.findViewById(R.id.kk_frag_group_board_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        adapter = new GroupRankAdapter(0);
        adapter.setHeaderAndEmpty(true);
        recyclerView.setAdapter(adapter);
        // Paging stays off until the first non-empty page arrives in showRanks, so the footer
        // cannot ask for more before a first page is shown.
        adapter.setEnableLoadMore(false);
        adapter.setLoadMoreView(new LoadMoreView2());
        adapter.setEmptyView(progressBar);
        adapter.setOnLoadMoreListener(() -> {
            NullSafe.ifPresent(listener, (lis) -> {
                listener.onLoadMoreRequested();
            });
        }, recyclerView);

        refreshLayout.setOnRefreshListener(() -> {
            NullSafe.ifPresent(listener, (lis) -> lis.onRefresh());
        });

        adapter.setOnItemChildClickListener((baseAdapter, v, p) -> {
            NullSafe.ifPresent(listener, (lis) -> lis.onItemChildClick(adapter, v, p));
        });
        // Retry switches the empty view back to loading before asking the listener to refresh.
        progressBar.setRetryClickListener(v -> {
            progressBar.showLoading();
            NullSafe.ifPresent(listener, (lis) -> lis.onRefresh());
        });

    }

    /**
     * Adds the header only while the adapter has none, so calling this again does not stack a
     * second copy.
     */
    public void addHeader(View headerView) {
        if (adapter.getHeaderLayoutCount() == 0) {
            adapter.addHeaderView(headerView);
        }
    }

    /**
     * Ends the pull spinner in both cases. A failed load-more marks the footer as failed, while a
     * failed first load puts the empty view into its retry state.
     */
    public void onLoadFailed(boolean loadMore, long code, String msg) {
        refreshLayout.setRefreshing(false);
        if (loadMore) {
            adapter.loadMoreFail();
        } else {
            progressBar.showRetry();
        }
    }

    public void setListener(BoardListener listener) {
        this.listener = listener;
    }

    public interface BoardListener {
        void onRefresh();

        void onLoadMoreRequested();

        void onItemChildClick(GroupRankAdapter adapter, View view, int position);
    }

    /**
     * prestigeBean must be non-null. The card falls back to the no-rank placeholder when the name
     * is empty, the member count is zero or the label list is null. In that case the avatar is
     * loaded from a null URL.
     */
    public void showBoard(GroupPrestigeBean prestigeBean) {
        if (TextUtils.isEmpty(prestigeBean.name) || prestigeBean.memberNum == 0 || prestigeBean.labelList == null) {
            noRankView.setVisibility(View.VISIBLE);
            rankInfoView.setVisibility(View.GONE);
            AvatarImageLoader.loadGroupAvatar(this.context, null, rankAvatar);
            return;
        }

        noRankView.setVisibility(View.GONE);
        rankInfoView.setVisibility(View.VISIBLE);
        AvatarImageLoader.loadGroupAvatar(this.context, prestigeBean.smallPortrait, rankAvatar);
        rankName.setText(prestigeBean.name);
        pointsText.setText(String.valueOf(prestigeBean.prestige));
        AvatarImageLoader.loadImage(this.context, prestigeBean.smallMark, rankFlag);

        // Zero prestige wins over any rank and shows a dash. Ranks 1 to 3 use a drawable picked by
        // rank - 1, so rank 2 takes index 1. Any other rank is printed as a number.
        if (prestigeBean.prestige == 0) {
            rankIcon.setVisibility(View.GONE);
            rankText.setVisibility(View.VISIBLE);
            rankText.setText("-");
        } else if (prestigeBean.rank == 1 || prestigeBean.rank == 2 || prestigeBean.rank == 3) {
            rankIcon.setVisibility(View.VISIBLE);
            rankText.setVisibility(View.GONE);
            rankIcon.setImageDrawable(RoomTextUtil.getRankDrawable(prestigeBean.rank - 1));
        } else {
            rankIcon.setVisibility(View.GONE);
            rankText.setVisibility(View.VISIBLE);
            rankText.setText(String.valueOf(prestigeBean.rank));
        }

        // Built in a fixed order: a member-count label with type -1, then a rank label with type 0
        // only when rank is positive, then the server's labels. For memberNum 35, rank 4 and two
        // server labels, the strip holds (-1,"35"), (0,"4") and those two labels.
        labels.clear();
        labels.add(new GroupLabelBean(-1, String.valueOf(prestigeBean.memberNum)));
        if (prestigeBean.rank > 0) {
            labels.add(new GroupLabelBean(0, String.valueOf(prestigeBean.rank)));
        }

        if (prestigeBean.labelList != null && !prestigeBean.labelList.isEmpty()) {
            labels.addAll(prestigeBean.labelList);
        }

        labelAdapter.setNewData(labels);
    }

    /**
     * A null or empty page ends paging when it came from load-more. As a first page, it clears the
     * list and shows the no-data image.
     */
    public void showRanks(boolean loadMore, List<GroupRankBean.GroupRank> rankList) {
        refreshLayout.setRefreshing(false);
        if (rankList == null || rankList.isEmpty()) {
            if (loadMore) {
                adapter.loadMoreEnd();
            } else {
                adapter.setNewData(new ArrayList<>());
                progressBar.showNoDataImage();
            }

            return;
        }

        // A first page replaces the rows and turns paging on; later pages are appended and the
        // footer is told the load finished.
        if (loadMore) {
            adapter.addData(rankList);
            adapter.loadMoreComplete();
        } else {
            adapter.setNewData(rankList);
            adapter.setEnableLoadMore(true);
        }
    }
}
