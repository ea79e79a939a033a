/*
 * Posted by onMicRefresh when a refresh ends during a game; it clears every mic view once the
 * layout controller exists.
 */
package com.galmeto.meshow.room.fragment2;

class MicRefreshTask implements Runnable {
    final MicStateCallback owner;

    MicRefreshTask(MicStateCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.fragment.micLayoutManager != null) {
            owner.fragment.micLayoutManager.clearAllViews();
        }
    }
}
