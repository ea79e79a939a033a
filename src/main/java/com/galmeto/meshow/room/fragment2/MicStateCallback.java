/*
 * Turns MicController callbacks into work on the owning RoomMicFragment: mic views move through
 * micLayoutManager, floats and covers change through micHelper, and mode changes go to room as
 * messages. Deferred work is posted to fragment.handler as MicRefreshTask, MicResumeTask or
 * FullMicTask, and the animation listeners it creates report back through onMicFull. The
 * fragment's mic objects are read on each call, not kept here.
 */
package com.galmeto.meshow.room.fragment2;

import com.galmeto.kkcommon.sns.message.MessageFactory;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.ui.fragment2.overlay.MicController;

/**
 * Mic state callbacks for RoomMicFragment. micFull is touched only by FullMicTask, which onMicFull
 * posts through handler.
 */
class MicStateCallback implements MicController.MicCallback {
    final RoomMicFragment fragment;
    boolean micFull;

    MicStateCallback(RoomMicFragment fragment) {
        this.fragment = fragment;
        micFull = false;
    }

    @Override
    public boolean checkLogin() {
        return fragment.checkLoginAndShow(true);
    }

    @Override
    public void onMicStart() {
        if (fragment.micController != null && fragment.micController.getMicView() != null) {
            // A mic user id of 0 shows the own avatar as the mic cover.
            if (fragment.micController.getMicUserId() == 0) {
                fragment.micHelper.updateCover(true);
            } else {
                fragment.micHelper.updateCover(false);
            }

            fragment.micLayoutManager.refreshMicLayout();
            fragment.micLayoutManager.refreshLayoutForMics();

            // The mic is animated out when its state is neither 1 nor 2, or when it is 2 with no
            // other speakers and the local user on mic. For example, state 1, or state 2 with
            // another speaker, takes the else branch and moves the view to the default region
            // instead.
            if (fragment.micController.getMicState() != 1 &&
                    (fragment.micController.getMicState() != 2 ||
                            !fragment.micLayoutManager.hasOtherSpeakers() &&
                                    fragment.micLayoutManager.isOnMic(LocalSettings.getInstance().getUserId()))) {
                fragment.micLayoutManager.animateOutMic(LocalSettings.getInstance().getUserId(),
                        fragment.micController.getMicView(), new MicStopAnimListener(this));
            } else {
                if (!fragment.micLayoutManager.isOnMic(LocalSettings.getInstance().getUserId())) {
                    fragment.micHelper.hideAll();
                }
                fragment.micLayoutManager.layoutToDefaultRegion(fragment.micController.getMicView(),
                        new MicStartAnimListener(this));
            }
        }

    }

    @Override
    public void onMicRefresh(boolean start) {
        // Only a finished refresh (start false) during a game clears the views; every other call
        // does nothing.
        if (!start && fragment.isGamePlaying()) {
            fragment.handler.post(new MicRefreshTask(this));
        }
    }

    @Override
    public void onMicModeChanged(long autoMic) {
        // A mic state message is sent only when the mic is auto-locked and the local user is among
        // the mic users; autoMic values other than 0 and 1 send nothing.
        if (fragment.micController != null && fragment.micController.isAutoLocked()
                && fragment.micLayoutManager.getMicUserIds().contains(LocalSettings.getInstance().getUserId()))
        {
            if (autoMic == 0) {
                fragment.room.onMessage(MessageFactory.micStateMessage(0));
            } else if (autoMic == 1) {
                fragment.room.onMessage(MessageFactory.micStateMessage(1));
            }
        }
    }

    @Override
    public void onEndMicRequested(boolean exitRoom) {
        fragment.showEndMicConfirm(exitRoom);
    }

    @Override
    public void onMicResume() {
        fragment.handler.post(new MicResumeTask(this));
    }

    @Override
    public void onMicReset() {
        if (fragment.micController != null && fragment.micController.getMicView() != null) {
            fragment.micLayoutManager.animateToDefaultRegion(fragment.micController.getMicView(),
                    new MicRefreshAnimListener(this));
        }
    }

    @Override
    public void onMicFull(boolean full) {
        // Posting makes FullMicTask read and write micFull on the handler, in the order the calls
        // were made.
        fragment.handler.post(new FullMicTask(this, full));
    }

    @Override
    public void onMicStateChanged(boolean animation, int micState) {
        if (fragment.micHelper != null) {
            fragment.micHelper.refreshMic(animation, micState);
        }

        if (animation) {
            fragment.micLayoutManager.refreshLayoutForMics();
        }

        // Only an animated change to state 1 passes true, which counts one extra slot in
        // updateMicRegions, so one mic user then gives a count of 2.
        if (animation && micState == 1) {
            fragment.updateMicRegions(true);
        } else {
            fragment.updateMicRegions(false);
        }
    }
}
