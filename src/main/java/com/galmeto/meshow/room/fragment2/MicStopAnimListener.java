/*
 * Ends onMicStart's animate-out: it marks the mic stopped, refreshes its state, then posts
 * onMicFull(false) so a held mic_full pause is released.
 */
package com.galmeto.meshow.room.fragment2;

import android.animation.Animator;

import com.galmeto.kkcommon.util.AnimListener;

class MicStopAnimListener extends AnimListener {

    final MicStateCallback owner;
    MicStopAnimListener(MicStateCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.fragment.micController.setMicState(false);
        owner.fragment.micController.refreshMicState();
        owner.fragment.micStateCallback.onMicFull(false);
    }
}
