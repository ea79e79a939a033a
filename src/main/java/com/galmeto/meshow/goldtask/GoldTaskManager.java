/*
 * Loads the gold balance and task list for the gold task panel and reports results through a
 * single GoldTaskCallback. Coin and task-list requests carry their own callbacks. A claim is
 * submitted bare, and its reply comes back through this object's onResult2, which is registered
 * with CallbackManager in the constructor and unregistered in onActivityDestroy. The last balance
 * is kept both here and in CommonSetting, and onResume refetches when the two differ. The claimed
 * task id is held between claimReward and the reply.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.listener.RefreshListener;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.GoldCoinParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.TaskCheckInBaseParser;
import com.galmeto.kkcommon.sns.parser.TaskCheckInParser;
import com.galmeto.kkcommon.sns.httpnew.reqtask.ClaimTaskRewardReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetGoldCoinReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetTaskListReq;
import com.galmeto.kkcommon.struct.CheckInInfo;
import com.galmeto.kkcommon.struct.SortableItem;
import com.galmeto.kkcommon.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class GoldTaskManager implements RefreshListener, Callback2<ResponseParser> {
    private Context context;
    private long coinBalance;
    private String subscriptionKey;
    private GoldTaskCallback listener;
    private Handler handler;
    /**
     * Holds the id of the last claimed task; it is reported with the reply and reset to 0
     * afterwards, so a second claim before the reply overwrites it.
     */
    private long pendingId = 0;

    public GoldTaskManager(Context appContext) {
        context = appContext;
        if (subscriptionKey == null) {
            subscriptionKey = CallbackManager.getInstance().register(this);
        }
    }

    public void fetchCoins() {
        RequestDispatcher.getInstance().submit(new GetGoldCoinReq(context, new Callback2<GoldCoinParser>() {

            @Override
            public void onResult2(GoldCoinParser parser) throws Exception {
                // Replies arriving while no listener is set are dropped entirely, including the
                // balance stored below.
                if (parser.isSuccess() && listener != null) {
                    listener.onCoinsChanged(parser.goldCoin);
                    coinBalance = parser.goldCoin;
                    // Storing the value here lets onResume skip the refetch until something else
                    // changes the stored balance.
                    CommonSetting.getInstance().setProfileLastRead(parser.goldCoin);
                }
            }
        }));
    }

    @Override
    public void onResume() {
        // Example: a balance of 120 held here but 150 stored by another screen triggers
        // fetchCoins; equal values skip the request.
        if (coinBalance != CommonSetting.getInstance().getProfileLastRead()) {
            fetchCoins();
        }
        // The recharge flag is checked first, and the bind-phone flag is looked at only when no
        // recharge value is present. Either flag must be Boolean true to reload the list.
        if (KKCommonApplication.getInstance().peekValue("key_from_recharge_page") != null) {
            if ((Boolean) KKCommonApplication.getInstance().getValue("key_from_recharge_page")) {
                fetchTaskList();
            }
        } else if (KKCommonApplication.getInstance().peekValue("key_from_bind_phone") != null) {
            if ((Boolean) KKCommonApplication.getInstance().getValue("key_from_bind_phone")) {
                fetchTaskList();
            }
        }
    }

    @Override
    public void onPause() {

    }

    public void claimReward(long id) {
        pendingId = id;
        RequestDispatcher.getInstance().submit(new ClaimTaskRewardReq(context, id));
    }

    public void fetchTaskList() {
        // Without a stored token no request is sent.
        if (TextUtils.isEmpty(CommonSetting.getInstance().getToken())) return;
        RequestDispatcher.getInstance().submit(new GetTaskListReq(context, new Callback2<TaskCheckInBaseParser>() {

            @Override
            public void onResult2(TaskCheckInBaseParser parser) throws Exception {
                if (parser.isSuccess() && listener != null) {
                    List<SortableItem> tasks = new ArrayList<>();
                    ArrayList<SortableItem> allTasks = parser.taskList;
                    if (allTasks != null && allTasks.size() > 0) {
                        for (SortableItem task : parser.taskList) {
                            // Drops null entries and tasks whose count is above the app's version
                            // code; for example, count 500 against version code 400 is hidden.
                            if (task == null || task.count > AppUtil.getVersionCode()) continue;
                            // These two sequence ids are kept out of the list and are passed on
                            // only through the check-in info objects.
                            if (task.sequenceId == 10000027 || task.sequenceId == 10000028) {
                                continue;
                            } else {
                                tasks.add(task);
                            }
                        }
                        // Walks the unfiltered list so the two excluded entries still copy their
                        // priority into the matching check-in info state.
                        for (SortableItem task : parser.taskList) {
                            if (task != null) {
                                if (parser.checkIn27Info != null && parser.checkIn27Info.taskId == task.sequenceId) {
                                    parser.checkIn27Info.state = task.priority;
                                }
                                if (parser.checkIn28Info != null && parser.checkIn28Info.taskId == task.sequenceId) {
                                    parser.checkIn28Info.state = task.priority;
                                }
                            }
                        }
                    }
                    // The listener is called even when the server list is empty or null, and then
                    // it receives an empty list.
                    listener.onTasksLoaded(tasks, parser.checkIn27Info, parser.checkIn28Info);
                }
            }
        }));
    }

    public void setListener(GoldTaskCallback callback) {
        this.listener = callback;
    }


    @Override
    public void onResult2(ResponseParser responseParser) throws Exception {
        // Only TaskCheckInParser replies of this type are handled; all other registered traffic is
        // ignored apart from the -65501 branch.
        if (responseParser.getType() == 51010303) {
            if (responseParser instanceof TaskCheckInParser) {
                if (responseParser.isSuccess()) {
                    if (listener != null) {
                        TaskCheckInParser parser = (TaskCheckInParser) responseParser;
                        final ArrayList<SortableItem> allTasks = parser.taskList;
                        if (allTasks != null && allTasks.size() > 0) {
                            for (SortableItem task : parser.taskList) {
                                if (task == null) continue;
                                if (parser.checkIn27Info != null && parser.checkIn27Info.taskId == task.sequenceId) {
                                    parser.checkIn27Info.state = task.priority;
                                }
                                if (parser.checkIn28Info != null && parser.checkIn28Info.taskId == task.sequenceId) {
                                    parser.checkIn28Info.state = task.priority;
                                }
                            }
                        }
                        // pendingId is cleared only after this call, so the listener receives the
                        // id that was claimed.
                        listener.onTaskCompleted(pendingId, parser.taskList, parser.checkIn27Info, parser.checkIn28Info, parser.goldCoin);
                        pendingId = 0;
                        coinBalance = parser.goldCoin;
                        CommonSetting.getInstance().setProfileLastRead(parser.goldCoin);
                    }
                } else {
                    // On this failure code both the task list and the balance are reloaded from
                    // the server.
                    if (responseParser.getCode() == 5101030304l) {
                        fetchTaskList();
                        fetchCoins();
                    }
                }
            }
        } else if (responseParser.getType() == -65501) {
            // The handler is created lazily on the thread delivering the callback, which must have
            // a Looper. A reply of type -65501 schedules a task-list reload 200 ms later.
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchTaskList();
                }
            }, 200);
        }
    }

    @Override
    public void onActivityDestroy() {
        if (subscriptionKey != null) {
            CallbackManager.getInstance().unregister(subscriptionKey);
        }
        if (handler != null) {
            // Dropping queued runnables stops a delayed fetchTaskList from firing after teardown.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public interface GoldTaskCallback {
        void onCoinsChanged(long coins);

        void onTasksLoaded(List<SortableItem> tasks, CheckInInfo check27, CheckInInfo check28);

        void onTaskCompleted(long taskId, List<SortableItem> tasks, CheckInInfo check27, CheckInInfo check28, long newCoinBalance);
    }
}
