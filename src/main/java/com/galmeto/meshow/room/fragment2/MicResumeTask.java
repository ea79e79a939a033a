/*
 * Posted by onMicResume. Without a mic view or a ready mic, it marks the mic animating and shows
 * the panel; otherwise it moves the mic view to the default region under micAnimListener.
 */
package com.galmeto.meshow.room.fragment2;

class MicResumeTask implements Runnable {
    final MicStateCallback owner;

    MicResumeTask(MicStateCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.fragment.micController == null) {
            return;
        }
        if (owner.fragment.micController.getMicView() == null || !owner.fragment.micController.isMicReady()) {
            owner.fragment.micController.setMicAnimating(true);
            owner.fragment.micController.showMicPanel();
        } else {
            owner.fragment.micLayoutManager.layoutToDefaultRegion(
                    owner.fragment.micController.getMicView(), owner.fragment.micAnimListener);
        }
    }
}
