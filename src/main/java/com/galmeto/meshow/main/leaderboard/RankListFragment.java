/*
 * Loads one leaderboard from the server and shows its first entry in a separate header view and
 * the rest as rows in a RecyclerView. Every load goes through fetchRankList, which runs on first
 * visibility, on pull-to-refresh, from the retry view, or after a successful follow or unfollow.
 * Its callback stops the refresh spinner, fills the header from the first node, removes that node,
 * then replaces either the whole list or a single row. rankKind and the TYPE argument go to both
 * the request and the adapter; subclasses change rankKind in their onCreate. Follow taps on the
 * header and on rows share toggleFollow, which reloads on success.
 */
package com.galmeto.meshow.main.leaderboard;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.AvatarBgHelper;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.CancelFollowTask;
import com.galmeto.kkcommon.sns.httpnew.reqtask.FollowTask;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.main.leaderboard.adapter.RankTopAdapter;
import com.galmeto.meshow.room.http.request.RoomListRequest2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.opensource.svgaplayer.SVGAImageView;

public class RankListFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener {

    public static final String TAG = RankListFragment.class.getSimpleName();
    /**
     * Index taken from the TYPE argument, or -1 when no arguments were set. It is sent with each
     * request, and the header uses it to pick its background: 0 and 1 use an image, higher values
     * an SVGA animation.
     */
    private int type = -1;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AnimProgressBar loadingView;
    private RankTopAdapter adapter;
    private View headerView;
    private CircleImageView avatarView;
    private TextView nameView;
    private ImageView followView;
    private ImageView avatarBgView;
    private SVGAImageView avatarBgSvga;
    private View footerView;
    private ImageView levelView;
    private View liveView;
    private ImageView playView;

    public static RankListFragment newInstance(int i) {
        RankListFragment fragment = new RankListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", i);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * First node of the last non-empty successful response; the header view and its click and
     * follow handlers read it. It stays null until such a response arrives.
     */
    private RoomNode topRoom;
    /**
     * 排行类型：为 1 时头部显示财富等级，否则显示主播等级
     */
    protected int rankKind = 0;

    /**
     * Shared by the header avatar and name. It does nothing before the first load, opens the
     * profile when playState is 0, and otherwise enters the live room.
     */
    private View.OnClickListener headClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Each exit path calls onClickEventExit, so it pairs with the enter call above.
            if (topRoom == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (topRoom.playState == 0) {
                AppUtil.openUserProfile(getContext(), topRoom.userId);
            } else {
                AppUtil.enterRoomFromNode(getContext(), topRoom);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * text is a toast shown after a follow change, or null for a plain load; position is the row
     * to refresh, or -1 for the header. With null text the whole list is replaced. With text and
     * position -1, only the header follow icon is updated. With text and position >= 0, the header
     * and that one row are updated. Example: the response is [A, B, C] and a follow was done on
     * row 0 (B); A becomes the header and row 0 is rewritten with the new B.
     */
    private void fetchRankList(String text, int position) {
        RequestDispatcher.getInstance().submit(new RoomListRequest2(getContext(), httpResponse -> {
            // This stops the spinner started by pull-to-refresh or by toggleFollow. After a
            // successful follow change, this is the only place that spinner is stopped.
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // With the flag cleared, the check in onVisible fails, so showing the page again does
            // not fetch again.
            if (lazyLoadEnabled) lazyLoadEnabled = false;

            if (httpResponse.isSuccess()) {
                // A null or empty list removes the header, hides the footer and shows the empty
                // message in the adapter's empty view.
                if (httpResponse.getRoomNodes() == null || httpResponse.getRoomNodes().isEmpty()) {
                    adapter.removeAllHeaderView();
                    footerView.setVisibility(View.GONE);
                    loadingView.setNoneDataView(ResourceUtil.getString(R.string.kk_me_manage_empty));
                    return;
                }
                // The header is added here and only once. An earlier empty result may have removed
                // it, so it is added again at this point rather than in initViews.
                if (adapter.getHeaderLayoutCount() == 0) {
                    adapter.addHeaderView(headerView);
                }
                //------ 设置头部 ------
                topRoom = (RoomNode) httpResponse.getRoomNodes().get(0);
                // The user's own entry gets no follow button.
                if (topRoom.userId != CommonSetting.getInstance().getUserId()) {
                    followView.setVisibility(View.VISIBLE);
                    if (CommonSetting.getInstance().isFollowing(topRoom.userId)) {
                        followView.setImageResource(R.drawable.kk_rank_head_followed_icon);
                    } else {
                        followView.setImageResource(R.drawable.kk_rank_head_follow_icon);
                    }
                    // The header passes position -1, so the reload after a follow change skips the
                    // row update.
                    followView.setOnClickListener(view -> toggleFollow(topRoom.userId, -1));
                    // After a follow change from the header, only the icon set above needs
                    // updating. It shows the toast and returns before the rest of the header and
                    // the list are touched.
                    if (position == -1 && !TextUtils.isEmpty(text)) {
                        AppUtil.showToastMessage(text);
                        return;
                    }
                } else {
                    followView.setVisibility(View.GONE);
                }
                AvatarImageLoader.loadResizedAvatar(getContext(), topRoom.sex, 0, topRoom.avatar, avatarView);
                nameView.setText(topRoom.roomName);
                // rankKind 1 shows a badge derived from richLevel; any other kind shows one
                // derived from actorLevel.
                if (rankKind == 1) {
                    levelView.setImageResource(AppUtil.getResString(topRoom.richLevel));
                } else {
                    levelView.setImageResource(AppUtil.getResColor(topRoom.actorLevel));
                }
                // A non-zero playState marks the entry as live. The play image's drawable must be
                // an AnimationDrawable, or the cast throws.
                if (topRoom.playState != 0) {
                    liveView.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) playView.getDrawable()).start();
                } else {
                    liveView.setVisibility(View.GONE);
                }

                //--- 设置列表：截掉第一条 ---
                httpResponse.getRoomNodes().remove(0);

                // Removing the first node above shifts every index down by one, so position now
                // matches the adapter's data index. With text set, only the clicked row is
                // replaced and the other rows keep their old data. Example: the response [A, B, C]
                // becomes [B, C], and a tap on row 1 means get(1) supplies the new C.
                if (!TextUtils.isEmpty(text)) {
                    adapter.setData(position, httpResponse.getRoomNodes().get(position));
                    AppUtil.showToastMessage(text);
                    return;
                }
                // A full load hides the loading view, swaps in the new list and shows the footer.
                loadingView.hideAll();
                adapter.setNewData(httpResponse.getRoomNodes());
                footerView.setVisibility(View.VISIBLE);
            } else {
                // On failure the empty view shows the error message. Its retry shows the loading
                // state and runs a plain reload.
                loadingView.setRetryView(ErrorCodes.getErrorMessage(httpResponse.getCode()));
                loadingView.setRetryClickListener(v -> {
                    loadingView.showLoading();
                    fetchRankList(null, 0);
                });
            }

        }, rankKind, type, 20));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_frag_leaderborad_recyclerview;
    }

    /**
     * Builds the list, the refresh layout and the detached header view. The adapter receives
     * rankKind and type here, so both must already hold their final values by the time this runs.
     */
    @Override
    protected void initViews() {
        Logger.logVerbose(TAG, "" + type);
        recyclerView = (RecyclerView) findView(R.id.kk_frag_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.kk_frag_refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.kk_color_theme));
        refreshLayout.setRefreshing(false);

        // The loading view also serves as the adapter's empty view. setHeaderAndEmpty lets the
        // header stay visible next to it.
        loadingView = new AnimProgressBar(getContext());
        adapter = new RankTopAdapter(R.layout.kk_item_leader_board_top, rankKind, type);
        adapter.setEmptyView(loadingView);
        adapter.setHeaderAndEmpty(true);
        // Inflated without a parent. fetchRankList attaches it to the adapter only when data
        // arrives.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.kk_item_leader_board_top_head, null);
        avatarBgView = headerView.findViewById(R.id.kk_img_top_head_avatar_bg);
        avatarBgSvga = headerView.findViewById(R.id.svga_image_avatar_bg);
        avatarView = headerView.findViewById(R.id.kk_item_top_head_avatar);
        avatarView.setBorderColor(getResources().getColor(R.color.kk_color_theme));
        avatarView.setBorderWidth(AppUtil.dpToPx(3f));
        avatarView.setOnClickListener(headClickListener);
        nameView = headerView.findViewById(R.id.kk_item_top_head_name);
        nameView.setOnClickListener(headClickListener);
        levelView = headerView.findViewById(R.id.kk_item_top_head_lv);
        liveView = headerView.findViewById(R.id.kk_item_top_head_isLive);
        playView = headerView.findViewById(R.id.kk_item_top_head_play_img);
        // The follow click listener is not set here; fetchRankList sets it once topRoom is known.
        followView = headerView.findViewById(R.id.kk_item_top_head_follow);

        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this);
        // Pull-to-refresh runs a plain reload, with no toast and a full list replacement.
        refreshLayout.setOnRefreshListener(() -> fetchRankList(null, 0));
        footerView = findView(R.id.kk_frag_footer_view);
        // The avatar background is set each time the header attaches, including when it is added
        // again after an empty result.
        headerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Exactly one of the two background views is visible. Types 0 and 1 use the static
                // image; any higher type uses the SVGA animation.
                if (type <= 1) {
                    avatarBgView.setVisibility(View.VISIBLE);
                    avatarBgSvga.setVisibility(View.GONE);
                    AvatarImageLoader.setTopHeadAvatarBg1(type, avatarBgView);
                } else {
                    avatarBgView.setVisibility(View.GONE);
                    avatarBgSvga.setVisibility(View.VISIBLE);
                    AvatarBgHelper.applyAvatarBgSet1(getActivity(), type, avatarBgSvga);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }


    /**
     * The spinner shows when the request is sent and stops only through a failure or through the
     * reload in fetchRankList. Unfollowing asks for confirmation before the request is sent.
     */
    private void toggleFollow(final long userId, int position) {
        // The value of isFollowing at tap time decides which request is sent. position is passed
        // unchanged to fetchRankList, where it selects a header update or a row update.
        if (CommonSetting.getInstance().isFollowing(userId)) {
            AppUtil.showFollowCancelDialog(getContext(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    refreshLayout.setRefreshing(true);
                    RequestDispatcher.getInstance().submit(new CancelFollowTask(getContext(), httpResponse -> {
                        // On failure the spinner is stopped here and the error is shown; nothing
                        // is reloaded.
                        if (!httpResponse.isSuccess()) {
                            refreshLayout.setRefreshing(false);
                            AppUtil.showToastMessage(ErrorCodes.getErrorMessage(httpResponse.getCode()));
                        } else {
                            fetchRankList(getString(R.string.kk_cancel_follow_success), position);
                        }
                    }, userId));
                }
            });
        } else {
            refreshLayout.setRefreshing(true);
            RequestDispatcher.getInstance().submit(new FollowTask(getContext(), userId, 0L, event -> {
                // Same failure handling as the unfollow branch: stop the spinner, show the error,
                // and skip the reload.
                if (!event.isSuccess()) {
                    refreshLayout.setRefreshing(false);
                    AppUtil.showToastMessage(ErrorCodes.getErrorMessage(event.getCode()));
                } else {
                    // On success, a reload with a toast text updates only the header icon or the
                    // tapped row.
                    fetchRankList(getString(R.string.kk_follow_success), position);
                }

            }));
        }


    }

    /**
     * Fetches only when all three flags are true. Because the fetch callback clears
     * lazyLoadEnabled, this loads the list once.
     */
    @Override
    protected void onVisible() {
        if (dataLoaded && userVisible && lazyLoadEnabled) {
            fetchRankList(null, 0);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // dataLoaded is set before onVisible is called, so a page that is already visible when its
        // activity is created can load immediately.
        dataLoaded = true;
        onVisible();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // type stays -1 when no arguments exist. Subclasses set rankKind only after this super
            // call returns.
            type = getArguments().getInt("TYPE");
        }

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
        final RoomNode roomNode = this.adapter.getItem(position);
        // Positions with no data item are ignored.
        if (roomNode == null) return;
        int id = view.getId();
        if (id == R.id.kk_item_top_follow) {
            toggleFollow(roomNode.userId, position);
        } else if (id == R.id.kk_item_top_top_rootview) {
            if (roomNode.playState == 0) {
                AppUtil.openUserProfile(getContext(), roomNode.userId);
            } else {
                AppUtil.enterRoomFromNode(getContext(), roomNode);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds every row again when the page returns to the foreground, so each row redraws from
        // current data.
        adapter.notifyDataSetChanged();
    }
}
