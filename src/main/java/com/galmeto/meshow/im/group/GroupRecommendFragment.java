/*
 * Lists recommended groups with paging and lets the user open a group's home page or send a join
 * request from the list. initViews connects the view and the presenter. Refresh and load-more
 * gestures call loadRecommend, item taps either open the group for a result or call joinGroup, and
 * the presenter's callbacks feed results and errors back to the view. One reused loading dialog
 * covers each join request, and either join callback dismisses it. The first load is lazy, gated
 * on dataLoaded, userVisible and lazyLoadEnabled. When the opened home page returns RESULT_OK with
 * a position, that row is marked joined.
 */
package com.galmeto.meshow.im.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.galmeto.future.R;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.okhttp.bean.RecommendGroups;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.im.activity.GroupHomePageActivity;
import com.galmeto.meshow.im.adapter.RecommendGroupAdapter;
import com.galmeto.meshow.im.group3.RecommendGroupsPresenter;
import com.galmeto.meshow.im.group4.GroupRecommendView;

public class GroupRecommendFragment extends BaseFragment {

    private RecommendGroupsPresenter recommendPresenter;
    private GroupRecommendView recommendAdapter;
    /**
     * Created on first use and reused for every join request.
     */
    private LoadingDialog loadingDialog;
    /**
     * Copied into the view's load-more switch on each loadData, so it must be set before that load
     * runs.
     */
    private boolean refreshOnShow;

    @Override
    protected int getLayoutId() {
        return R.layout.kk_frag_group_recommend;
    }

    private void dismissLoading() {
        // Both dialog helpers return early when the host activity is no longer alive, so late
        // presenter callbacks leave the dialog alone.
        if (!AppUtil.isActivityAlive(getContext())) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Callers here pass one name and value pair, such as "groupId" and the group id as text.
     */
    private void logEvent(String key, String... params) {
        EventReporter.reportParams("group_popular_page", key, params);
    }

    private void showLoading() {
        if (!AppUtil.isActivityAlive(getContext())) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = AppUtil.createLoadingDialog(getContext(), getString(R.string.kk_loading));
        }
        // A dialog that is already showing is not shown again, so repeated taps do not stack show
        // calls.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    protected void initViews() {
        recommendAdapter = new GroupRecommendView(getContext(), rootView);
        recommendPresenter = new RecommendGroupsPresenter(getContext());
        recommendAdapter.setListener(new GroupRecommendView.RecommendListener() {
            @Override
            public void onLoadMoreRequested() {
                recommendPresenter.loadRecommend(true);
            }

            @Override
            public void onRefresh() {
                recommendPresenter.loadRecommend(false);
            }

            @Override
            public void onItemChildClick(RecommendGroupAdapter adapter, View view, int position) {
                int id = view.getId();
                // Opening a group passes its list position along, so the returned result can point
                // back at the same row.
                if (id == R.id.kk_item_group_recommend_view) {
                    RecommendGroups.GroupList item = adapter.getItem(position);
                    if (item == null) return;
                    logEvent("item_click", "groupId", String.valueOf(item.id));
                    Intent intent = new Intent(getContext(), GroupHomePageActivity.class);
                    intent.putExtra("id", item.id);
                    intent.putExtra("position", position);
                    // 24 is the request code that onActivityResult checks for.
                    startActivityForResult(intent, 24);
                } else if (id == R.id.kk_item_group_recommend_btn) {
                    // The dialog is shown before the item lookup, so the null branch must dismiss
                    // it again; otherwise it would stay up with no request pending.
                    showLoading();
                    RecommendGroups.GroupList item = adapter.getItem(position);
                    if (item == null) {
                        dismissLoading();
                        return;
                    }
                    logEvent("join_click", "groupId", String.valueOf(item.id));
                    // joinGroup receives the position so that onJoined can update the same row.
                    recommendPresenter.joinGroup(item, position);
                }
            }
        });
        recommendPresenter.setView(new RecommendGroupsPresenter.RecommendGroupsView() {
            @Override
            public void onRecommendLoaded(boolean append, RecommendGroups recommendGroups) {
                recommendAdapter.showGroups(append, recommendGroups);
            }

            @Override
            public void onRecommendError(boolean append, long errorCode, String error) {
                recommendAdapter.onLoadFailed(append, errorCode, error);
            }

            @Override
            public void onJoined(RecommendGroups.GroupList group, int position) {
                // Both join outcomes dismiss the dialog first, pairing with the showLoading call
                // in the join click.
                dismissLoading();
                recommendAdapter.showJoinSent(group, position);
            }

            @Override
            public void onJoinError(long errorCode, String error) {
                dismissLoading();
                recommendAdapter.onError(errorCode, error);
            }
        });
    }

    @Override
    protected void onVisible() {
        // All three flags must be true; loadData then clears lazyLoadEnabled, so this gate passes
        // once until the flag is set again.
        if (dataLoaded && userVisible && lazyLoadEnabled) {
            loadData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // dataLoaded is set only once the activity exists; calling onVisible here catches a
        // fragment that became visible earlier.
        dataLoaded = true;
        onVisible();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry no data or are not RESULT_OK are ignored.
        if (data == null) return;
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 24) {
            // The default of -1 marks a missing extra. Only positions of 0 and above are marked joined.
            int position = data.getIntExtra("position", -1);
            if (position >= 0) {
                NullSafe.ifPresent(recommendAdapter, a -> {
                    postToMainThread(() -> recommendAdapter.markItemJoined(position));
                });

            }
        }
    }

    public void loadData() {
        // Does nothing until initViews has created the presenter.
        NullSafe.ifPresent(recommendPresenter, p -> {
            // Clearing lazyLoadEnabled first keeps later onVisible calls from loading again.
            lazyLoadEnabled = false;
            // The view's load-more switch is taken from refreshOnShow on every first-page load.
            recommendAdapter.setLoadMoreEnabled(refreshOnShow);
            recommendPresenter.loadRecommend(false);
        });
    }

    public void setRefreshOnShow(boolean refreshOnShow) {
        this.refreshOnShow = refreshOnShow;
    }
}
