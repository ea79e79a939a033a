/*
 * Shows the settings screen for the user's default group: it fetches the group, then fills an info
 * panel, a quit-or-disband button, a member preview and a news preview. loadGroupInfo is the entry
 * point. Its success stores the group in the groupInfo field and only then starts loadMembers and
 * loadGroupNews, which is why the click handlers check that field for null first. Returning with
 * RESULT_OK from the home page, news or member manager screens runs the whole load again. Quitting
 * or disbanding calls the server first, then clears locally stored group data and the group
 * conversation, and closes the screen.
 */
package com.galmeto.meshow.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bangim.core.im.BadgeDrawables;
import com.galmeto.bangim.logic.im.data.StrangerManager;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.okhttp.bean.GroupInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupInfoBean;
import com.galmeto.kkcommon.okhttp.bean.GroupMemberListInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupNewsListBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.im.view.GroupDynamicView;
import com.galmeto.meshow.im.view.GroupInfoView;
import com.galmeto.meshow.im.view.GroupMemberView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import java.util.List;

/**
 * Keeps the last loaded group in groupInfo; the view fields are bound once in initViews and reused
 * by every reload.
 */
@NBSInstrumented
public class IMGroupSettingActivity extends BaseActivity {

    /**
     * Null until a load succeeds with a group, and set back to null if a later load returns none;
     * the click handlers return early while it is null.
     */
    private GroupInfo groupInfo;

    /**
     * 详情
     */
    private GroupInfoView groupInfoView;

    /**
     * 退群、解散群
     */
    private TextView quitAndDeleteView;

    /**
     * 群成员
     */
    private GroupMemberView memberView;

    /**
     * 群动态
     */
    private GroupDynamicView dynamicView;

    /**
     * 加载提示
     */
    private AnimProgressBar loadingBar;

    /**
     * 等待对话框
     */
    private LoadingDialog loadingDialog;
    /**
     * 确认对话框
     */
    private Dialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tracing calls bracket the lifecycle method, so view setup and the first request are
        // started between the begin and end calls.
        NBSTraceEngine.startTracing(IMGroupSettingActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_group_setting);
        // Must run before loadGroupInfo, because the load callbacks write to loadingBar,
        // quitAndDeleteView and the other views found here.
        initViews();
        loadGroupInfo();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        initTitleBar(getString(R.string.kk_group_set_title));
        groupInfoView = findViewById(R.id.group_info_v);
        View groupInfoHub = findViewById(R.id.group_info_view);
        groupInfoHub.setOnClickListener(v -> {
            if (groupInfo == null) {
                return;
            }
            reportEvent("more_info_click");
            final Intent intent = new Intent(IMGroupSettingActivity.this, GroupHomePageActivity.class);
            intent.putExtra("id", groupInfo.id);
            // Request code 18 is one of the three codes that onActivityResult reloads on.
            startActivityForResult(intent, 18);
        });
        quitAndDeleteView = findViewById(R.id.quit_and_delete_tv);
        quitAndDeleteView.setOnClickListener(v -> {
            if (groupInfo == null) {
                return;
            }
            // identity 2 gets the disband confirmation and any other value gets quit-and-delete;
            // loadGroupInfo uses the same test to pick the button text.
            if (groupInfo.identity == 2) {
                // The dialog is kept in confirmDialog so that onDestroy can dismiss it if it is
                // still showing.
                confirmDialog = AppUtil.showDialogWithTwoButtons(this, null, AppUtil.getResStringApp(R.string.kk_delete_and_disassemble_group),
                        AppUtil.getResStringApp(com.galmeto.bangim.R.string.kk_Confirm_), (dialog, which) -> {
                    EventReporter.report("group_disband_dialog", "confirm_click");
                    disbandGroup();
                }, AppUtil.getResStringApp(R.string.kk_Cancel_), (dialog, which) -> {
                    EventReporter.report("group_disband_dialog", "cancel_click");
                    dialog.dismiss();
                }, true);
                reportEvent("group_disband_dialog");
            } else {
                confirmDialog = AppUtil.showDialogWithTwoButtons(this, null, AppUtil.getResStringApp(R.string.kk_delete_and_quit_group),
                        AppUtil.getResStringApp(com.galmeto.bangim.R.string.kk_Confirm_), (dialog, which) -> {
                    quitGroup();
                    EventReporter.report("group_setting_page", "quite_and_delete_group_ok_click");
                }, AppUtil.getResStringApp(R.string.kk_Cancel_), (dialog, which) -> {
                    dialog.dismiss();
                    EventReporter.report("group_setting_page", "quite_and_delete_group_forget_click");
                }, true);
                EventReporter.report("group_setting_page", "quite_and_delete_group_click");
            }
        });

        memberView = findViewById(R.id.kk_group_setting_mem);
        dynamicView = findViewById(R.id.kk_group_setting_dynamic);
        {
            // Initialised here, before loadGroupNews decides whether the section is shown or
            // hidden.
            dynamicView.init();
        }

        memberView.setOnClickListener(v -> openMemberManager());

        loadingBar = findViewById(R.id.kk_group_setting_loading);
        // Retry shows the spinner again and repeats the full load, including members and news.
        loadingBar.setRetryClickListener(v -> {
            loadingBar.setVisibility(View.VISIBLE);
            loadingBar.showLoading();
            loadGroupInfo();
        });
        dynamicView.setOnClickListener(v -> {
            if (groupInfo == null) {
                return;
            }
            Intent intent = new Intent(IMGroupSettingActivity.this, GroupDynamicActivity.class);
            intent.putExtra("groupId", groupInfo.id);
            intent.putExtra("isJoin", true);
            // Request code 25 also triggers a reload when the news screen returns RESULT_OK.
            startActivityForResult(intent, 25);
            EventReporter.report("group_setting_page", "dynamic_more_click");
        });
    }

    /**
     * 获取群信息
     */
    public void loadGroupInfo() {
        KkApiClient.getInstance().getDefaultGroupInfo(new ResponseCallback<GroupInfoBean>() {
            @Override
            public void onError(long errCode, String msg) {
                // On failure the bar stays visible with a retry view and the server message; the
                // sections below keep their previous state.
                loadingBar.setVisibility(View.VISIBLE);
                loadingBar.setRetryView(msg);
            }

            @Override
            public void onSuccess(GroupInfoBean bean) {
                // The group is passed to saveGroupInfo before the null check, so a response
                // without a group is passed on as null too.
                AppUtil.saveGroupInfo(bean.groupInfo);
                groupInfo = bean.groupInfo;
                // No group means a no-data image and an error dialog, and neither members nor news
                // are requested.
                if (groupInfo == null) {
                    loadingBar.setVisibility(View.VISIBLE);
                    loadingBar.showNoDataImage();
                    AppUtil.showErrorDialog(IMGroupSettingActivity.this, R.string.kk_group_no_used);
                    return;
                }
                loadingBar.setVisibility(View.GONE);
                loadingBar.hideAll();
                // Only runs when groupInfoView was found in the layout.
                NullSafe.ifPresent(groupInfoView, infoView -> groupInfoView.setGroupInfo(bean.groupInfo));
                if (groupInfo.identity != 2) {
                    quitAndDeleteView.setVisibility(View.VISIBLE);
                }
                // For example, identity 2 gives the disband text and identity 1 gives the
                // quit-and-delete text.
                quitAndDeleteView.setText(groupInfo.identity == 2
                        ? AppUtil.getResStringApp(R.string.kk_disband_group)
                        : AppUtil.getResStringApp(R.string.kk_quit_and_delete_group));
                quitAndDeleteView.setVisibility(View.VISIBLE);
                /*加载成员*/
                loadMembers(groupInfo.id);
                loadGroupNews(groupInfo.id);
            }
        });
    }

    /**
     * 加载成员信息
     *
     * @param groupId 群id
     */
    public void loadMembers(long groupId) {
        // The fixed arguments 0 and 5 are sent together with the group id.
        KkApiClient.getInstance().getGroupMembers(0, 5, groupId,
                new ResponseCallback<GroupMemberListInfo>() {
                    @Override
                    public void onError(long errCode, String msg) {
                        // A failure hides the whole member section and shows the message as a
                        // toast.
                        memberView.setVisibility(View.GONE);
                        AppUtil.showToastMessage(msg);
                    }

                    @Override
                    public void onSuccess(GroupMemberListInfo groupMemberListInfo) {
                        memberView.setPageName("group_setting_page");
                        // Reads the id from the groupInfo field, which equals the groupId argument
                        // when called from loadGroupInfo.
                        memberView.setGroupId(groupInfo.id);
                        memberView.setVisibility(View.VISIBLE);
                        // A tap inside the member data opens the same manager screen as a tap on
                        // the view itself.
                        memberView.setMemberData(groupMemberListInfo, v -> openMemberManager());
                        memberView.showAddButton();
                    }
                });
    }

    /**
     * 加载群动态
     *
     * @param groupId 群id
     */
    private void loadGroupNews(long groupId) {
        KkApiClient.getInstance().getGroupNews(groupId, 0, 10, 1,
                new ResponseCallback<GroupNewsListBean>() {
                    @Override
                    public void onError(long errCode, String msg) {
                        dynamicView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(GroupNewsListBean bean) {
                        List<GroupNewsListBean.PreviewNewsList> list = bean.previewNewsList;
                        // A null or empty preview list hides the section, just as an error does.
                        if (list == null || list.isEmpty()) {
                            dynamicView.setVisibility(View.GONE);
                        } else {
                            dynamicView.setVisibility(View.VISIBLE);
                            dynamicView.setDynamicData(bean.videoPathPrefix, bean.pathPrefix, bean.previewNewsList);
                        }
                    }
                });
    }

    /**
     * 打开群管理
     */
    private void openMemberManager() {
        if (groupInfo == null) {
            return;
        }
        reportEvent("member_more_lick");
        final Intent intent = new Intent(IMGroupSettingActivity.this, GroupMemberManagerActivity.class);
        // The whole GroupInfo is passed as an extra; request code 100 triggers a reload on
        // RESULT_OK.
        intent.putExtra("group_info", groupInfo);
        startActivityForResult(intent, 100);
    }

    /**
     * 退群
     */
    private void quitGroup() {
        // The loading dialog is shown before the request and dismissed on both outcomes; on error
        // the screen stays open and nothing local changes.
        showLoadingDialog();
        KkApiClient.getInstance().clearHistory(new ResponseCallback<BaseResponse>() {
            @Override
            public void onError(long errCode, String msg) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoadingDialog();
                // Local cleanup happens only after the server reports success, and the screen then
                // finishes.
                clearLocalGroupData();
                finish();
            }
        });
    }

    /**
     * 解散群
     */
    private void disbandGroup() {
        showLoadingDialog();
        KkApiClient.getInstance().clearMessages(new ResponseCallback<BaseResponse>() {
            @Override
            public void onError(long errCode, String msg) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoadingDialog();
                // The same order as in quitGroup: dismiss the dialog, clear local data, then
                // close.
                clearLocalGroupData();
                finish();
            }
        });
    }

    /**
     * 清除群信息储存在本地的相关数据
     */
    private void clearLocalGroupData() {
        // 清空本地数据
        CommonSetting.getInstance().saveUserGroupInfo(null);
        // Both stored settings are cleared even when groupInfo is null.
        CommonSetting.getInstance().saveGroupMsgStatus(null);
        // Removing the conversation needs the group id, so it is skipped when no group is loaded.
        if (groupInfo != null) {
            // The numeric id is converted to the identifier form used by both StrangerManager and
            // the IM SDK.
            String groupId = BadgeDrawables.toGroupIdentifier(groupInfo.id);
            StrangerManager.getInstance().removeConversation(groupId);
            TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, groupId);
        }
        // Posted last, after all local data for the group has been cleared.
        EventBusHelper.postCustomEvent(new CustomEvent<>(-65431));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For example, returning from the member manager (code 100) with RESULT_OK shows the
        // spinner and reloads; a cancelled result or any other code changes nothing.
        if (resultCode == Activity.RESULT_OK &&
                (requestCode == 18 || requestCode == 25 || requestCode == 100)) {
            loadingBar.setVisibility(View.VISIBLE);
            loadingBar.showLoading();
            loadGroupInfo();
        }
    }

    private void showLoadingDialog() {
        // Created lazily on first use and reused by later quit or disband requests.
        if (loadingDialog == null) {
            loadingDialog = AppUtil.createLoadingDialog(this, getString(R.string.kk_loading));
        }
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void dismissDialog() {
        // Dismisses only a dialog that exists and is still showing.
        if (null != confirmDialog && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    private void reportEvent(String fromWhere) {
        EventReporter.report("group_setting_page", fromWhere);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the confirmation dialog so it does not outlive the activity's window.
        dismissDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reported after super, which by default finishes the activity.
        reportEvent("group_setting_back_click");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, IMGroupSettingActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(IMGroupSettingActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(IMGroupSettingActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(IMGroupSettingActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(IMGroupSettingActivity.class.getName());
        super.onStop();
    }

}
