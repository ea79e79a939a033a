/*
 * Ends onMicStart's move to the default region: it marks the mic started, then posts
 * onMicFull(false), which releases a held mic_full pause.
 */
package com.galmeto.meshow.room.fragment2;

import android.animation.Animator;

import com.galmeto.kkcommon.util.AnimListener;

class MicStartAnimListener extends AnimListener {
    final MicStateCallback owner;

    MicStartAnimListener(MicStateCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.fragment.micController.setMicState(true);
        owner.fragment.micStateCallback.onMicFull(false);
    }
}
