/*
 * Runs the task-list tab of the gold task panel: it lazily builds a GoldTaskWrapper model and a
 * SignInPage presenter, which a subclass supplies through createTaskHolder, and routes the
 * presenter's button taps. Claim taps and sign-in day taps go to the OnTaskActionListener with an
 * analytics event. "Go" taps for certain task ids open the app store, Facebook or the main
 * activity, and may submit a TaskRequest whose returned task statuses are pushed back into the
 * presenter. The page registers with EventManager when constructed and unregisters on activity
 * destroy. Data updates reach the screen only after the presenter exists.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.CheckInParser;
import com.galmeto.kkcommon.sns.httpnew.reqtask.TaskRequest;
import com.galmeto.kkcommon.struct.SortableItem;
import com.galmeto.kkcommon.struct.TaskStatus;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.room.R;

import java.util.List;

public abstract class GoldTaskListPage extends BasePage<GoldTaskWrapper, SignInPage> implements EventManager.Listener {
    protected OnTaskActionListener listener; // 任务按钮的回调
    private String listenerKey;

    public GoldTaskListPage(Context context) {
        super(context);
        // The key returned by register is kept so onActivityDestroy can unregister this same
        // listener.
        listenerKey = EventManager.getInstance().register(this);
    }

    @Override
    public void onMessage(AppMessage msg) {
        msg.getMessageType();
    }

    @Override
    public void load() {
        super.load();
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.kk_task_layout, null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clearing is done by reloading. GoldTaskPanel2.selectTab calls clear on the tab it shows, so
     * each selection of this tab reloads it.
     */
    @Override
    public void clear() {
        load();
    }

    @Override
    protected GoldTaskWrapper createModel() {
        // Built once; later calls return the same model instance.
        if (model == null) {
            model = new GoldTaskWrapper();
        }
        return model;
    }

    @Override
    protected SignInPage createPresenter(View rootView) {
        // The presenter and its two listeners are set up only on the first call; later calls
        // return the existing presenter unchanged.
        if (presenter == null) {
            presenter = createTaskHolder(rootView);
            presenter.setListeners(new SignInPage.TaskActionListener() {
                // 执行某个任务（非签到）
                @Override
                public void onTaskClaim(long taskId) {
                    // With no listener set, a claim tap is ignored and no analytics event is sent.
                    if (listener != null) {
                        listener.onTaskAction(taskId);
                        EventReporter.onEventWithParams("631", "63101", "taskId", String.valueOf(taskId));
                    }
                }

                @Override
                public void onTaskGo(long taskId) {
                    // Task 10000023 opens the app store. If that or the request setup throws, a
                    // "shop unavailable" toast is shown instead, and the analytics event below is
                    // skipped.
                    if (taskId == 10000023L) {
                        try {
                            AppUtil.openAppStore();
                            // The status request is sent only when the app config check flag is 1.
                            // A successful, non-empty result replaces the shown task statuses.
                            if (AppConfigManager.getInstance().getAppConfig().getTaskCheckFlag() == 1) {
                                RequestDispatcher.getInstance().submit(new TaskRequest(context, 10000023L, new Callback2<CheckInParser>() {
                                    @Override
                                    public void onResult2(CheckInParser result) throws Exception {
                                        if (result.isSuccess()) {
                                            if (result.tasks != null && result.tasks.size() > 0) {
                                                // The callback runs after the request completes, so
                                                // the presenter is checked again at that point.
                                                if (presenter != null) {
                                                    presenter.updateTaskStatus(result.tasks);
                                                }
                                            }
                                        }
                                    }
                                }));
                            }

                            EventReporter.onEvent(context, "104", "10404");
                        } catch (Exception e) {
                            AppUtil.showToastMessage(AppUtil.getResStringApp(R.string.task_shop_none));
                        }
                    } else if (taskId == 10000031L) {
                        // Same request-and-update flow as the app store branch, but there is no
                        // try block and no analytics event.
                        AppUtil.openFacebook(context);
                        if (AppConfigManager.getInstance().getAppConfig().getTaskCheckFlag()==1) {
                            RequestDispatcher.getInstance().submit(new TaskRequest(context, 10000031L, new Callback2<CheckInParser>() {
                                @Override
                                public void onResult2(CheckInParser result) throws Exception {
                                    if (result.isSuccess()) {
                                        if (result.tasks != null && !result.tasks.isEmpty()) {
                                            if (presenter != null) {
                                                presenter.updateTaskStatus(result.tasks);
                                            }
                                        }
                                    }

                                }
                            }));
                        }
                    } else if(taskId == 10000025L || taskId == 10000026L|| taskId == 10000024L || taskId == 10000022L){
                        try {
                            // The main activity is looked up by class name. If it can't be found,
                            // the stack trace is printed and nothing opens. Task ids not matched
                            // by any branch do nothing on "go".
                            Class<?> mainActivity = Class.forName("com.galmeto.meshow.main.MainActivity");
                            Intent i = new Intent(context, mainActivity);
                            i.putExtra("fragment", "live");
                            context.startActivity(i);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new OnTaskDayClickListener() {
                // 签到
                @Override
                public void onTaskDayClick(long taskId, int indexDay) {
                    // Sign-in day taps go through the same OnTaskActionListener as claims. The day
                    // index is only reported to analytics.
                    if (listener != null) {
                        listener.onTaskAction(taskId);
                        EventReporter.onEventWithParams("631", "63201", "taskId", String.valueOf(taskId), "indexDay", String.valueOf(indexDay));
                    }
                }
            });
        }
        return presenter;
    }

    // 更新任务列表
    public void updateTaskData(List<SortableItem> taskList, TaskStatus signInStatus) {
        // Updates that arrive before the presenter is created are dropped, not queued.
        if (presenter != null) {
            presenter.showSignInData(taskList, signInStatus);
        }
    }

    public void updateTaskList(List<SortableItem> taskList) {
        if (presenter != null) {
            presenter.updateTaskStatus(taskList);
        }
    }

    // 设置任务响应函数
    public void setTaskActionListener(OnTaskActionListener listener) {
        // GoldTaskPanel2.initTabs sets this to forward task ids to the panel's
        // OnTaskClickListener.
        this.listener = listener;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Unregisters only when registration returned a non-empty key.
        if (!TextUtils.isEmpty(listenerKey)) {
            EventManager.getInstance().unregister(listenerKey);
        }
    }

    /**
     * Called only from createPresenter, and only while no presenter exists yet.
     */
    public abstract SignInPage createTaskHolder(View rootView);

    // 执行某个任务
    public interface OnTaskActionListener {
        /**
         * Receives the task id for both claim taps and sign-in day taps.
         */
        void onTaskAction(long taskId);
    }
}
