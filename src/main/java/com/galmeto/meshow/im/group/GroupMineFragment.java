/*
 * Hosts the user's own group page: a header with the current group, a task and ranking pager, a
 * rule dialog and an unread message count. The group arrives through setGroupInfo, possibly before
 * initViews. refreshData pushes it into the header and, when a group exists, asks the unread
 * observer for that group's count; the observer's callback then updates the header. Header clicks
 * are reported as events under one page key, and the create action is passed to a RefreshListener
 * supplied by the host. onDestroy releases the header and unregisters the observer.
 */
package com.galmeto.meshow.im.group;

import android.text.TextUtils;

import com.galmeto.bangim.core.im.BadgeDrawables;
import com.galmeto.future.R;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.okhttp.bean.GroupInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.im.group3.GroupUnreadObserver;
import com.galmeto.meshow.im.group4.GroupMineHeader;
import com.galmeto.meshow.room.util.RoomTextUtil;

public class GroupMineFragment extends BaseFragment {

    private GroupMineHeader pagerAdapter;
    private GroupInfo groupInfo;
    /**
     * Set by setGroupInfo even when the group is null, so initViews can tell a handed-over null
     * group apart from nothing handed over yet.
     */
    private boolean groupInfoHandedOver;
    private GroupUnreadObserver entryPresenter;
    private RefreshListener refreshListener;

    @Override
    protected int getLayoutId() {
        return R.layout.kk_frag_group_mine;
    }

    private void logEvent(String key) {
        EventReporter.report("my_squad_page", key);
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
        groupInfoHandedOver = true;
    }

    @Override
    protected void initViews() {
        pagerAdapter = new GroupMineHeader(rootView, getContext());

        pagerAdapter.setListener(new GroupMineHeader.GroupMineListener() {
            @Override
            public void onCreateClick() {
                // The create action only signals the host to refresh; with no listener set, the
                // click does nothing.
                NullSafe.ifPresent(refreshListener, r -> {
                    refreshListener.onRefresh();
                });
            }

            @Override
            public void onGroupCardClick(String url) {
                logEvent("entry_click");
                RoomTextUtil.openEntryUrl(getContext(), url);
            }

            @Override
            public void onPageSelected(int position) {
                // Only pages 0 and 1 are reported; any other position logs nothing.
                if (position == 0) {
                    logEvent("task_click");
                } else if (position == 1) {
                    logEvent("ranking_click");
                }
            }

            @Override
            public void onDescClick() {
                logEvent("rule_click");
                AppUtil.showAlertById(getContext(), R.string.kk_group_task_rule);
            }
        });

        entryPresenter = new GroupUnreadObserver(getContext());
        entryPresenter.setListener(new GroupUnreadObserver.UnreadListener() {
            @Override
            public void onUnreadCount(long count) {
                // The count is applied only if the header still exists when the observer calls
                // back.
                NullSafe.ifPresent(pagerAdapter, a -> pagerAdapter.setMsgCount(count));
            }
        });
        // What the hub handed over before this view existed (a group or none) is shown now.
        if (groupInfoHandedOver) refreshData();
    }

    public void loadEntries(String key) {
        // An empty key skips the request, and the request also needs initViews to have created the
        // observer.
        if (TextUtils.isEmpty(key)) return;
        NullSafe.ifPresent(entryPresenter, p -> entryPresenter.loadUnreadCount(key));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NullSafe.ifPresent(pagerAdapter, p -> pagerAdapter.release());
        NullSafe.ifPresent(entryPresenter, p -> entryPresenter.unregister());
    }

    public void refreshData() {
        // The header receives groupInfo as it is, null included; before initViews this step is
        // skipped, and initViews repeats it through the handed-over flag.
        NullSafe.ifPresent(pagerAdapter, p -> {
            pagerAdapter.updateGroupInfo(groupInfo);
            pagerAdapter.stopLoading();
        });
        // The unread count is fetched only for an existing group, keyed by
        // BadgeDrawables.buildEntryKey of its id.
        NullSafe.ifPresent(groupInfo, g -> loadEntries(BadgeDrawables.buildEntryKey(groupInfo.id)));
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
