/*
 * Keeps a foreground notification up while the push room runs in the background and, after a
 * delay, counts down to ending it. Each onStartCommand shows the foreground notification, throws
 * away any running countdown, creates a fresh single-thread scheduler and restarts the count at
 * COUNT_DOWN_MAX_VALUE. Ticks run on the scheduler thread and only post message 2 (refresh
 * notification) or 3 (finish) to a main-looper handler, so notification and event work happen on
 * the main thread. The service stops itself when the count runs out, when a finish-room event
 * arrives, or at once when the app value need_pushing_background is not true.
 */
package com.galmeto.kkpush.notification;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.notification.NotificationHelper;
import com.galmeto.kkcommon.util.notification.model.BaseNotification;
import com.galmeto.kkcommon.util.notification.model.ForegroundNotification;
import com.galmeto.kkpush.R;
import com.galmeto.kkpush.activity.KKPushRoomActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class PushBackgroundService extends Service {

    private final static String TAG = PushBackgroundService.class.getSimpleName();

    /**
     * Start value of the countdown; with one tick per second the notification shows 9 down to 1
     * before the finish at zero.
     */
    private static final int COUNT_DOWN_MAX_VALUE = 10;

    // id of the foreground notification shown by this service
    private static final int FOREGROUND_NOTIFICATION_ID = 1;

    // event posted when the background countdown has run out
    private static final int EVENT_COUNTDOWN_FINISH = -65419;

    // event that asks this service to stop
    private static final int EVENT_FINISH_PUSH_ROOM = -65389;

    /**
     * Volatile because the scheduler thread reads it while onDestroy sets it to null on the main
     * thread.
     */
    private volatile Handler handler;

    /**
     * Pending periodic tick; while non-null, startScheduledNotification will not schedule a second
     * one.
     */
    private ScheduledFuture<?> future;

    private ScheduledExecutorService scheduler;

    /**
     * Written on the main thread in onStartCommand and decremented on the scheduler thread, hence
     * volatile.
     */
    private volatile int remainingSeconds = COUNT_DOWN_MAX_VALUE;

    /**
     * Milliseconds; doubled to give the 120000 ms delay before the first tick.
     */
    private static final int ONE_MINUTE = 60 * 1000;

    /**
     * Runs on the main thread via message 3: removes the countdown notification, tells subscribers
     * the countdown ended, then stops the service, which leads to onDestroy.
     */
    private void sendCountDownFinishEvent() {
        Logger.logDebug(TAG, "sendCountDownFinishEvent");
        NotificationHelper.getInstance().cancel(FOREGROUND_NOTIFICATION_ID);
        EventBusHelper.postCustomEvent(new CustomEvent<>(EVENT_COUNTDOWN_FINISH));
        stopSelf();
    }

    /**
     * Reposts under FOREGROUND_NOTIFICATION_ID, replacing the notification from onStartCommand,
     * with the remaining seconds formatted into both title and content.
     */
    private void showCountDownNotification() {
        Logger.logDebug(TAG, "sendCountDownNotification mCount = " + remainingSeconds);
        BaseNotification notification = new ForegroundNotification(
                ResourceUtil.getAppContext(),
                ResourceUtil.getString(R.string.backgound_living_title),
                AppUtil.getFormattedString(R.string.kk_live_end_timetimer, remainingSeconds)
        );
        notification.setTitle(AppUtil.getFormattedString(R.string.kk_live_end_timetimer, remainingSeconds));
        notification.setTargetActivity(KKPushRoomActivity.class);
        notification.setSilent(false);
        notification.setOngoing(true);

        NotificationHelper notificationHelper = NotificationHelper.getInstance();
        notificationHelper.show(FOREGROUND_NOTIFICATION_ID, (ForegroundNotification) notification);
    }

    /**
     * Schedules only when no tick is pending and the handler exists; the first tick fires 120000
     * ms after scheduling, then one per second. From 10: the tick at 120 s makes 9 and posts 2,
     * the one at 128 s makes 1, and the one at 129 s makes 0, shuts the executor so no later tick
     * runs, and posts 3. Exceptions such as a rejected schedule are printed and the countdown just
     * does not start.
     */
    private void startScheduledNotification() {
        Logger.logDebug(TAG, "startScheduledNotifation future = " + future + " mHandler = " + handler);
        try {
            if (future == null && handler != null) {
                NullSafe.ifPresent(scheduler, executor -> {
                    future = executor.scheduleAtFixedRate(() -> {
                        remainingSeconds--;
                        if (remainingSeconds <= 0) {
                            executor.shutdown();
                            NullSafe.ifPresent(handler, handler -> handler.sendEmptyMessage(3));
                        } else {
                            NullSafe.ifPresent(handler, handler -> handler.sendEmptyMessage(2));
                        }
                    }, ONE_MINUTE * 2L, 1000L, TimeUnit.MILLISECONDS);
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels the pending tick without interrupting one in progress and shuts the scheduler down,
     * nulling both fields so a new scheduler and tick can be set up on the next start.
     */
    private void stopScheduledNotification() {
        Logger.logDebug(TAG, "stopScheduledNotifaction future = " + future);
        try {
            NullSafe.ifPresent(future, f -> {
                f.cancel(false);
                future = null;
            });
            NullSafe.ifPresent(scheduler, executor -> {
                executor.shutdownNow();
                scheduler = null;
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebug(TAG, "onCreate");
        // Bound to the main looper so messages from the scheduler thread are handled on the UI
        // thread; codes other than 2 and 3 are ignored.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        sendCountDownFinishEvent();
                        break;
                    case 2:
                        showCountDownNotification();
                        break;
                }
            }
        };
        // Pairs with the unregister in onDestroy; onMessageEvent receives events from here on.
        EventBusHelper.register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Logger.logDebug(TAG, "onDestroy");
        super.onDestroy();
        // Order matters: unregistering first stops further finish events, stopping the scheduler
        // ends ticks, and clearing the handler queue drops any already posted 2 or 3, so the
        // notification is not reshown after destroy.
        EventBusHelper.unregister(this);
        stopScheduledNotification();
        handler.removeCallbacksAndMessages(null);
        handler = null;
        // Removes the foreground notification; the extra cancel covers the countdown notification
        // shown through NotificationHelper under the same id.
        stopForeground(true);
        NotificationHelper.getInstance().cancel(FOREGROUND_NOTIFICATION_ID);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomEvent event) {
        Logger.logDebug(TAG, "onMessageEvent event.type = " + event.type);
        // Only EVENT_FINISH_PUSH_ROOM acts; every other custom event is logged and ignored.
        // Delivery is on the main thread, per the subscription mode.
        if (event.type == EVENT_FINISH_PUSH_ROOM) {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug(TAG, "onStartCommand startId = " + startId);

        // makes sure the notification helper is set up before the foreground notification is built
        NotificationHelper.getInstance();
        BaseNotification notification = new ForegroundNotification(
                ResourceUtil.getAppContext(),
                ResourceUtil.getString(R.string.backgound_living_title),
                ResourceUtil.getString(R.string.backgound_living_content));
        notification.setTitle(ResourceUtil.getString(R.string.backgound_living_title));
        notification.setTargetActivity(KKPushRoomActivity.class);
        notification.setSilent(false);
        notification.setOngoing(true);
        // Foreground state is entered on every start, even one that stops itself at the check
        // below; onDestroy then removes the notification.
        startForeground(FOREGROUND_NOTIFICATION_ID, notification.build());

        // Discards any countdown from an earlier start before creating a new scheduler; without
        // this, a repeated start would leave the old executor running and
        // startScheduledNotification would skip because future is still set.
        stopScheduledNotification();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        remainingSeconds = COUNT_DOWN_MAX_VALUE;
        startScheduledNotification();

        boolean needPushingBg = false;
        // A missing value, or one that is not a Boolean, counts as false, so the service stops
        // right after starting.
        Object obj = KKCommonApplication.getInstance().getValue("need_pushing_background");
        if (obj instanceof Boolean) {
            needPushingBg = (Boolean) obj;
        }
        Logger.logDebug(TAG, "onStartCommand needPushingBg = " + needPushingBg);
        if (!needPushingBg) {
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
