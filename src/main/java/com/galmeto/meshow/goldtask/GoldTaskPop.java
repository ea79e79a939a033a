/*
 * Bottom popup content that hosts the gold task panel and connects it to a GoldTaskManager.
 * getView builds everything once: it inflates the layout, wraps its body in a GoldFlyTopPage,
 * routes task clicks to claimReward, routes manager results back to the page, and starts the first
 * task-list and coin fetches. The instance also listens on EventManager for balance broadcasts
 * from prop exchanges. destroy tears down the page and manager, while release ends the event
 * subscription.
 */
package com.galmeto.meshow.goldtask;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.struct.CheckInInfo;
import com.galmeto.kkcommon.struct.SortableItem;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;

import java.util.List;

public class GoldTaskPop implements PopupContent, EventManager.Listener {
    private View rootView;
    private Context context;
    private GoldFlyTopPage bodyPage;
    private GoldTaskManager taskManager;
    /**
     * The subscription is registered during field initialization, before the constructor body
     * runs, and release is the only place that unregisters it.
     */
    private String subscriptionKey = EventManager.getInstance().register(this);

    public GoldTaskPop(Context context) {
        this.context = context;
        // The context must be an Activity, since it is cast here.
        AppUtil.getStatusBarHeight((Activity) context);
        float density = AppEnvironment.screenDensity;
    }

    @Override
    public void onMessage(AppMessage message) {
        if (message.getMessageType() == 257) {
            if (bodyPage != null) {
                // Message 257 carries the new balance as a string that must parse as a long. The
                // balance reaches the page only after getView has built it.
                bodyPage.setGoldNum(Long.valueOf(message.getStrHParam()));
            }
        }
    }

    @Override
    public int getLocationY() {
        // The popup is placed at x 0 and the full real screen height as y, with a width that
        // matches the parent and a height of 392dp (360 + 32).
        return AppEnvironment.realHeight;
    }

    @Override
    public int getLocationX() {
        return 0;
    }

    /**
     * Both references are nulled, so resume and later manager callbacks become no-ops, and a later
     * getView call builds a fresh set.
     */
    public void destroy() {
        if (bodyPage != null) {
            bodyPage.onActivityDestroy();
            bodyPage = null;
        }
        if (taskManager != null) {
            taskManager.onActivityDestroy();
            taskManager = null;
        }
        rootView = null;
    }

    public void resume() {
        if (bodyPage != null) {
            bodyPage.onResume();
        }
        if (taskManager != null) {
            taskManager.onResume();
        }
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public boolean isOutsideTouchable() {
        return true;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        int height = AppUtil.dpToPx(360 + 32);
        return height;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public View getView() {
        // Repeated calls return the same view, so the manager is created and the first fetches run
        // only once per build.
        if (rootView != null) {
            return rootView;
        }
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_gold_task_pop, null);
        bodyPage = new GoldFlyTopPage(context, rootView.findViewById(R.id.body), false);
        bodyPage.setTaskListener(new GoldTaskPanel2.OnTaskClickListener() {
            @Override
            public void onTaskClick(long id) {
                if (taskManager != null) {
                    // The claim's reply arrives in GoldTaskManager.onResult2, which calls
                    // onTaskCompleted below with this id.
                    taskManager.claimReward(id);
                }
            }
        });
        taskManager = new GoldTaskManager(context);
        taskManager.setListener(new GoldTaskManager.GoldTaskCallback() {
            @Override
            public void onCoinsChanged(long coins) {
                if (bodyPage != null) {
                    bodyPage.setGoldNum(coins);
                }
            }

            @Override
            public void onTasksLoaded(List<SortableItem> tasks, CheckInInfo check27, CheckInInfo check28) {
                if (bodyPage != null) {
                    bodyPage.updateTaskState(tasks, check27, check28);
                }
            }

            @Override
            public void onTaskCompleted(long id, List<SortableItem> tasks, CheckInInfo check27, CheckInInfo check28, long coins) {
                if (bodyPage != null) {
                    bodyPage.showGoldReward(id, tasks, check27, check28, coins);
                }
            }
        });
        if (taskManager != null) {
            taskManager.fetchTaskList();
            taskManager.fetchCoins();
        }
        return rootView;
    }

    @Override
    public void release() {
        EventManager.getInstance().unregister(subscriptionKey);
    }
}
