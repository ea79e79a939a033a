/*
 * Watches reported bitrates and calls SpeedListener.onSpeedLow when they stay low for a minute.
 * After startMonitor, each sample at or below the threshold opens a 60-second one-shot Timer
 * window if none is open and is added to a running sum and count. When the window fires, the
 * average is compared with the threshold. Any sample above the threshold cancels the window and
 * clears the data. endMonitor or release stops everything, and samples are ignored until
 * startMonitor runs again.
 */
package com.galmeto.kkpush.preview;

import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.kkcommon.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class PushSpeedMonitor {
    private static final String TAG = "u";
    /**
     * Static, so every instance shares it and each startMonitor overwrites it for all of them.
     */
    private static int lowSpeedThreshold = 25;
    private SpeedListener listener;

    private Timer timer;
    private TimerTask timerTask;

    /**
     * monitoring gates onPushSpeed; counting is true while a window is scheduled and not yet
     * finished.
     */
    private boolean monitoring = false, counting = false;

    private long sumCodeRate = 0;
    private int countCodeRate = 0;

    public PushSpeedMonitor(SpeedListener listener) {
        this.listener = listener;
    }

    public void release() {
        endMonitor();
        listener = null;
    }

    public void endMonitor() {
        Logger.logDebug(TAG, "endMonitor");
        monitoring = false;
        stopTimer();
        resetData();
    }

    public void onPushSpeed(int codeRate) {
        Logger.logDebug(TAG, "onPushSpeed  codeRate = " + codeRate + "  mIsMonitoring = " + monitoring + "  mIsCounting = " + counting);

        if (!monitoring) return;
        // startTimer sets counting before the check below, so the first low sample of a window is
        // counted too. A higher sample clears everything, so only an unbroken run of low samples
        // can report.
        if (codeRate <= lowSpeedThreshold) {
            startTimer();
            synchronized (this) {
                if (counting) addToData(codeRate);
            }
        } else {
            stopTimer();
            resetData();
        }
    }

    public void startMonitor() {
        // The resolution mode is read only here, so a quality change takes effect at the next
        // start.
        lowSpeedThreshold = thresholdFor(PushConfig.getInstance().getResolutionMode());

        monitoring = true;
        Logger.logDebug(TAG, "startMonitor  mLowSpeedThreshold = " + lowSpeedThreshold);
    }

    private int thresholdFor(VideoQuality quality) {
        switch (quality) {
            case P480: return 30;
            case P240: return 10;
            default: return 25;
        }
    }

    private synchronized void addToData(int codeRate) {
        sumCodeRate += codeRate;
        countCodeRate += 1;
        // A wrap past the long or int range shows up as a negative value, and the window then
        // starts again from zero.
        if (sumCodeRate < 0 || countCodeRate < 0) {
            resetData();
        }
        Logger.logDebug(TAG, "addToData end mSumCodeRate = " + sumCodeRate + " mCountCodeRate = " + countCodeRate);
    }

    /**
     * With no samples it returns without clearing anything.
     */
    private synchronized void calculateData() {
        Logger.logDebug(TAG, "calculateData mCountCodeRate = " + countCodeRate + " mSumCodeRate = " + sumCodeRate);
        if (countCodeRate <= 0) return;
        // Float division truncated to int, e.g. sum 45 over 2 samples gives 22, which reports low
        // against 25. Samples may equal the threshold, but the average must fall below it, so a
        // run of exact 25s never reports.
        int averageCodeRate = (int) (1.0f * sumCodeRate / countCodeRate);
        if (averageCodeRate < lowSpeedThreshold) {
            NullSafe.ifPresent(listener, l -> l.onSpeedLow());
        }
        Logger.logDebug(TAG, "calculateData end averageRate = " + averageCodeRate);
        resetData();
    }

    private synchronized void resetData() {
        Logger.logDebug(TAG, "resetData ");
        sumCodeRate = 0L;
        countCodeRate = 0;
    }

    /**
     * Returns early while a window is open, so repeated low samples do not restart the minute. A
     * new Timer and TimerTask are made each time because stopTimer cancels and drops both, and a
     * TimerTask cannot be scheduled twice.
     */
    private synchronized void startTimer() {
        Logger.logDebug(TAG, "startTimer  mIsCounting = " + counting);
        if (counting) {
            return;
        }
        stopTimer();
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Logger.logDebug(TAG, "CountDownTimer onFinish");
                    synchronized (PushSpeedMonitor.this) {
                        // A task cancelled after it began waiting for the lock is no longer the
                        // current task and returns without reporting.
                        if (timerTask != this) return;
                        calculateData();
                        counting = false;
                    }
                }
            };
        }
        resetData();
        timer.schedule(timerTask, 60 * 1000);
        counting = true;
    }

    private synchronized void stopTimer() {
        Logger.logDebug(TAG, "stopTimer ");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        counting = false;
    }

    public interface SpeedListener {
        void onSpeedLow();
    }
}
