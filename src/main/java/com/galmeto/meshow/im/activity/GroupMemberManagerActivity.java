/*
 * Connects a GroupMemberManagerView panel to GroupManagePresenter. Panel actions reach the
 * presenter through panelListener, and presenter callbacks on this view are forwarded to the
 * panel. The group info comes from the "group_info" extra. isHomePage picks the title and is
 * passed with every member page. Callbacks that report a completed change set pendingResult to OK,
 * and onBackPressed returns it.
 */
package com.galmeto.meshow.im.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.okhttp.bean.GroupInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupMemberListInfo;
import com.galmeto.kkcommon.ui.TrackedPage;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.im.group2.GroupManageView;
import com.galmeto.meshow.im.group3.GroupManagePresenter;
import com.galmeto.meshow.im.group4.GroupMemberManagerView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.List;

@TrackedPage
@NBSInstrumented
public class GroupMemberManagerActivity extends BaseMvpActivity<GroupManageView, GroupManagePresenter> implements GroupManageView {

    private GroupMemberManagerView memberPanel;
    private boolean isHomePage;

    /**
     * Starts as RESULT_CANCELED. showGroupDismissed, showLoading, hideLoading and showEmpty set it
     * to OK, and it is applied only in onBackPressed.
     */
    private int pendingResult = Activity.RESULT_CANCELED;

    /**
     * Each panel action maps to exactly one presenter call, wrapped in NullSafe.ifPresent:
     * removeAdmin calls removeMember, deleteMembers calls deleteGroups, loadMembers calls
     * loadMemberList, addAdmins calls dismissGroups and transferOwner calls quitGroup.
     */
    private GroupMemberManagerView.GroupMemberActionListener panelListener = new GroupMemberManagerView.GroupMemberActionListener() {

        @Override
        public void onRoleChanged(int role) {
            // The role value itself becomes the result code, and the screen finishes at once
            // without consulting pendingResult.
            setResult(role);
            finish();
        }

        @Override
        public void removeAdmin(long memberId) {
            NullSafe.ifPresent(mPresenter, p -> p.removeMember(memberId));
        }

        @Override
        public void deleteMembers(List<Long> deleteList) {
            NullSafe.ifPresent(mPresenter, p -> p.deleteGroups(deleteList));
        }

        @Override
        public void loadMembers(long identity, int pageIdx, int pageSize) {
            NullSafe.ifPresent(mPresenter, p -> p.loadMemberList(identity, pageIdx, pageSize));
        }

        @Override
        public void addAdmins(List<Long> addList) {
            NullSafe.ifPresent(mPresenter, p -> p.dismissGroups(addList));
        }

        @Override
        public void transferOwner(long memberId) {
            NullSafe.ifPresent(mPresenter, p -> p.quitGroup(memberId));
        }
    };

    private void initViews() {
        initTitleBar(getString(isHomePage ? R.string.kk_All_Members : R.string.kk_squad_member_ship_mgmt));
        // The panel is built on the layout root and keeps panelListener for all of its later
        // requests.
        memberPanel = new GroupMemberManagerView(this, findViewById(R.id.group_memeber_mamager_root), panelListener);
    }

    private void loadData() {
        // The presenter receives the group info from the extra before the panel's first refresh
        // starts. This call is not wrapped in NullSafe, unlike the others.
        if (getIntent() != null && getIntent().getSerializableExtra("group_info") != null)
            mPresenter.setGroupInfo((GroupInfo) getIntent().getSerializableExtra("group_info"));
        NullSafe.ifPresent(memberPanel, mp -> memberPanel.refreshData(false));
    }

    @Override
    public void showGroupDismissed(long groupId) {
        NullSafe.ifPresent(memberPanel, mp -> mp.onRemoveGroupAdminSuccess(groupId));
        pendingResult = Activity.RESULT_OK;
    }

    @Override
    public void showGroupUpdate(GroupInfo groupInfo) {
        NullSafe.ifPresent(memberPanel, mp -> mp.setGroupInfo(groupInfo));
    }

    @Override
    public void showLoading() {
        NullSafe.ifPresent(memberPanel, GroupMemberManagerView::onSetAdminSuccess);
        pendingResult = Activity.RESULT_OK;
    }

    @Override
    public void showCount(int count) {
        NullSafe.ifPresent(memberPanel, mp -> mp.onGotGroupMembersFailed(count));
    }

    @Override
    public void hideLoading() {
        NullSafe.ifPresent(memberPanel, GroupMemberManagerView::onDeleteMemberSuccess);
        pendingResult = Activity.RESULT_OK;
    }

    @Override
    public void showMemberPage(GroupMemberListInfo listData, int role) {
        // isHomePage goes along with every page of members, so the panel can render the home-page
        // variant.
        NullSafe.ifPresent(memberPanel, mp -> mp.onGotGroupMembers(isHomePage, listData, role));
    }

    @Override
    public void showEmpty() {
        NullSafe.ifPresent(memberPanel, GroupMemberManagerView::onSetOwnerSuccess);
        pendingResult = Activity.RESULT_OK;
    }

    @Override
    public void onBackPressed() {
        // Without an OK change the result is left untouched, so the caller sees Android's default
        // RESULT_CANCELED.
        if (pendingResult == Activity.RESULT_OK)
            setResult(pendingResult);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupMemberManagerActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_group_member_manager_activity);
        // isHomePage has to be read before initViews, because the title depends on it.
        isHomePage = getIntent().getBooleanExtra("isHomePage", false);
        initViews();
        loadData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The panel is released after the superclass teardown.
        NullSafe.ifPresent(memberPanel, GroupMemberManagerView::release);
    }

    /**
     * This and the lifecycle overrides below only wrap the superclass calls in performance-tracing
     * hooks.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, GroupMemberManagerActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupMemberManagerActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupMemberManagerActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupMemberManagerActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupMemberManagerActivity.class.getName());
        super.onStop();
    }
}
