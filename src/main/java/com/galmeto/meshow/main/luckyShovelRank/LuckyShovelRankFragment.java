/*
 * Shows a leaderboard fetched by rank type: the first entry fills a large header, the remaining
 * entries fill a RecyclerView list, and the user's own entry is pinned in a bottom bar. onCreate
 * reads the type from the arguments, and initViews builds the list, the header and the bottom bar.
 * onActivityCreated and onVisible trigger loadRankList, whose callback adjusts the data and then
 * calls showRankList, or calls showLoadError on failure. isTreasureMode, true here, picks the
 * label strings and the level-image lookup, and subclasses override it together with loadRankList.
 * The progress bar is the adapter's empty view, so it shows the loading, retry or no-data state
 * whenever the list is empty.
 */
package com.galmeto.meshow.main.luckyShovelRank;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.okhttp.bean.LuckyRankInfo;
import com.galmeto.kkcommon.okhttp.bean.LuckyRankList;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.LocalSettings;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class LuckyShovelRankFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener{
    public static final String TAG = LuckyShovelRankFragment.class.getSimpleName();
    /**
     * Stays -1 unless onCreate finds arguments, and it is passed unchanged to the rank request.
     */
    protected int rankType = -1;

    private View liveView;
    private ImageView playImage;

    private RecyclerView recyclerView;
    private LuckyRankAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private AnimProgressBar progressBar;

    private View headerView;
    private CircleImageView topAvatar;
    private TextView topNameText;
    private ImageView topLevelImage;
    private TextView topScoreText;
    private TextView topScoreLabel;

    private  View selfRankLayout;
    private ImageView medalImage;
    private Button selfRankNumButton;
    private CircleImageView selfAvatar;
    private TextView selfNameText;
    private ImageView selfLevelImage;
    private TextView treasureScoreText;
    private TextView scoreLabelText;

    /**
     * Holds the first entry of the last non-empty response. It is null until then, so header
     * clicks are ignored before the first load.
     */
    private LuckyRankInfo topRankInfo;


    /**
     * Stores the type under "TYPE", the key onCreate reads back, so the value survives fragment
     * recreation through the arguments bundle.
     */
    public static LuckyShovelRankFragment newInstance(int type) {
        LuckyShovelRankFragment fragment = new LuckyShovelRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A null self entry hides the bottom bar. Ranks 1 to 3 show a gold, silver or bronze medal and
     * hide the number button. Any other rank shows its number instead, so rank 7 shows a button
     * reading "7".
     */
    private void bindSelfRank(LuckyRankInfo info) {
        if (info == null) {
            selfRankLayout.setVisibility(View.GONE);
            return;
        }
        if (info.rank == 1) {
            medalImage.setVisibility(View.VISIBLE);
            selfRankNumButton.setVisibility(View.GONE);
            medalImage.setImageResource(R.drawable.kk_rank_gold_medal_icon);
        } else if (info.rank == 2) {
            medalImage.setVisibility(View.VISIBLE);
            selfRankNumButton.setVisibility(View.GONE);
            medalImage.setImageResource(R.drawable.kk_rank_silvermedal_icon);
        } else if (info.rank == 3) {
            medalImage.setVisibility(View.VISIBLE);
            selfRankNumButton.setVisibility(View.GONE);
            medalImage.setImageResource(R.drawable.kk_rank_bronzemedal_icon);
        } else {
            medalImage.setVisibility(View.GONE);
            selfRankNumButton.setVisibility(View.VISIBLE);
            selfRankNumButton.setText(String.valueOf(info.rank));
        }

        // The bottom bar avatar is requested at 54dp. The header avatar uses 90dp.
        AvatarImageLoader.loadResizedAvatar(AppUtil.getAppContext(), info.gender, AppUtil.dpToPx(54.0F), info.portrait, selfAvatar);
        selfNameText.setText(info.nickname);
        // The mode decides which AppUtil lookup turns the level into the image resource, and the
        // same choice is repeated for the header.
        selfLevelImage.setImageResource(isTreasureMode() ? AppUtil.getResColor(info.level) : AppUtil.getResString(info.level));
        treasureScoreText.setText(AppUtil.formatCountK(info.score));
        if (isTreasureMode()) {
            scoreLabelText.setText(AppUtil.getResStringApp(R.string.kk_treasure_score));
        } else {
            scoreLabelText.setText(AppUtil.getResStringApp(R.string.kk_lucky_shovel_rank_sent));
        }
        selfRankLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initViews() {
        Logger.logVerbose(TAG, rankType + "");
        // Every view field is assigned here, and showRankList and bindSelfRank dereference them,
        // so this must run before any load result arrives.
        recyclerView = (RecyclerView) findView(R.id.kk_frag_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        refreshLayout = (SwipeRefreshLayout) findView(R.id.kk_frag_refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.kk_color_theme));
        refreshLayout.setRefreshing(false);

        // As the adapter's empty view, the bar is visible only while the adapter has no data, and
        // it starts in the loading state.
        progressBar = new AnimProgressBar(getContext());
        progressBar.showLoading();
        adapter = new LuckyRankAdapter(R.layout.kk_item_lucky_rank_top, isTreasureMode());
        adapter.setEmptyView(progressBar);

        // The header is inflated without a parent and added to the adapter, so it scrolls with the
        // list without being part of the adapter's data.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.kk_item_lucky_shovel_rank_top_head, null);
        topAvatar = headerView.findViewById(R.id.kk_item_top_head_avatar);
        topAvatar.setBorderColor(getResources().getColor(com.galmeto.bangim.R.color.kk_D9298B));
        //头像框 加粗
        topAvatar.setBorderWidth(AppUtil.dpToPx(6.0F));
        // The avatar and the name share one listener, and both act on topRankInfo.
        topAvatar.setOnClickListener(avatarClickListener);
        topNameText = headerView.findViewById(R.id.kk_item_top_head_name);
        topNameText.setOnClickListener(avatarClickListener);
        topLevelImage = headerView.findViewById(R.id.kk_item_top_head_lv);
        liveView = headerView.findViewById(R.id.kk_item_top_head_isLive);
        playImage = headerView.findViewById(R.id.kk_item_top_head_play_img);
        topScoreLabel = headerView.findViewById(R.id.kk_item_top_head_score_label);
        topScoreText = headerView.findViewById(R.id.kk_item_top_head_score);
        adapter.addHeaderView(headerView);

        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this);

        // Pull-to-refresh reloads the same rank type, and both result paths stop the spinner.
        refreshLayout.setOnRefreshListener(this::loadRankList);

        // The bottom bar views belong to the fragment layout, not to the header, so they stay
        // fixed below the list.
        selfRankLayout = findView(R.id.bottom_my_rank_info_rl);
        medalImage = (ImageView) findView(R.id.kk_bottom_item_top_top);
        selfRankNumButton = (Button) findView(R.id.kk_bottom_item_top_top_num);
        selfAvatar = (CircleImageView) findView(R.id.kk_bottom_item_top_avatar);
        selfNameText = (TextView) findView(R.id.kk_bottom_item_top_name);
        selfLevelImage = (ImageView) findView(R.id.kk_bottom_item_top_lv);
        treasureScoreText = (TextView) findView(R.id.kk_bottom_item_treasure_score);
        scoreLabelText = (TextView) findView(R.id.kk_bottom_item_score_label);
    }

    @Override
    protected void onVisible() {
        // All three flags must be set. showRankList clears lazyLoadEnabled, so becoming visible
        // again does not reload until that flag is set again.
        if (dataLoaded && userVisible && lazyLoadEnabled) {
            loadRankList();
        }
    }

    /**
     * If the list already shows data, it is kept and the error appears only as a toast. Otherwise
     * the empty view turns into a retry view, and tapping it returns to loading and calls
     * loadRankList again.
     */
    protected void showLoadError(long flag) {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (!adapter.getData().isEmpty()) {
            Toast.makeText(AppUtil.getAppContext(), ErrorCodes.getErrorMessage(flag), Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setRetryView(ErrorCodes.getErrorMessage(flag));
        progressBar.setRetryClickListener(v -> {
            progressBar.showLoading();
            loadRankList();
        });
    }

    /**
     * Stops any refresh spinner, then binds the self entry first so the bottom bar updates even
     * when the list comes back null or empty. In that case the empty view switches to no-data and
     * the header keeps its earlier values.
     */
    protected void showRankList(LuckyRankList info) {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // After the first successful result, visibility alone no longer triggers loading.
        if (lazyLoadEnabled) {
            lazyLoadEnabled = false;
        }
        bindSelfRank(info.selfInfo);
        if (info.rankInfo == null || info.rankInfo.size() == 0) {
            progressBar.setNoneDataView(ResourceUtil.getString(R.string.kk_me_manage_empty));
            return;
        }
        topRankInfo = info.rankInfo.get(0);
        if (isTreasureMode()) {
            topScoreLabel.setText(AppUtil.getResStringApp(R.string.kk_treasure_score_label));
        } else {
            topScoreLabel.setText(AppUtil.getResStringApp(R.string.kk_sent_label));
        }
        // The header's score, avatar, name and level all come from the first entry.
        topScoreText.setText(AppUtil.formatCountK(topRankInfo.score));
        AvatarImageLoader.loadResizedAvatar(getContext(), topRankInfo.gender, AppUtil.dpToPx(90.0F), topRankInfo.portrait, topAvatar);
        topNameText.setText(topRankInfo.nickname);
        topLevelImage.setImageResource(isTreasureMode() ? AppUtil.getResColor(topRankInfo.level) : AppUtil.getResString(topRankInfo.level));
        //头像 直播标记
        if (topRankInfo.liveType != 0) {// 直播
            // A live top entry shows the live marker and starts the play image's drawable, which
            // the cast requires to be an AnimationDrawable.
            liveView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) playImage.getDrawable()).start();
        } else {
            liveView.setVisibility(View.GONE);
        }

        if (info.rankInfo.size() == 0) {
            progressBar.setNoneDataView(ResourceUtil.getString(R.string.kk_me_manage_empty));
        } else {
            // Removing index 0 changes the response list itself, so the adapter gets only the
            // entries from second place on. For 10 entries, the header shows the first and the
            // list shows the other 9, which replace the old data.
            progressBar.hideAll();
            info.rankInfo.remove(0);
            adapter.setNewData(info.rankInfo);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // dataLoaded is set only here, after the views exist, so onVisible cannot load into views
        // that are not yet built.
        dataLoaded = true;
        onVisible();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the bundle exists but lacks "TYPE", getInt yields 0 rather than -1.
            rankType = getArguments().getInt("TYPE");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_frag_lucky_shovel_rank;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseAdapter, View view, int i) {
        // Rows whose item cannot be resolved are ignored.
        LuckyRankInfo info = adapter.getItem(i);
        if (info == null) {
            return;
        }
        int vId = view.getId();
        // Only clicks on the row root act. An entry with liveType 0 opens that user's profile, and
        // any other value enters the room, passing userId for both id arguments.
        if (vId == R.id.kk_item_top_top_rootview) {
            if (info.liveType == 0) {
                AppUtil.openUserProfile(getContext(), info.userId);
            } else {
                AppUtil.enterRoom(getContext(), info.userId, info.userId, info.roomSource, info.screenType);
            }
        }
    }

    /**
     * The instrumentation enter and exit calls bracket every return path, including the early
     * return when there is no top entry yet.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (topRankInfo == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (topRankInfo.liveType == 0) {
                AppUtil.openUserProfile(getContext(), topRankInfo.userId);
            } else {
                AppUtil.enterRoom(getContext(), topRankInfo.userId, topRankInfo.userId, topRankInfo.roomSource, topRankInfo.screenType);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * The portrait prefix is applied only to list entries that have a non-empty portrait, so a
     * prefix "P" and a portrait "x" become "Px". The self entry's fields are replaced with the
     * locally stored profile, so the bottom bar shows the current user's own name, avatar, gender
     * and level with the rank and score from the server.
     */
    protected void loadRankList() {
        KkApiClient.getInstance().getLuckyRank(rankType, new ResponseCallback<LuckyRankList>() {
            @Override
            public void onSuccess(LuckyRankList data) {
                if (!TextUtils.isEmpty(data.portraitPrefix)) {
                    if (data.rankInfo != null) {
                        for (LuckyRankInfo info : data.rankInfo) {
                            if (!TextUtils.isEmpty(info.portrait)) {
                                info.portrait = data.portraitPrefix + info.portrait;
                            }
                        }
                    }
                }
                if (data.selfInfo != null) {
                    data.selfInfo.userId = LocalSettings.getInstance().getUserId();
                    data.selfInfo.nickname = LocalSettings.getInstance().getNickname();
                    data.selfInfo.portrait = LocalSettings.getInstance().getAvatarUrl();
                    data.selfInfo.gender = LocalSettings.getInstance().getGender();
                    data.selfInfo.level = LocalSettings.getInstance().getLevel();
                }

                showRankList(data);
            }

            @Override
            public void onError(long flag, String contentError) {
                showLoadError(flag);
            }
        });
    }

    /**
     * Returns true, selecting the treasure labels and level lookup in both bindSelfRank and
     * showRankList.
     */
    protected boolean isTreasureMode() {
        return true;
    }

}
