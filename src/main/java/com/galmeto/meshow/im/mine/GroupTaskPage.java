/*
 * Shows the group's task list, runs each task's action by its status and type, and claims rewards
 * behind a loading dialog. getView inflates the layout once and wires its listeners, and loadTasks
 * fills the list. The taskEnabled flag, set through setTaskEnabled, gates every child click and
 * also sets the adapter's edit mode on each load. Status 0 tasks are handled by type, where
 * check-in claims its reward at once and the other types open chat, member management or a room.
 * Status 1 tasks claim their reward. A successful claim sets the status to 2 in place, redraws
 * that row and runs the optional listener.
 */
package com.galmeto.meshow.im.mine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.okhttp.bean.GroupInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupTasksBean;
import com.galmeto.kkcommon.okhttp.bean.ReceiveTaskReward;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.im.activity.GroupMemberManagerActivity;
import com.galmeto.meshow.im.adapter.GroupTaskAdapter;
import com.galmeto.meshow.im.bean.TaskFirstRoom;
import com.galmeto.meshow.room.util.RoomTextUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 任务页面
 */
public class GroupTaskPage implements Page {

    private Context context;
    private View rootView;

    /**
     * Created on the first showLoading call and reused by both claim paths.
     */
    private LoadingDialog loadingDialog;

    private GroupTaskAdapter taskAdapter;
    /**
     * Optional callback run after each successful reward claim.
     */
    private Action taskListener;
    /**
     * Defaults to false, so until setTaskEnabled(true) is called every child click only shows a
     * toast.
     */
    private boolean taskEnabled;

    private AnimProgressBar progressBar;

    private RecyclerView taskList;
    private TextView timeText;
    private SwipeRefreshLayout refreshLayout;

    public GroupTaskPage(Context context) {
        this.context = context;
    }

    /**
     * Skipped once isActivityAlive reports the context's activity gone, the same guard used in
     * showLoading.
     */
    private void dismissLoading() {
        if (!AppUtil.isActivityAlive(context)) {
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 领取任务奖励
     */
    private void claimReward(GroupTasksBean.TaskInfoBean taskInfoBean, int position) {
        // Reached from handleTaskClick for type 1 tasks in status 0, so a check-in is claimed with
        // a single tap.
        showLoading();
        KkApiClient.getInstance().getReceiveTaskReward(taskInfoBean.id, new ResponseCallback<ReceiveTaskReward>() {

            @Override
            public void onSuccess(ReceiveTaskReward receiveTaskReward) {
                dismissLoading();

                // Marks the task claimed in the bean itself instead of reloading the list, then
                // redraws only the row at the position captured when it was clicked.
                taskInfoBean.status = 2;
                taskAdapter.notifyItemChanged(position);
                AppUtil.showToastMessage(context.getString(R.string.kk_group_task_received, String.valueOf(receiveTaskReward.rewardValue)));
                NullSafe.ifPresent(taskListener, callback -> taskListener.run());
            }

            @Override
            public void onError(long errorCode, String errorMessage) {
                // On failure only the dialog closes; the task keeps its status, so the user can
                // tap it again.
                dismissLoading();
            }
        });
    }

    /**
     * Formats epoch milliseconds as 24-hour hours and minutes in the default time zone, e.g. 09:30
     * local gives "09:30".
     */
    private String formatTime(long time) {
        SimpleDateFormat form = new SimpleDateFormat("HH:mm");
        return form.format(new Date(time));
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // The progress bar is the adapter's empty view, so loading, retry and no-data states
        // appear in place of the list.
        progressBar = new AnimProgressBar(context);

        timeText = rootView.findViewById(R.id.kk_group_mine_task_time);
        refreshLayout = rootView.findViewById(R.id.kk_group_mine_task_refresh);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));
        refreshLayout.setEnabled(true);

        taskList = rootView.findViewById(R.id.kk_group_mine_task_rv);
        taskList.setLayoutManager(new LinearLayoutManager(context));
        taskAdapter = new GroupTaskAdapter(0);
        taskAdapter.setEmptyView(progressBar);
        taskList.setAdapter(taskAdapter);

        // Retry shows loading in the progress bar, stops the pull spinner and fetches the whole
        // list again.
        progressBar.setRetryClickListener(view -> {
            progressBar.showLoading();
            refreshLayout.setRefreshing(false);
            loadTasks(false);
        });

        // 设置刷新监听器
        refreshLayout.setOnRefreshListener(() -> {
            loadTasks(false);
        });

        // 设置列表子项点击监听器
        taskAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Checked before the item lookup, so while tasks are disabled no task action runs.
            if (!taskEnabled) {
                // 未开启任务开关
                AppUtil.showToastMessage(context.getString(R.string.kk_group_task_enabled));
                return;
            }
            GroupTasksBean.TaskInfoBean taskInfoBean = taskAdapter.getItem(position);
            if (taskInfoBean == null) {
                return;
            }
            // Status 0 goes to handleTaskClick and 1 to handleTaskReward; any other value,
            // including the 2 set after a claim, does nothing on click.
            switch (taskInfoBean.status) {
                case 0:
                    handleTaskClick(taskInfoBean, position);
                    break;

                case 1:
                    handleTaskReward(taskInfoBean, position);
                    break;
            }
        });
    }

    /**
     * 处理任务奖励
     */
    private void handleTaskReward(GroupTasksBean.TaskInfoBean taskInfoBean, int position) {
        // The id is cast to int only to choose the analytics event; ids outside 2 to 5 report
        // nothing but still claim their reward.
        switch ((int) taskInfoBean.id) {
            case 2:
                trackEvent("talk_reward_click");
                break;

            case 3:
                trackEvent("friend_reward_click");
                break;

            case 4:
                trackEvent("room_reward_click");
                break;

            case 5:
                trackEvent("gifting_reward_click");
                break;
        }

        // The dialog is shown before the request and closed in both callbacks.
        showLoading();
        KkApiClient.getInstance().receiveTaskReward(taskInfoBean.id, new ResponseCallback<ReceiveTaskReward>() {

            @Override
            public void onSuccess(ReceiveTaskReward receiveTaskReward) {
                dismissLoading();

                taskInfoBean.status = 2;
                taskAdapter.notifyItemChanged(position);
                AppUtil.showToastMessage(context.getString(R.string.kk_group_task_received, String.valueOf(receiveTaskReward.rewardValue)));
                NullSafe.ifPresent(taskListener, callback -> taskListener.run());
            }

            @Override
            public void onError(long errorCode, String errorMessage) {
                dismissLoading();
            }
        });
    }

    /**
     * 上报事件
     */
    private void trackEvent(String action) {
        EventReporter.report("my_squad_page", action);
    }

    /**
     * Skips when the activity is gone, builds the dialog once, and does not show it a second time
     * if it is already up.
     */
    private void showLoading() {
        if (!AppUtil.isActivityAlive(context)) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = AppUtil.createLoadingDialog(context, context.getString(R.string.kk_loading));
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 处理任务点击
     */
    private void handleTaskClick(GroupTasksBean.TaskInfoBean bean, int position) {
        // Types outside 1 to 4 do nothing, not even report an event.
        switch (bean.type) {
            case 1:
                trackEvent("check_in_click");
                claimReward(bean, position);
                break;

            case 2:
                trackEvent("talk_click");
                RoomTextUtil.openTalk(context);
                break;

            case 3:
                trackEvent("friend_click");
                // 打开群成员管理页面
                Intent memberManager = new Intent(context, GroupMemberManagerActivity.class);
                // The group info extra is added only when the stored JSON is non-empty and parses;
                // the member screen opens either way.
                String groupInfoJson = CommonSetting.getInstance().getGroupInfoJson();
                if (!TextUtils.isEmpty(groupInfoJson)) {
                    GroupInfo groupInfo = GsonUtils.fromJson(groupInfoJson, GroupInfo.class);
                    if (groupInfo != null) {
                        memberManager.putExtra("group_info", groupInfo);
                    }
                }
                context.startActivity(memberManager);
                break;

            case 4:
                // Type 4 covers two tasks told apart by id: id 4 reports "room_click" and any
                // other id reports "gifting_click".
                trackEvent(bean.id == 4 ? "room_click" : "gifting_click");
                String roomJson = CommonSetting.getInstance().getTaskFirstRoomJson();
                // A missing or unparsable stored room shows a try-again-later toast and enters
                // nothing.
                if (TextUtils.isEmpty(roomJson)) {
                    AppUtil.showToastResId(R.string.kk_Please_try_again_later);
                    return;
                }
                TaskFirstRoom firstRoom = (TaskFirstRoom) GsonUtils.parseJson(roomJson, TaskFirstRoom.class);
                if (firstRoom == null) {
                    AppUtil.showToastResId(R.string.kk_Please_try_again_later);
                    return;
                }
                // The room id is passed for both id arguments, with the stored stream type.
                AppUtil.enterRoom(context, firstRoom.roomId, firstRoom.roomId, firstRoom.roomSource, firstRoom.streamType);
                break;
        }
    }

    /**
     * 设置领取奖励监听器
     */
    public void setListener(Action listener) {
        this.taskListener = listener;
    }

    @Override
    public View getView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.kk_page_group_mine_task, null);
            initViews();
        }
        return rootView;
    }

    /**
     * 更新刷新状态
     */
    public void updateRefreshState(boolean refreshState) {
        // Does nothing before getView has built the layout, and only acts when the state differs;
        // disabling also stops a running refresh spinner.
        NullSafe.ifPresent(refreshLayout, layout -> {
            // 状态与启用状态不一致时修正
            if (refreshState != refreshLayout.isEnabled()) {
                refreshLayout.setEnabled(refreshState);
                if (refreshLayout.isRefreshing() && !refreshState) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * 设置任务是否启用
     */
    public void setTaskEnabled(boolean enabled) {
        this.taskEnabled = enabled;
    }

    /**
     * 加载任务列表
     */
    public void loadTasks(boolean editModeEnabled) {
        KkApiClient.getInstance().getGroupTasks(new ResponseCallback<GroupTasksBean>() {

            @Override
            public void onSuccess(GroupTasksBean groupTasksBean) {
                timeText.setText(context.getString(R.string.kk_group_task_time, formatTime(groupTasksBean.endTime)));

                // Edit mode follows taskEnabled as it is when the response arrives, so a later
                // setTaskEnabled call only affects rows after the next load.
                taskAdapter.setEditMode(taskEnabled);
                refreshLayout.setRefreshing(false);

                // A missing or empty task list shows the no-data image; otherwise the rows are
                // replaced with the new list.
                if (groupTasksBean.taskInfo == null || groupTasksBean.taskInfo.isEmpty()) {
                    progressBar.showNoDataImage();
                } else {
                    taskAdapter.setNewData(groupTasksBean.taskInfo);
                }
            }

            @Override
            public void onError(long errorCode, String errorMessage) {
                refreshLayout.setRefreshing(false);
                // Any load failure shows the retry option, whose click runs loadTasks again.
                progressBar.showRetry();
            }
        });
    }
}
