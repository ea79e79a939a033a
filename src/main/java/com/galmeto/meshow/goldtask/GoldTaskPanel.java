/*
 * Builds the page for the gold task panel and wires its actions. Claims and sign-ins go to the
 * panel's listener as onTaskAction with the sequence id, then are reported as 631/63101 and
 * 631/63201. Go actions open the app store or Facebook for two ids, sometimes followed by a status
 * request whose reply refreshes the page. Four other ids post a CustomEvent carrying the id, and
 * any remaining id does nothing. The page is created once and reused on later calls.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.TaskStatusReq;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.room.R;

/**
 * 金币任务面板
 * <p>
 * 创建任务展示页面，并处理任务领取、任务跳转和签到操作
 */
public class GoldTaskPanel extends GoldTaskListPage {

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public GoldTaskPanel(Context context) {
        super(context);
    }

    @Override
    protected SignInPage createPresenter(View view) {
        // The presenter is built and wired only on the first call. Later calls return the same
        // instance without adding listeners again.
        if (presenter == null) {
            // 创建任务展示页面
            presenter = createTaskHolder(view);

            // 设置任务操作监听器
            presenter.setListeners(new SignInPage.TaskActionListener() {
                /**
                 * 处理任务领取操作
                 */
                @Override
                public void onTaskClaim(long sequenceId) {
                    // With no listener set, the claim is dropped and nothing is reported.
                    if (listener != null) {
                        listener.onTaskAction(sequenceId);
                        // 上报埋点
                        EventReporter.reportWithParams("631", "63101", "taskId", String.valueOf(sequenceId));
                    }
                }

                /**
                 * 处理任务跳转操作
                 */
                @Override
                public void onTaskGo(long sequenceId) {
                    if (sequenceId == 10000023L) {
                        // 跳转到应用商店
                        try {
                            // If opening the store throws, the "no store" toast is shown. The
                            // status request and the 104/10404 report are then skipped, because
                            // both follow this call inside the try.
                            AppUtil.openAppStore();
                            // The refresh runs only when the configured refresh type is 1.
                            if (AppConfigManager.getInstance().getAppConfig().getTaskRefreshType() == 1) {
                                // 异步更新任务状态
                                RequestDispatcher.getInstance().submit(
                                        new TaskStatusReq(context, 10000023L,
                                                response -> {
                                                    // The reply replaces page state only on success with
                                                    // a non-empty list. The presenter is checked again
                                                    // because the reply arrives later.
                                                    if (response.isSuccess() && response.taskList != null && response.taskList.size() > 0) {
                                                        if (presenter != null) {
                                                            presenter.updateTaskStatus(response.taskList);
                                                        }
                                                    }
                                                }));
                            }
                            // 上报埋点
                            EventReporter.report(context, "104", "10404");
                        } catch (Exception ex) {
                            AppUtil.showToastMessage(AppUtil.getResStringApp(R.string.task_shop_none));
                        }
                    } else if (sequenceId == 10000031L) {
                        // 跳转到 Facebook
                        AppUtil.openFacebook(context);
                        // The Facebook branch sends no tracking report. Its refresh follows the
                        // same type-1 rule and the same success check.
                        if (AppConfigManager.getInstance().getAppConfig().getTaskRefreshType() == 1) {
                            // 异步更新任务状态
                            RequestDispatcher.getInstance().submit(
                                    new TaskStatusReq(context, 10000031L,
                                            response -> {
                                                if (response.isSuccess() && response.taskList != null && !response.taskList.isEmpty()) {
                                                    if (presenter != null) {
                                                        presenter.updateTaskStatus(response.taskList);
                                                    }
                                                }
                                            }));
                        }
                    } else if (sequenceId == 10000025L) {
                        // 发送任务事件
                        EventBusHelper.postCustomEvent(new CustomEvent<>(10000025));
                    } else if (sequenceId == 10000026L) {
                        // 发送任务事件
                        EventBusHelper.postCustomEvent(new CustomEvent<>(10000026));
                    } else if (sequenceId == 10000024L) {
                        // 发送任务事件
                        EventBusHelper.postCustomEvent(new CustomEvent<>(10000024));
                    } else if (sequenceId == 10000022L) {
                        // 发送任务事件
                        EventBusHelper.postCustomEvent(new CustomEvent<>(10000022));
                    }
                }
            }, (sequenceId, days) -> {
                // 签到操作监听器
                if (listener != null) {
                    // A sign-in uses the same onTaskAction as a claim; only the report differs,
                    // adding the day index. Day 3 gives indexDay "3".
                    listener.onTaskAction(sequenceId);
                    // 上报签到埋点
                    EventReporter.reportWithParams("631", "63201", "taskId", String.valueOf(sequenceId),
                               "indexDay", String.valueOf(days));
                }
            });
        }
        return presenter;
    }

    /**
     * 创建任务展示页面
     *
     * @param view 根视图
     * @return 任务展示页面实例
     */
    @Override
    public SignInPage createTaskHolder(View view) {
        // Each call makes a new GoldTaskRoomPanel on the given view. createPresenter calls it only
        // while no presenter exists.
        return new GoldTaskRoomPanel(context, view);
    }

}
