/*
 * Shows a room overlay that counts down delayed cash bags one at a time, together with how many
 * are pending. Bags arrive from a list request on room change and from onDelayCashBag. Each bag is
 * wrapped in a DelayCashBag, started at once and queued on a background worker thread. The worker
 * takes the head of the queue, routes its ticks to the listener, and waits on a shared lock until
 * that bag's finish callback wakes it. Listener events are posted to the main thread, where the
 * view is looked up lazily and updated or hidden. Room state changes clear every bag, and destroy
 * also stops the worker.
 */
package com.galmeto.meshow.room.luckcashbag;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.DelayRedEnvelopeInfo;
import com.galmeto.kkcommon.okhttp.bean.DelayRedEnvelopeList;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.galmeto.meshow.room.overlay.RoomEventView;
import com.paytm.pgsdk.PaytmLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DelayCashBagPresenter extends BaseRoomView implements RoomEventView.VisibilityListener {
    private static final String TAG = "c0";

    private View rootView;
    private LiveRoomInfo roomInfo;
    private DelayCashBagView cashBagView;
    private CashBagCountDownThread countDownThread;
    /**
     * Kept in a field so it stays strongly reachable while the worker holds it only through a
     * WeakReference.
     */
    private CashBagCountDownThread.CountDownListener callback = new CashBagCountDownThread.CountDownListener() {
        @Override
        public void onTick(String sendId, long leftTime, int leftCount) {
            // View calls are posted to the main thread, since Android views may only be touched
            // there. Visibility is set again on each tick, so the view comes back after
            // onRoomStateChanged hid it.
            runOnMainThread(() -> {
                findCashBagView();
                if(cashBagView != null) {
                    cashBagView.setVisibility(View.VISIBLE);
                    cashBagView.update(sendId, leftTime, leftCount);
                }
            });
        }

        @Override
        public void onAllFinish() {
            runOnMainThread(() -> {
                findCashBagView();
                if(cashBagView != null) {
                    cashBagView.hide();
                    cashBagView.setVisibility(View.GONE);
                }
            });

        }
    };

    public DelayCashBagPresenter(Context context, View rootView) {
        this.rootView = rootView;
        // The worker starts here and runs until destroy calls stopPlay.
        countDownThread = new CashBagCountDownThread(callback);
        countDownThread.start();

    }

    private void findCashBagView() {
        if(rootView == null) {
            return;
        }

        if(cashBagView == null) {
            cashBagView = rootView.findViewById(R.id.room_delay_cash_bag_v);
        }
    }

    private void requestDelayEnvelopes() {
        PaytmLog.debug(TAG, "requestDelayEnvelopes");
        // Requests only when a room is known and the overlay is visible; otherwise the room change
        // loads no bags. Errors are ignored.
        if (roomInfo != null && isVisible()) {
            KkApiClient.getInstance().getDelayRedEnvelopeList(roomInfo.getRoomId(), new ResponseCallback<DelayRedEnvelopeList>() {
                @Override
                public void onSuccess(DelayRedEnvelopeList delayRedEnvelopeList) {
                    PaytmLog.debug(TAG, "requestDelayEnvelopes delayRedEnvelopeList  = " + delayRedEnvelopeList);
                    if (delayRedEnvelopeList != null && delayRedEnvelopeList.list != null) {

                        for (DelayRedEnvelopeInfo senderItem : delayRedEnvelopeList.list) {
                            // Every item gets the list's server time, so each countdown is its own
                            // deadLine minus that shared time.
                            senderItem.systemTime = delayRedEnvelopeList.systemTime;
                            if(DelayCashBagPresenter.this.countDownThread != null) {
                                DelayCashBagPresenter.this.countDownThread.addCashBag(new DelayCashBag(senderItem));
                            }
                        }
                    }
                }

                @Override
                public void onError(long errCode, String errMsg) {

                }
            });
        }
    }


    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo liveRoomInfo) {
        super.onRoomStateChanged(liveRoomInfo);
        // Releases the shown bag and every queued one, which also clears their callbacks so none
        // of them wakes the worker later.
        if(countDownThread != null) {
            countDownThread.removeAllCashBags();
        }
        runOnMainThread(()->{
            NullSafe.ifPresent(cashBagView, view-> view.setVisibility(View.GONE));
        });
    }

    @Override
    public void onRoomChanged(LiveRoomInfo liveRoomInfo) {
        // Set before requestDelayEnvelopes, which reads it.
        roomInfo = liveRoomInfo;
        super.onRoomChanged(liveRoomInfo);
        requestDelayEnvelopes();
    }

    @Override
    public void destroy() {
        super.destroy();
        if(countDownThread != null) {
            // Bags are released before stopPlay so their timers stop with the worker.
            countDownThread.removeAllCashBags();
            countDownThread.stopPlay();
            countDownThread = null;
        }
    }

    public void onDelayCashBag(DelayRedEnvelopeInfo delayRedEnvelopeInfo) {
        PaytmLog.debug(TAG, "onDelayCashBag delayRedEnvelopeInfo = " + delayRedEnvelopeInfo);
        if(delayRedEnvelopeInfo == null) {
            return;
        }

        runOnMainThread(() -> {
            // Checked inside the posted task, because destroy may null the worker before the task
            // runs.
            if(countDownThread != null) {
                countDownThread.addCashBag(new DelayCashBag(delayRedEnvelopeInfo));
            }
        });

    }

    private static class CashBagCountDownThread extends Thread {
        /**
         * running keeps the worker loop going; counting is true while the worker waits on a bag
         * whose ticks it is showing.
         */
        private volatile boolean running = true;
        private volatile Object lock = new Object();
        private volatile boolean counting = false;
        private ConcurrentLinkedQueue<DelayCashBag> queue = new ConcurrentLinkedQueue<>();
        /**
         * The bag whose ticks are shown; it has already been polled, so it is no longer in the
         * queue.
         */
        private DelayCashBag currentCashBag;
        /**
         * Weak so the worker does not keep the listener alive; stopPlay drops it entirely.
         */
        private WeakReference<CountDownListener> callbackRef;

        public CashBagCountDownThread(CountDownListener callback) {
            this.callbackRef = new WeakReference<>(callback);
        }

        // 唤醒线程
        private void notifyContinue() {
            PaytmLog.debug(TAG, "GiftPlayThread notifyContinue");
            synchronized (lock) {
                lock.notify();
            }
        }

        /**
         * Called from a bag's finish callback to remove that bag from the queue if it is still
         * waiting there.
         */
        private void removeCashBagOnFinish(String sendId) {
            PaytmLog.debug(TAG, "removeCashbagOnFinish sendId = " + sendId);
            if(TextUtils.isEmpty(sendId) || queue == null || queue.size() == 0) {
                return;
            }
            DelayCashBag findCashBagInfo = null;
            for(DelayCashBag item : queue) {
                if(item != null && sendId == item.sendId) {
                    findCashBagInfo = item;
                    break;
                }
            }
            PaytmLog.debug(TAG, "removeCashbagOnFinish 2 findCashBagInfo = " + findCashBagInfo);
            if(findCashBagInfo != null) {
                queue.remove(findCashBagInfo);
            }
        }

        private void tryNotifyContinue() {
            PaytmLog.debug(TAG, "tryNotifyContinue mIsCounting = " + counting
                    + " mDelayCashBagQueue.size = " + (queue != null ? queue.size()+"" : "null"));
            // A non-empty queue wakes the worker for the next bag; an empty one tells the listener
            // that everything is done.
            if(queue != null && queue.size() > 0) {
                notifyContinue();
            } else {
                NullSafe.ifPresent(callbackRef, ref->NullSafe.ifPresent(ref.get(), listener->{
                    listener.onAllFinish();
                }));
            }
        }

        public void addCashBag(DelayCashBag cashBagInfo) {
            PaytmLog.debug(TAG, "CashBagCountDownThread addCashBag  cashBagInfo = " + cashBagInfo
                    + " mDelayCashBagQueue.size = " + (queue != null ? queue.size()+"" : "null")
                    + " mIsCounting = " + counting);
            if(cashBagInfo == null) {
                return;
            }
            // A bag equal by sendId to one already queued is released and dropped, and the queued
            // copy keeps its countdown.
            if(queue.contains(cashBagInfo)) {
                cashBagInfo.release();
                return;
            }
            // When a bag finishes it leaves the queue. If another bag is still being shown,
            // nothing else happens; otherwise either the worker is woken for the next bag or,
            // if the queue is empty, onAllFinish fires.
            cashBagInfo.setFinishCallback(sendId -> {
                PaytmLog.debug(TAG, "mFinishCallback sendId = " + sendId);
                removeCashBagOnFinish(sendId);
                if(counting && cashBagInfo != currentCashBag) {
                    return;
                }
                counting = false;
                tryNotifyContinue();
            });
            // Every queued bag counts down from arrival, not just the shown one. A waiting bag
            // that finishes first simply leaves the queue through its finish callback.
            queue.offer(cashBagInfo);
            cashBagInfo.startCount();
            // Wakes the worker only when it is idle; while a bag is shown, the worker waits for
            // that bag's finish.
            if(!counting && queue != null && queue.size() > 0) {
                notifyContinue();
            }

        }

        public void removeAllCashBags() {
            PaytmLog.debug(TAG, "removeAllCashBags");
            // Holds the lock so the worker cannot poll the queue during the clear. After this, the
            // worker stays waiting until the next addCashBag wakes it.
            synchronized (lock) {
                if(currentCashBag != null) {
                    currentCashBag.release();
                }
                if(queue != null && queue.size() > 0) {
                    for(DelayCashBag item : queue) {
                        item.release();
                    }
                }
                queue.clear();
                counting = false;
            }

        }

        // 停止线程
        public void stopPlay() {
            PaytmLog.debug(TAG, "GiftPlayThread stopPlay");
            running = false;
            // The interrupt breaks the worker out of wait with InterruptedException, which ends
            // run.
            this.interrupt();
            counting = false;
            callbackRef = null;
        }

        @Override
        public void run() {

            try {
                while (running) {
                    synchronized (lock) {
                        // Idles until addCashBag or a finish callback notifies the lock.
                        if(queue == null || queue.size() <= 0) {
                            counting = false;
                            lock.wait();
                        } else {
                            currentCashBag = queue.poll();
                            if(currentCashBag != null) {
                                PaytmLog.debug(TAG, "mTickCallback mCurrentCountingCashBag.isCounting() = " + currentCashBag.isCounting());
                                // A bag that already finished, or never started because it was
                                // past its deadline, is skipped. Notifying here wakes nobody; the
                                // loop goes straight on to the next entry.
                                if(currentCashBag.isCounting()) {
                                    counting = true;
                                    currentCashBag.setTickCallback((sendId, leftTime)->{
                                        PaytmLog.debug(TAG, "mTickCallback sendId = " + sendId  + " leftTime = " + leftTime);
                                        NullSafe.ifPresent(callbackRef, ref->NullSafe.ifPresent(ref.get(), listener->{
                                            // The count covers the shown bag plus those still
                                            // queued, e.g. one shown and two waiting gives 3.
                                            listener.onTick(sendId, leftTime, queue != null ? 1+queue.size() : 1);
                                        }));
                                    });
                                    // Releases the lock and sleeps until this bag's finish
                                    // callback calls tryNotifyContinue.
                                    lock.wait();
                                } else {
                                    counting = false;
                                    currentCashBag = null;
                                    notifyContinue();
                                }
                            } else {
                                counting = false;
                                lock.wait();
                            }
                        }

                    }
                }
            } catch (InterruptedException e) {
                // Reached through the interrupt from stopPlay, ending the loop for good.
                running = false;
                counting = false;
            }
        }

        public interface CountDownListener {
            void onTick(String sendId, long leftTime, int leftCount);
            void onAllFinish();
        }
    }
}
