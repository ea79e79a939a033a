/*
 * Shows a paged list of PK notices for one city and lets the user follow or unfollow either actor
 * on a notice, or open that actor's profile or room. newInstance stores the city id in the
 * arguments, and onCreate reads it back. initViews connects swipe-refresh, load-more and the retry
 * view to loadNotices, which keeps the page counter shared by those calls. The first load runs
 * from onActivityCreated through onVisible. The item type set for each notice picks the analytics
 * action names and what an avatar tap does.
 */
package com.galmeto.meshow.main.zone.pk;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.AdvanceNoticeBean;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.CancelFollowRequest;
import com.galmeto.kkcommon.sns.httpnew.reqtask.FollowRequest;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.FollowNotifier;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.meshow.main.zone.adapter.PkZoneAdapter;
import com.galmeto.meshow.main.zone.model.PkZoneItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Pk Zone
 */
public class PkZoneFragment extends BaseFragment {

    private static final String TAG = PkZoneFragment.class.getSimpleName();
    private AnimProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PkZoneAdapter adapter;

    private int cityId;
    /**
     * One-based page of the latest request. A load-more request moves it forward before sending
     * and moves it back if that request fails.
     */
    private int page;
    /**
     * Created on the first showLoading call and reused by later follow requests.
     */
    private LoadingDialog loadingDialog;

    /**
     * Every event is filed under the "pk_zone_page" page name, with the action and any key/value
     * params passed through.
     */
    private void trackEvent(String action, String... params) {
        EventReporter.report("pk_zone_page", action, params);
    }

    /**
     * The dialog is built once, but it is shown only while AppUtil reports the context's activity
     * as alive.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = AppUtil.createLoadingDialog(getContext(), ResourceUtil.getString(R.string.kk_loading));
        }
        if (AppUtil.isActivityAlive(getContext())) {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing if showLoading has never run.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Without this factory there are no arguments, and cityId stays 0.
     */
    public static PkZoneFragment newInstance(int cityId) {
        PkZoneFragment fragment = new PkZoneFragment();
        Bundle args = new Bundle();
        args.putInt("cityId", cityId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Toggles follow state for targetId. An already-followed user gets a confirm dialog before the
     * cancel request. Either path keeps the new follow state, as the room's follow does, and redraws
     * the list on success.
     */
    private void followUser(long targetId, int itemType) {
        // The branch is chosen from CommonSetting's follow record at the moment of the click.
        if (CommonSetting.getInstance().isFollowed(targetId)) {
            AppUtil.showFollowCancelDialog(getContext(), (dialogInterface, i) -> {
                    showLoading();
                    RequestDispatcher.getInstance().submit(new CancelFollowRequest(getContext(), result -> {
                        dismissLoading();
                        if (result.isSuccess()) {
                            FollowNotifier.notifyFollowChanged(false, targetId);
                            adapter.notifyDataSetChanged();
                        }
                    }, targetId));
            });
        } else {
            // item type 1: offline notice
            if (itemType == 1) {
                // The actor id is reported under the "roomId" key, matching the avatar events.
                trackEvent("offline_follow_click", "roomId", String.valueOf(targetId));
            } else {
                trackEvent("online_follow_click", "roomId", String.valueOf(targetId));
            }
            showLoading();
            RequestDispatcher.getInstance().submit(new FollowRequest(getContext(), targetId, 0L, result -> {
                // The dialog closes whether the request succeeded or failed; only success changes
                // follow state.
                dismissLoading();
                if (result.isSuccess()) {
                    FollowNotifier.notifyFollowChanged(true, targetId);
                    adapter.notifyDataSetChanged();
                    AppUtil.showToastResId(R.string.kk_room_follow_success);
                }
            }));
        }
    }

    /**
     * A null actor is ignored, so avatar taps on a notice without that side need no check first.
     * Offline items open the user profile. Other items enter the room, passing actorId for both
     * ids together with the actor's roomSource and screenType.
     */
    private void openActorProfile(AdvanceNoticeBean.AdvanceNotices.ActorInfo actorInfo, int itemType) {
        if (actorInfo == null) {
            return;
        }
        long roomId = actorInfo.actorId;
        if (itemType == 1) {
            trackEvent("offline_avatar_click", "roomId", String.valueOf(roomId));
            AppUtil.openUserProfile(getContext(), roomId);
        } else {
            trackEvent("online_avatar_click", "roomId", String.valueOf(roomId));
            AppUtil.enterRoom(getContext(), actorInfo.actorId, actorInfo.actorId, actorInfo.roomSource, actorInfo.screenType);
        }
    }

    /**
     * Example: page is 3 and loadMore is true, so page 4 is requested. If it fails, page returns
     * to 3 and the next scroll asks for 4 again. A refresh always requests page 1.
     */
    private void loadNotices(boolean loadMore) {
        if (loadMore) {
            page += 1;
        } else {
            page = 1;
        }
        KkApiClient.getInstance().getAdvanceNotice(cityId, page, new ResponseCallback<AdvanceNoticeBean>() {
            @Override
            public void onError(long code, String msg) {
                refreshLayout.setRefreshing(false);
                progressBar.setRetryView(msg);
                if (loadMore) {
                    page -= 1;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccess(AdvanceNoticeBean bean) {
                // lazyLoadEnabled is inherited from BaseFragment. The first successful response
                // reports "pk_empty" when it has no notices, then clears the flag so later
                // onVisible calls do not reload.
                if (lazyLoadEnabled) {
                    if (null == bean.advanceNotices || bean.advanceNotices.size() == 0) {
                        trackEvent("pk_empty");
                    }
                    lazyLoadEnabled = false;
                }
                // The path prefix is taken from every response, including empty ones.
                adapter.setPathPrefix(bean.pathPrefix);
                refreshLayout.setRefreshing(false);
                if (bean.advanceNotices != null && !bean.advanceNotices.isEmpty()) {
                    List<PkZoneItem> data = new ArrayList<>();
                    for (AdvanceNoticeBean.AdvanceNotices advanceNotices : bean.advanceNotices) {
                        // pkState 1 gives item type 0 (online), anything else type 1 (offline)
                        PkZoneItem item = new PkZoneItem(advanceNotices, advanceNotices.pkState == 1 ? 0 : 1);
                        data.add(item);
                    }
                    // Appended pages close the load-more footer. A refresh replaces all items and
                    // turns load-more back on.
                    if (loadMore) {
                        adapter.addData(data);
                        adapter.loadMoreComplete();
                    } else {
                        adapter.setNewData(data);
                        adapter.setEnableLoadMore(true);
                    }
                    Logger.logVerbose(TAG, "size == " + adapter.getItemCount());
                } else {
                    // An empty page ends paging when loading more. On a refresh it shows the
                    // no-data image in the empty view.
                    if (loadMore) {
                        adapter.loadMoreEnd();
                    } else {
                        progressBar.showNoDataImage();
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_frag_pk_zone;
    }

    @Override
    protected void initViews() {
        // The progress bar is built in code and used as the adapter's empty view, so its loading,
        // retry and no-data states appear in place of the list.
        progressBar = new AnimProgressBar(getContext());
        refreshLayout = (SwipeRefreshLayout) findView(R.id.kk_pk_zone_refresh);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));
        recyclerView = (RecyclerView) findView(R.id.kk_pk_zone_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no data until the first loadNotices call fills it.
        adapter = new PkZoneAdapter(null);
        adapter.setEmptyView(progressBar);
        adapter.setLoadMoreView(new LoadMoreView2());
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(() -> loadNotices(false));
        adapter.setOnLoadMoreListener(() -> loadNotices(true), recyclerView);
        // Retry shows the loading state, then reloads from page 1.
        progressBar.setRetryClickListener(v -> {
            progressBar.showLoading();
            loadNotices(false);
        });

        // The lambda's adapter parameter shadows the field, so the field is reached through
        // PkZoneFragment.this.adapter.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            final int viewId = view.getId();
            PkZoneItem item = PkZoneFragment.this.adapter.getItem(position);
            if (item == null) {
                return;
            }
            final AdvanceNoticeBean.AdvanceNotices advanceNotices = item.notice;
            if (advanceNotices == null) {
                return;
            }
            switch (viewId) {
                case R.id.kk_pk_zone_user_follow_left:
                    // Follow taps on a notice with no actor on that side are dropped here. Avatar
                    // taps rely on openActorProfile's own null check.
                    if (advanceNotices.leftActorInfo == null) {
                        return;
                    }
                    followUser(advanceNotices.leftActorInfo.actorId, item.getItemType());
                    break;
                case R.id.kk_pk_zone_user_avatar_left:
                    openActorProfile(advanceNotices.leftActorInfo, item.getItemType());
                    break;

                case R.id.kk_pk_zone_user_follow_right:
                    if (advanceNotices.rightActorInfo == null) {
                        return;
                    }
                    followUser(advanceNotices.rightActorInfo.actorId, item.getItemType());
                    break;
                case R.id.kk_pk_zone_user_avatar_right:
                    openActorProfile(advanceNotices.rightActorInfo, item.getItemType());
                    break;
            }
        });
    }

    @Override
    protected void onVisible() {
        // dataLoaded is set only in onActivityCreated, so no load starts before the views exist.
        if (dataLoaded && userVisible && lazyLoadEnabled) {
            loadNotices(false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is set before onVisible, so a fragment that is already visible loads at once.
        dataLoaded = true;
        onVisible();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, cityId keeps its default of 0.
        if (getArguments() != null) {
            cityId = getArguments().getInt("cityId");
        }
    }
}
