/*
 * Runs when an SVGA playback on the entrance badge ends and picks the loop's next step. After a
 * first play it queues the flip to the info side; after a replay it queues a fresh play after a
 * long pause.
 */
package com.galmeto.meshow.room.pkseason;

import android.os.Message;

import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.util.NullSafe;
import com.opensource.svgaplayer.SVGACallback;

class PkSeasonSvgaCallback implements SVGACallback {

    final boolean nextRound;

    final PkSeasonEntrance entrance;

    PkSeasonSvgaCallback(PkSeasonEntrance entrance, boolean nextRound) {
        this.entrance = entrance;
        this.nextRound = nextRound;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onRepeat() {

    }

    @Override
    public void onStep(int i, double v) {

    }

    @Override
    public void onFinished() {
        com.paytm.pgsdk.PaytmLog.debug(PkSeasonEntrance.TAG, "playSvga onFinished nextRound = " + nextRound);
        // handler is read when playback finishes, so after destroy nulls it, nothing is
        // rescheduled.
        NullSafe.ifPresent(entrance.handler, p -> {
            if (!nextRound) {
                p.sendMessageDelayed(Message.obtain(p, 1), 0);
            } else {
                // This message carries arg1 0, so the next play flips again; the pause is 30
                // seconds with statistics enabled, otherwise 180 seconds.
                p.sendMessageDelayed(Message.obtain(p, 0), AppSettings.isStatisticsEnabled ? 30000 : 180000);
            }
        });
    }
}
