/*
 * Wraps a delayed red-envelope record in a one-second countdown that runs for deadLine minus
 * systemTime. The constructor copies the listed fields from the server bean. Equality uses sendId
 * alone, which lets queues spot the same bag arriving twice. Callers set a finish callback before
 * startCount and may add a tick callback later; both receive the sendId. Finishing or release
 * clears both callbacks, while stopCount(false) keeps them.
 */
package com.galmeto.meshow.room.luckcashbag;

import android.os.CountDownTimer;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.galmeto.kkcommon.callback.BiConsumer;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.okhttp.bean.DelayRedEnvelopeInfo;
import com.paytm.pgsdk.PaytmLog;

public class DelayCashBag extends DelayRedEnvelopeInfo {
    private static final String TAG = "b0";

    private CountDownTimer timer;
    private Consumer<String> finishCallback;
    private BiConsumer<String, Long> tickCallback;
    private boolean counting;

    public DelayCashBag(DelayRedEnvelopeInfo bean) {
        this.counting = false;
        this.sendId = bean.sendId;
        this.userId = bean.userId;
        this.nickName = bean.nickName;
        this.amount = bean.amount;
        this.dtime = bean.dtime;
        this.systemTime = bean.systemTime;
        this.deadLine = bean.deadLine;
        this.redEnveloperName = bean.redEnveloperName;
        this.secretKey = bean.secretKey;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Bags with equal sendIds are equal even when every other field differs.
        return (obj != null && obj instanceof DelayCashBag) && TextUtils.equals(this.sendId, ((DelayCashBag)obj).sendId);
    }

    public boolean isCounting() {
        PaytmLog.debug(TAG, "isCounting mIsCounting = " + counting);
        return counting;
    }

    public void setFinishCallback(Consumer<String> callback) {
        PaytmLog.debug(TAG, "setFinishCallback finishCallback = " + callback);
        // A null argument is ignored and the earlier callback stays in place; setTickCallback
        // behaves the same way.
        if(callback!=null) {
            finishCallback = callback;
        }
    }

    public void setTickCallback(BiConsumer<String, Long> callback) {
        PaytmLog.debug(TAG, "setTickCallback tickCallback = " + callback);
        if(callback == null) {
            return;
        }
        tickCallback = callback;
    }

    public void startCount() {
        PaytmLog.debug(TAG, "startCount mIsCounting = " + counting + " (this.deadLine - this.systemTime) = " + (this.deadLine - this.systemTime));
        // Duration is fixed from the two stored times, not the current clock. For example,
        // deadLine 65000 and systemTime 5000 give a 60000 ms timer with about 60 ticks. A bag at
        // or past its deadline never starts and never calls its finish callback, and a second
        // start while counting is ignored.
        if(counting || this.deadLine - this.systemTime <= 0) {
            return;
        }
        // Cancels any leftover timer while keeping the callbacks set before the start.
        stopCount(false);

        // stopCount has just set timer to null, so this branch always builds a new timer.
        if(timer==null) {
            timer = new CountDownTimer(this.deadLine - this.systemTime, 1000) {
                @Override
                public void onFinish() {
                    PaytmLog.debug(TAG, "onFinish mFinishCallback = " + finishCallback);
                    counting = false;
                    if(finishCallback != null) {
                        PaytmLog.debug(TAG, "onFinish invoke callback sendId = " + sendId);
                        finishCallback.accept(sendId);
                    }
                    // Cleared after firing, so a finished bag reports to nobody even if it is
                    // started again.
                    finishCallback = null;
                    tickCallback = null;
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    PaytmLog.debug(TAG, "onTick millisUntilFinished = " + millisUntilFinished + " mTickCallback = " + tickCallback);
                    if(tickCallback != null) {
                        PaytmLog.debug(TAG, "onTick invoke callback  sendId = " + sendId + " millisUntilFinished = " + millisUntilFinished);
                        tickCallback.accept(sendId, millisUntilFinished);
                    }
                }
            };
        }
        counting = true;
        timer.start();
    }

    public void release() {
        stopCount(true);
    }

    public void stopCount(boolean releaseCallback) {
        PaytmLog.debug(TAG, "stopCount releaseCallback = " + releaseCallback);

        if (timer != null) {
            // cancel stops further ticks and the finish call; dropping the reference makes the
            // next start build a new timer.
            timer.cancel();
            timer = null;
        }
        counting = false;
        if(releaseCallback) {
            finishCallback = null;
            tickCallback = null;
        }
    }

}
