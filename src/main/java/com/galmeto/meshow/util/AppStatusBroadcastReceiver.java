/*
 * Turns the periodic foreground/background broadcasts from AppStatusManager into app-level work.
 * The constructor registers with LocalBroadcastManager for an action built from the package name,
 * and this must match the action the sender builds. While broadcasts say foreground, a one-minute
 * Timer submits a refresh request. The first background broadcast after foreground cancels that
 * timer, reports a statistics event and records the background time. lastForeground carries the
 * previous broadcast's value, so one-off work runs on changes rather than on repeats, and
 * unregister() stops the timer and drops the registration.
 */
package com.galmeto.meshow.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.TaskExecutor;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.statistics.StatisticsAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * app 状态(前台/后台)消息广播接收器
 */
public class AppStatusBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = AppStatusBroadcastReceiver.class.getSimpleName();

    private Context context;
    /**
     * Starts true, so the first foreground broadcast is not reported as a return from background,
     * while the first background broadcast counts as a change.
     */
    private boolean lastForeground = true;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Starts at 0, so the first timer tick already passes the 300-second gap check.
     */
    private long lastCheckTime;

    public AppStatusBroadcastReceiver(Context context) {
        this.context = context;
        /* 注册广播接收器 */
        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getPackageName() + "meshow.AppStatusBroadcastReceiver");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    /**
     * The background event is reported only when a timer existed, so repeated background
     * broadcasts (about every 3 s) report it once per change. When isBackground is false, as in
     * unregister(), the timer stops without any report.
     */
    private void cancelTimer(boolean isBackground) {
        if (timer != null) {
            Logger.logDebug(TAG, "cancel timer.");
            timer.cancel();
            timer = null;
            // Statistics calls run on TaskExecutor, off the thread that delivers the broadcast.
            if (isBackground) TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    StatisticsAgent.getInstance().onEvent(EventReporter.getEventId("41"), "02");
                    StatisticsAgent.getInstance().setAppForeground(false);
                    Logger.logDebug(TAG, "cancel timer backstageSendData");
                }
            });
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Any earlier task is cancelled before it is replaced, so only one refresh task is referenced
     * at a time.
     */
    private TimerTask createTimerTask() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Logger.logVerbose("hsw", "TYPE_REFRESH_ONE_MINUTE");
                CallbackManager.getInstance().submitRequest(new RequestTask() {
                    @Override
                    public int getType() {
                        // TYPE_REFRESH_ONE_MINUTE
                        return -65502;
                    }
                });

                // The check passes only for a non-visitor, with no background time set (≤ 0),
                // network checks enabled in config and more than 300 000 ms since the last check.
                // The first tick passes because lastCheckTime is 0. With ticks 60 s apart, the
                // tick at 300 s fails (300 000 is not > 300 000), and the next pass is at 360 s.
                if (!LocalSettings.getInstance().isVisitor() && AppInitializer.getBackgroundTime() <= 0
                        && (System.currentTimeMillis() - lastCheckTime) > 300 * 1000
                        && AppConfigManager.getInstance().config.isNetworkCheckEnabled()) {
                    Logger.logVerbose("hsw", "check_net_work");
                    // Only the timestamp changes here, which restarts the 300-second window from
                    // this tick.
                    lastCheckTime = System.currentTimeMillis();
                }
            }
        };

        return timerTask;
    }

    /**
     * 启动一分钟间隔的定时器
     */
    private void startTimer() {
        if (timer == null) {
            Logger.logVerbose("hsw", "TYPE_REFRESH_ONE_MINUTE start");
            // The timer runs on a daemon thread: first run at once (delay 0), then every 60 000
            // ms. The null check above keeps repeated foreground broadcasts from stacking timers.
            timer = new Timer(true);
            timer.schedule(createTimerTask(), 0, 60000);
        }
    }

    /**
     * 注销广播接收器
     */
    public void unregister() {
        /* 注销广播接收器 */
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        // This field is cleared before cancelTimer; onReceive uses its own context parameter
        // instead.
        context = null;
        cancelTimer(false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        /* 获取标记 */
        boolean bIsForeGround = intent.getBooleanExtra("isForeground", true);
        Logger.logDebug(TAG, "====onReceive, bIsForeGround = " + bIsForeGround);
        try {
            // A broadcast without the extra counts as foreground, because the default value is
            // true.
            if (bIsForeGround) {
                if (!lastForeground) {
                    // Reported only when the previous broadcast said background.
                    EventReporter.onEvent(context, EventReporter.getEventId("41"), "03");
                }
                startTimer();
            } else {
                cancelTimer(true);
                if (lastForeground) {
                    // Done only on the foreground-to-background change, so the stored time is when
                    // the app left the foreground, not the latest background broadcast.
                    AppInitializer.setBackgroundTime(System.currentTimeMillis());
                    AppInitializer.setLoginOnBackground(!LocalSettings.getInstance().isVisitor());
                    Logger.logVerbose("AppStatusBroadcastReceiver", "KKCommon.setBackgroundTime = " + AppInitializer.getBackgroundTime());
                }
                Logger.logDebug("AppStatusBroadcastReceiver", "send TYPE_APP_TO_BACKGROUND recycleBySystem=" + KKCommonApplication.recycleBySystem);
                // Submitted on every background broadcast, not only on the change.
                CallbackManager.getInstance().submitRequest(new RequestTask() {
                    @Override
                    public int getType() {
                        // TYPE_APP_TO_BACKGROUND
                        return -65483;
                    }
                });
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Updated even after a caught exception, so the next broadcast is compared against this
        // one.
        lastForeground = bIsForeGround;
    }
}
