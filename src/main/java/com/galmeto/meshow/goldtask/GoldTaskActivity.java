/*
 * Runs the gold task screen: a GoldFlyLeftPage shows tasks and the coin count, and a
 * GoldTaskManager fetches them and claims rewards. A task click in the page goes to the manager's
 * claimReward, and the manager's callbacks push loaded lists, completion rewards and coin totals
 * back into the page. The activity also listens on EventManager, where messages of type 257 update
 * the coin count. Pause, resume and destroy are forwarded to both helpers, and the listener is
 * unregistered on destroy.
 */
package com.galmeto.meshow.goldtask;

import android.os.Bundle;
import android.view.KeyEvent;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.struct.SortableItem;
import com.galmeto.kkcommon.struct.CheckInInfo;
import com.galmeto.meshow.room.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.List;

@NBSInstrumented
public class GoldTaskActivity extends BaseActivity implements EventManager.Listener {

    /**
     * Null until onCreate builds it, so the message handler and every callback check it before
     * use.
     */
    private GoldFlyLeftPage taskPanel;
    /**
     * Assigned after the page's click listener is set, which is why that listener checks it for
     * null.
     */
    private GoldTaskManager taskDataLoader;
    /**
     * Id returned by EventManager.register in onCreate and handed back to unregister in onDestroy.
     */
    private String listenerId;

    @Override
    public void onMessage(AppMessage msg) {

        // Only message type 257 is handled. Its string parameter is parsed as the coin total, so
        // "1500" sets the page to 1500.
        if (msg.getMessageType() == 257 && taskPanel != null) {
            long coins = Long.valueOf(msg.getStrHParam());
            taskPanel.setGoldNum(coins);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GoldTaskActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_meshow_gold_task_activity);
        initTitleBar(getString(R.string.kk_my_tasks));
        taskPanel = new GoldFlyLeftPage(this, findViewById(R.id.body), false);
        // A click hands the task's sequence id to the loader's claimReward.
        taskPanel.setTaskListener(new GoldTaskPanel2.OnTaskClickListener() {
            @Override
            public void onTaskClick(long sequenceId) {
                if (taskDataLoader != null) {
                    taskDataLoader.claimReward(sequenceId);
                }
            }
        });

        taskDataLoader = new GoldTaskManager(this);
        // Each callback forwards its data unchanged: loaded lists go to updateTaskState, a
        // completed task with its gold goes to showGoldReward, and a new coin total goes to
        // setGoldNum.
        taskDataLoader.setListener(new GoldTaskManager.GoldTaskCallback() {

            @Override
            public void onTasksLoaded(List<SortableItem> tasks, CheckInInfo checkInInfo, CheckInInfo taskInfo) {

                if (taskPanel != null) {
                    taskPanel.updateTaskState(tasks, checkInInfo, taskInfo);
                }
            }

            @Override
            public void onTaskCompleted(long taskId, List<SortableItem> tasks, CheckInInfo checkIn, CheckInInfo taskInfo, long gold) {
                if (taskPanel != null) {
                    taskPanel.showGoldReward(taskId, tasks, checkIn, taskInfo, gold);
                }
            }

            @Override
            public void onCoinsChanged(long coins) {
                if (taskPanel != null) {
                    taskPanel.setGoldNum(coins);
                }
            }
        });

        // Both fetches start only after the callback is set, so their results have a receiver. The
        // event listener is registered last.
        taskDataLoader.fetchTaskList();
        taskDataLoader.fetchCoins();
        listenerId = EventManager.getInstance().register(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {

        // The superclass runs first, then both helpers are told the activity is gone. Finally the
        // id from onCreate is unregistered, so no further messages reach this instance.
        super.onDestroy();
        if (taskPanel != null) {
            taskPanel.onActivityDestroy();
        }

        if (taskDataLoader != null) {
            taskDataLoader.onActivityDestroy();
        }
        EventManager.getInstance().unregister(listenerId);
    }

    @Override
    protected void onPause() {
        // Pause and resume are forwarded to the page first, then the loader.
        super.onPause();
        if (taskPanel != null) {
            taskPanel.onPause();
        }

        if (taskDataLoader != null) {
            taskDataLoader.onPause();
        }
    }


    @Override
    protected void onResume() {
        // Tracing begin and end hooks bracket the resume work.
        NBSAppInstrumentation.activityResumeBeginIns(GoldTaskActivity.class.getName());
        super.onResume();
        if (taskPanel != null) {
            taskPanel.onResume();
        }

        if (taskDataLoader != null) {
            taskDataLoader.onResume();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, GoldTaskActivity.class.getName());
        return super.onKeyDown(keyCode,event);
    }
    @Override
    protected void onRestart(){
        NBSAppInstrumentation.activityRestartBeginIns(GoldTaskActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GoldTaskActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GoldTaskActivity.class.getName());
        super.onStop();
    }
}
