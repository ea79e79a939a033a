package com.galmeto.meshow.room.fragment2;

/**
 * Takes or releases the "mic_full" slide lock together with playback. The micFull flag makes
 * repeated calls a no-op.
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

                // The lock key must match the one removed below, or sliding stays locked.
                owner.fragment.slidePanel.addSlideLock("mic_full");
                owner.fragment.slidePanel.lockSlide();
                owner.fragment.playController.pausePlayback();
            }
        } else {
            if (owner.micFull) {
                owner.micFull = false;

                owner.fragment.slidePanel.removeSlideLock("mic_full");
                owner.fragment.slidePanel.unlockSlide();
                owner.fragment.playController.resumePlayback();
            }

        }
    }
}
