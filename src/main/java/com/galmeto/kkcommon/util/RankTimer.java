/*
 * Set the time, interval and listener before start, because the timer reads them only then. start
 * cancels any running countdown and begins a fresh one, so calling it again restarts from the set
 * time. Both callbacks check for a null listener.
 */
package com.galmeto.kkcommon.util;

import android.os.CountDownTimer;

/**
 * Counts down a rank's remaining time (ms), ticking every interval seconds, and tells its
 * listener; stop ends it without a finish.
 */
public class RankTimer {
    private long time;
    private int intervalSeconds = 1;
    private CountDownHelper.Callback listener;
    private CountDownTimer timer;

    public void setTime(long time) {
        this.time = time;
    }

    public void setInterval(int seconds) {
        // Values below one become one: an interval of 0 ticks every second.
        this.intervalSeconds = Math.max(1, seconds);
    }

    public void setListener(CountDownHelper.Callback listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        stop();
        // The interval is turned into milliseconds: 5 seconds gives 5000.
        timer = new CountDownTimer(time, intervalSeconds * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    public synchronized void stop() {
        // A cancelled countdown never calls onFinish, so the listener gets no finish after stop.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
