/*
 * Polls the app's foreground state on a background thread and publishes it as local broadcasts for
 * AppStatusBroadcastReceiver. startAppStatusMonitor starts the thread once. Each loop sleeps in
 * 500 ms steps, checks process importance and keyguard state, and sends an intent carrying
 * isForeground. The volatile running flag is shared with that thread: stopAppStatusMonitor clears
 * it and interrupts the sleep so the loop ends.
 */
package com.galmeto.meshow.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.AppUtil;

import java.util.List;

/**
 * app 状态管理器
 */
public class AppStatusManager {

    /* 是否在运行标记 */
    private volatile boolean running = false;
    /* 线程 */
    private volatile Thread monitorThread;
    /* Android系统提供的管理Activity、Service、Process、ContentProvider、BroadcastReceiver状态的类 */
    private ActivityManager activityManager;
    /* Android系统提供的管理键盘锁的类 */
    private KeyguardManager keyguardManager;
    /* 当前包名 */
    private String packageName;

    /**
     * System services and the package name are read once from AppUtil's application context, which
     * must therefore be available before construction.
     */
    public AppStatusManager() {
        /* 获取ActivityManager对象 */
        activityManager = (ActivityManager) AppUtil.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        /* 获取KeyguardManager对象 */
        keyguardManager = (KeyguardManager) AppUtil.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
        /* 获取当前应用包名 */
        packageName = AppUtil.getAppContext().getPackageName();
    }

    /**
     * 判断应用的前后台状态
     */
    private boolean isAppForeground() {
        /* 获取运行的进程信息 */
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        // A null process list counts as background. Foreground means the process named exactly
        // like the package has IMPORTANCE_FOREGROUND and the keyguard is not restricting input. A
        // locked screen therefore counts as background, and other processes of the app are not
        // checked.
        if (processInfoList == null) {
            return false;
        }
        /* 遍历 */
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processInfoList) {
            /* 判断是否是本应用 */
            if (runningAppProcessInfo.processName.equals(packageName)) {
                /* 判断前后台 */
                if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && !keyguardManager.inKeyguardRestrictedInputMode()) {
                    /* 是前台 */
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 开启检测应用前后台状态的线程
     */
    public void startAppStatusMonitor() {
        com.paytm.pgsdk.PaytmLog.debug(AppStatusManager.class.getSimpleName(), "startAppStatusMonitor mIsRuning = " + running);

        /* 已经在运行 */
        if (running) {
            // Calls made while the monitor is running are ignored, so only one monitor thread is
            // started.
            return;
        }
        /* 设置标记 */
        running = true;
        /* 设置线程 */
        monitorThread = new Thread() {
            @Override
            public void run() {
                try {
                    /* 循环执行 */
                    while (running) {
                        // While CommonSetting reports background, the loop waits the full 6 × 500
                        // ms = 3 s. Once it reports foreground, the loop breaks after the first
                        // 500 ms, so broadcasts come about every 0.5 s in foreground and every 3 s
                        // in background.
                        for (int i = 0; i < 6; i++) {//约3秒发一个广播
                            Thread.sleep(500);
                            if (!CommonSetting.getInstance().isInBackground())
                                break;
                        }

                        // This action must equal the one AppStatusBroadcastReceiver registers:
                        // package name + "meshow.AppStatusBroadcastReceiver".
                        final Intent intent = new Intent(packageName + "meshow.AppStatusBroadcastReceiver");
                        /* 拼接是否是前台的标记发送广播 */
                        intent.putExtra("isForeground", isAppForeground());
                        LocalBroadcastManager.getInstance(KKCommonApplication.getInstance()).sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    // An interrupt from stopAppStatusMonitor during sleep arrives here as
                    // InterruptedException, and the thread ends.
                    e.printStackTrace();
                }
            }
        };
        /* 启动线程 */
        monitorThread.start();
    }

    /**
     * 关闭检测应用前后台状态的线程
     */
    public void stopAppStatusMonitor() {
        com.paytm.pgsdk.PaytmLog.debug(AppStatusManager.class.getSimpleName(), "stopAppStatusMonitor");
        /* 设置标记 */
        running = false;
        /* 销毁线程 */
        if (null != monitorThread) {

            // The interrupt wakes the thread at once instead of waiting up to 500 ms for it to see
            // the cleared flag.
            monitorThread.interrupt();
        }
    }
}
