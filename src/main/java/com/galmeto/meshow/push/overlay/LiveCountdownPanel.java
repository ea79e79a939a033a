/*
 * Tracks the next scheduled live session and fires timed ticks as its countdown passes 2 minutes,
 * 1 minute and 10 seconds. setSchedule picks the session and records the reference start time.
 * scheduleTicks then picks the first threshold still ahead. Each tick in tickHandler shows the
 * session's nickname on the panel and queues the next threshold, with stage carrying the progress
 * from one message to the next. The panel from createPanel must exist before the first tick fires,
 * because ticks write to it.
 */
package com.galmeto.meshow.push.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galmeto.meshow.push.roominfo.RoomInfoPanel;
import com.galmeto.meshow.room.struct.RoomStatus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LiveCountdownPanel extends AsyncPanelPresenter<RoomInfoPanel> {
    /**
     * Assigned only by createPanel; tickHandler writes the next nickname into it on every tick.
     */
    RoomInfoPanel countdownView;

    /**
     * The first schedule entry whose nextFlag is 1; while null, ticks return at once and
     * setSchedule queues nothing.
     */
    RoomStatus nextLiveSession = null;
    /**
     * Wall-clock millis the countdown is measured from; countdownMillis is treated as a duration
     * after this instant.
     */
    private long startTime;
    /**
     * Which threshold the pending tick belongs to: 1 is two minutes left, 2 is one minute, 3 is
     * ten seconds, and 0 means no tick is queued.
     */
    int stage;

    @Override
    protected RoomInfoPanel createPanel() {
        countdownView = new RoomInfoPanel();
        return countdownView;
    }

    Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (nextLiveSession == null) {
                return;
            }

            Date startTime = null;

            try {
                startTime = new Date(nextLiveSession.countdownMillis);
            } catch (Exception e) {
                e.printStackTrace();
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
            countdownView.showNextActor(nextLiveSession.getNickName());

            // Remaining time is recomputed from the clock on each tick, so a late message still
            // aims the next one at the true threshold.
            long elapsed = Calendar.getInstance().getTimeInMillis() - LiveCountdownPanel.this.startTime;

            long remaining = nextLiveSession.countdownMillis - elapsed;

            // Clears any queued tick so only one message of what 1 is ever pending, even if
            // setSchedule ran in between.
            tickHandler.removeMessages(1);
            // Example: countdownMillis 300000 gives a first tick at 180000 ms in stage 1. That
            // tick finds 120000 ms left and queues 60000 ms to stage 2. The next queues 50000 ms
            // to stage 3, and the last sets stage 0.
            if (stage == 1) {
                tickHandler.sendEmptyMessageDelayed(1, remaining - 60 * 1000);
                stage = 2;
            } else if (stage == 2) {
                tickHandler.sendEmptyMessageDelayed(1, remaining - 10 * 1000);
                stage = 3;
            } else {
                stage = 0;
            }
        }
    };

    public LiveCountdownPanel(View parentView, DismissListener dismissListener, Context context) {
        super(parentView, dismissListener, context);
    }

    /**
     * Scans the list in order and keeps the first entry with nextFlag 1. If none matches, the old
     * startTime and queued ticks stay as they are.
     */
    public void setSchedule(List<RoomStatus> schedule, long startTime) {
        nextLiveSession = null;
        for (int i = 0; i < schedule.size(); i++) {
            RoomStatus s = schedule.get(i);
            if (s.nextFlag == 1) {
                nextLiveSession = s;
                break;
            }
        }

        if (nextLiveSession == null) {
            return;
        }

        this.startTime = startTime;
        scheduleTicks();
    }

    /**
     * Example: 90000 ms left is not above 120000 but is above 60000, so one tick is queued 30000
     * ms out with stage 2. At 10000 ms or less, nothing is queued.
     */
    private void scheduleTicks() {
        long elapsed = Calendar.getInstance().getTimeInMillis() - startTime;

        long remaining = nextLiveSession.countdownMillis - elapsed;

        tickHandler.removeMessages(1);

        if (remaining > 2 * 60 * 1000) {
            tickHandler.sendEmptyMessageDelayed(1, remaining - 2 * 60 * 1000);
            stage = 1;
        } else if (remaining > 60 * 1000) {
            tickHandler.sendEmptyMessageDelayed(1, remaining - 60 * 1000);
            stage = 2;
        } else if (remaining > 10 * 1000) {
            tickHandler.sendEmptyMessageDelayed(1, remaining - 10 * 1000);
            stage = 3;
        } else {
            stage = 0;
        }
    }

}
