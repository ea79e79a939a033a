/*
 * Shows a refreshable, paged list of rewards under a header that rotates through recent winners,
 * and opens a detail screen when a reward row is tapped. onCreate builds the views, then
 * loadData(false) asks the presenter for the winner list and the first page of rewards. The
 * presenter answers through the RewardListView callbacks, which fill the adapter or put the
 * progress bar into its empty or retry state. The page counter is shared by loadData and the
 * callbacks: load-more raises it before the request, and a load-more error lowers it again. A
 * delayed reload posted on the handler is cancelled in onDestroy.
 */
package com.galmeto.meshow.treasure.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.bangim.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.ui.TrackedPage;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.kkcommon.widget.SwitchViewFlipper;
import com.galmeto.meshow.WebPageDialog;
import com.galmeto.meshow.treasure.TreasureRewardAdapter;
import com.galmeto.meshow.reward.presenter.RewardListPresenter;
import com.galmeto.meshow.reward.view.RewardListView;
import com.galmeto.meshow.room.struct.RewardListBean;
import com.galmeto.meshow.room.struct.WinRewardInfoBean;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

@TrackedPage
@NBSInstrumented
public class TreasureActivity extends BaseMvpActivity<RewardListView, RewardListPresenter> implements RewardListView, BaseQuickAdapter.OnItemChildClickListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TreasureRewardAdapter adapter;
    private AnimProgressBar progressBar;
    private SwitchViewFlipper viewFlipper;
    private View headerView;
    private List<View> flipperViews;
    /**
     * Number of winner entries examined, capped at 10. Entries skipped for missing text still
     * count, so fewer than this many views may be built.
     */
    private int visibleRewardCount;
    private Handler handler;
    /**
     * Zero-based page index sent with each reward-list request; reset to 0 on every full reload.
     */
    private int page = 0;
    private int pageSize = 10;
    /**
     * Used as the count for the winner request, not for the reward list.
     */
    private int firstPageSize = 10;

    private void initView() {
        initTitleBar(getString(R.string.kk_Lucky_Paisa));
        right(getString(com.galmeto.future.R.string.kk_help));
        rightListener(view -> {
            WebPageDialog webPageDialog = new WebPageDialog().with(this);
            webPageDialog.setTitle(getString(R.string.kk_Lucky_Paisa));
            String url = ServerUrl.LUCK_PAISA_URL.getUrl();
            AppUtil.identityString(url);
            webPageDialog.setUrl(url);
            webPageDialog.show();
        });
        handler = new Handler(getMainLooper());
        flipperViews = new ArrayList<>();

        refreshLayout = findViewById(com.galmeto.future.R.id.kk_treasure_refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(com.galmeto.future.R.color.kk_color_theme));
        refreshLayout.setRefreshing(false);
        // Inflated without a parent and added below as the adapter header, so the winner flipper
        // scrolls with the list.
        headerView = LayoutInflater.from(this).inflate(com.galmeto.future.R.layout.kk_activity_treasure_head, null);
        viewFlipper = headerView.findViewById(com.galmeto.future.R.id.kk_treasure_view_flipper);
        viewFlipper.setInterval(4000);

        progressBar = new AnimProgressBar(this);
        recyclerView = findViewById(com.galmeto.future.R.id.kk_treasure_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new TreasureRewardAdapter(com.galmeto.future.R.layout.kk_item_treasure);
        adapter.addHeaderView(headerView);
        // The progress bar is the adapter's empty view, so it shows only while the list has no
        // items; loadData and the callbacks switch it between loading, empty and retry states.
        adapter.setEmptyView(progressBar);
        // Paging stays off until onRewardListLoaded enables it after the first page, so an early
        // scroll cannot request page 1 before page 0 exists.
        adapter.setEnableLoadMore(false);
        adapter.setLoadMoreView(new LoadMoreView2());
        adapter.setOnLoadMoreListener(() -> loadData(true), recyclerView);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(() -> loadData(false));
        adapter.setOnItemChildClickListener(this);
        // When the adapter fires this listener, the refresh spinner is shown at once and a full
        // reload runs 2000 ms later on the main thread.
        adapter.setListener(() -> {
            if (handler == null)
                return;
            if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
            }
            // This pending runnable is removed in onDestroy, so it cannot reload after the screen
            // is gone.
            handler.postDelayed(() -> {
                loadData(false);
            }, 2000);
        });
    }

    private void reportPageView() {
        EventReporter.reportEvent("Luck_Paisa", "99");
    }

    /**
     * A refresh resets page to 0, shows loading and sends two requests (winners and rewards);
     * load-more only raises page and sends one. Example: after the first page, page is 0; a scroll
     * makes it 1; if that fails, onRewardListError sets it back to 0, so the next scroll asks for
     * page 1 again.
     */
    private void loadData(boolean loadMore) {
        if (loadMore) {
            page++;
        } else {
            page = 0;
            progressBar.showLoading();
            mPresenter.loadWinRewards(firstPageSize);
        }
        mPresenter.loadRewardList(page, pageSize, loadMore);
    }

    @Override
    public void onRewardListEmpty(boolean loadMore) {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (!loadMore) {
            // Clearing the old rows makes the adapter show the empty view, which then gets the
            // no-data text.
            adapter.setNewData(null);
            progressBar.setNoneDataView(ResourceUtil.getString(com.galmeto.future.R.string.kk_me_manage_empty));
        } else {
            // Tells the adapter there are no more pages, which ends paging.
            adapter.loadMoreEnd();
        }
    }

    @Override
    public void onRewardListError(long code, boolean loadMore) {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (!loadMore) {
            // The retry button starts a full reload, not just the failed page.
            progressBar.setRetryView(ErrorCodes.getErrorMessage(code));
            progressBar.setRetryClickListener(view -> loadData(false));
        } else {
            // Undoes the increment from loadData so the failed page is requested again.
            page--;
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onRewardListLoaded(List<RewardListBean.RewardInfoBean> rewardList, boolean loadMore) {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (!loadMore) {
            // A full load replaces all rows, and paging is enabled from this point on.
            adapter.setNewData(rewardList);
            adapter.setEnableLoadMore(true);
        } else {
            adapter.addData(rewardList);
            adapter.loadMoreComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns leave the list as it is.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            // returning from TreasureDetailActivity
            case 22:
                loadData(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TreasureActivity.class.getName());
        super.onCreate(savedInstanceState);

        setContentView(com.galmeto.future.R.layout.kk_activity_treasure);
        initView();
        // Must run after initView, which creates the progress bar that loadData uses.
        loadData(false);
        reportPageView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every callback and message on this handler, including any
            // pending delayed reload.
            handler.removeCallbacksAndMessages(null);
        }
        if (viewFlipper != null) {
            viewFlipper.removeAllViews();
        }
        if (flipperViews != null) {
            flipperViews.clear();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == com.galmeto.future.R.id.kk_item_treasure_rootview) {
            Intent intent = new Intent(this, TreasureDetailActivity.class);
            // Reads the row from this activity's adapter field, not from the callback parameter of
            // the same name.
            intent.putExtra("rewardId", this.adapter.getData().get(position).rewardId);
            intent.putExtra("position", position);
            // Request code 22 is the case onActivityResult handles, so an OK result from the
            // detail screen reloads the list.
            startActivityForResult(intent, 22);
            EventReporter.reportEventWithParam("Luck_Paisa", "award_click", this.adapter.getData().get(position).rewardId + "");
        }
    }

    @Override
    public void onWinRewardEmpty() {
    }

    @Override
    public void onWinRewardLoaded(ArrayList<WinRewardInfoBean.WinRewardInfo> rewardInfoList) {
        // With no winners the flipper is hidden and emptied; the early return leaves flipperViews
        // as it was.
        if (rewardInfoList == null || rewardInfoList.isEmpty()) {
            viewFlipper.setVisibility(View.GONE);
            viewFlipper.removeAllViews();
            return;
        }
        // Old views are cleared before rebuilding, so repeated refreshes do not pile up entries.
        viewFlipper.removeAllViews();
        flipperViews.clear();
        viewFlipper.setVisibility(View.VISIBLE);
        // Example: 15 winners gives 10, and 4 winners gives 4.
        visibleRewardCount = rewardInfoList.size() > 10 ? 10 : rewardInfoList.size();

        for (int i = 0; i < visibleRewardCount; i++) {
            WinRewardInfoBean.WinRewardInfo rewardInfo = rewardInfoList.get(i);
            // Entries without a nickname or reward name get no view. If every entry is skipped,
            // setViews is not called and the flipper stays visible with no children.
            if (TextUtils.isEmpty(rewardInfo.nickname) || TextUtils.isEmpty(rewardInfo.rewardName)) {
                continue;
            }
            View view = View.inflate(this, com.galmeto.future.R.layout.kk_treasure_win_reward, null);
            ImageView imageView = view.findViewById(com.galmeto.future.R.id.kk_win_reward_avatar);
            // The avatar is requested at 30 dp converted to pixels for the current screen.
            AvatarImageLoader.loadResizedAvatar(this, rewardInfo.gender, AppUtil.dpToPx(30.0F), rewardInfo.userPortrait, imageView);
            TextView nameTextView = view.findViewById(com.galmeto.future.R.id.kk_win_reward_name);
            nameTextView.setText(rewardInfo.nickname);
            TextView infoTextView = view.findViewById(com.galmeto.future.R.id.kk_win_reward_info);
            infoTextView.setText(getString(com.galmeto.future.R.string.kk_treasure_won_msg, rewardInfo.rewardName));
            flipperViews.add(view);
        }
        // The list is handed to the flipper only when it holds at least one view.
        if (flipperViews != null && !flipperViews.isEmpty()) {
            viewFlipper.setViews(flipperViews);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The tracing hook runs first, then the key event goes to the normal handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, TreasureActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Each lifecycle override from here on wraps the super call with tracing begin and end
        // hooks for this class name.
        NBSAppInstrumentation.activityRestartBeginIns(TreasureActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TreasureActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TreasureActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TreasureActivity.class.getName());
        super.onStop();
    }
}
