/*
 * End listener for onMicReset's move back to the default region: it shows the mic panel, then
 * posts onMicFull(true) to pause the marquee and sliding.
 */
package com.galmeto.meshow.room.fragment2;

import android.animation.Animator;

import com.galmeto.kkcommon.util.AnimListener;

class MicRefreshAnimListener extends AnimListener {
    final MicStateCallback owner;

    MicRefreshAnimListener(MicStateCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.fragment.micController.showMicPanel();
        owner.fragment.micStateCallback.onMicFull(true);
    }
}
