package com.galmeto.meshow.room.fragment2;

/**
 * Takes or releases the "mic_full" marquee pause token and pauses or resumes the room's sliding.
 * The micFull flag makes repeated calls a no-op.
 */
class FullMicTask implements Runnable {
    final MicStateCallback owner;
    final boolean full;

    FullMicTask(MicStateCallback owner, boolean full) {
        this.owner = owner;
        this.full = full;
    }

    @Override
    public void run() {
        // With no slide panel, micFull stays unchanged, so a later call retries.
        if (owner.fragment.slidePanel == null) {
            return;
        }

        if (full) {
            if (!owner.micFull) {
                owner.micFull = true;

                // The lock key must match the one removed below, or the marquee stays paused.
                owner.fragment.slidePanel.addPauseToken("mic_full");
                owner.fragment.slidePanel.pauseMarquee();
                owner.fragment.touchManager.setSlipEnabled(false);
            }
        } else {
            if (owner.micFull) {
                owner.micFull = false;

                owner.fragment.slidePanel.removePauseToken("mic_full");
                owner.fragment.slidePanel.resumeMarquee();
                owner.fragment.touchManager.setSlipEnabled(true);
            }

        }
    }
}
