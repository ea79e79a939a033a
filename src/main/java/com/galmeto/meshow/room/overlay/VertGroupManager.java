/*
 * Process-wide singleton that dispatches room events for views registered with type 1, keeping
 * listeners per group in the inherited listenersByGroup map. initGroup makes sure a group's
 * listener list exists and enters that group. uninitGroup releases the group and, when
 * releaseGroup reports true, destroys it and empties its list. onFollowChanged passes a follow
 * change both to FollowNotifier and to the room views. The remaining event methods reach no view
 * and only log the event with the current group id.
 */
package com.galmeto.meshow.room.overlay;

import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.kkcommon.sns.parser2.AnnouncementEvent;
import com.galmeto.kkcommon.util.FollowNotifier;
import com.galmeto.kkcommon.struct.PairInfo;
import com.galmeto.meshow.struct.SeatInfo;
import com.galmeto.meshow.room.fragment2.RoomListenerDispatcher;

import java.util.ArrayList;
import java.util.List;

public class VertGroupManager extends RoomListenerDispatcher {

    static VertGroupManager instance;
    public static VertGroupManager getInstance() {
        // Created on first use and kept for the rest of the process.
        if (instance == null) {
            instance = new VertGroupManager();
        }
        return instance;
    }

    public static VertGroupManager getInstanceForGroup(int group) {
        if (instance == null) {
            instance = new VertGroupManager();
        }
        // Each call overwrites groupId on the shared instance, so logUnheard reports the group of
        // the last caller.
        instance.groupId = group;
        return instance;
    }

    /** An inited room makes the current group ready, which runs its queued room events. */
    public void setRoomInited(boolean inited) {
        // Passing false does nothing, so readiness is never undone here.
        if (inited) {
            markReady();
        }
    }

    public static void initGroup(int group) {
        LogUtil.log("hsw", "fatherClass vert init group="+group);
        // The list is created only when missing, so a second initGroup call keeps the listeners
        // already added.
        List<RoomEventView> vertListeners = getInstance().listenersByGroup.get(group);
        if (vertListeners == null) {
            vertListeners = new ArrayList<>();
            getInstance().listenersByGroup.put(group, vertListeners);
        }
        getInstance().enterGroup(group);
    }

    public static void uninitGroup(int group) {
        LogUtil.log("hsw", "fatherClass vert uninit group="+group);
        // Uses the static field directly, so the instance must already exist, as it does after any
        // getInstance or initGroup call.
        List<RoomEventView> vertListeners = instance.listenersByGroup.get(group);
        if (vertListeners != null) {
            boolean releaseGroup = instance.releaseGroup(group);
            if (releaseGroup) {
                instance.destroyGroup(group);
                // The list is cleared only after a released group is destroyed; otherwise its
                // listeners stay.
                vertListeners.clear();
            }
        }
    }

    /**
     * A follow or unfollow from the room that succeeded: kept and told to FollowNotifier's
     * listeners, and to the room's views as their follow switch (onSwitch).
     */
    public void onFollowChanged(boolean followed, long userId) {
        FollowNotifier.notifyFollowChanged(followed, userId);
        onSwitch(followed, userId);
    }

    /*
     * Room events that no RoomEventView of this build listens to: each is logged, so that a
     * listener added later has its place here.
     */

    private void logUnheard(String event) {
        LogUtil.d("hsw", "vert event with no listener: " + event + " group=" + groupId);
    }

    public void onPairChanged(PairInfo self, PairInfo partner) {
        logUnheard("onPairChanged");
    }

    public void onPkRequestReceived(long userId, long requestId, int timeoutSec) {
        logUnheard("onPkRequestReceived " + userId);
    }

    /**
     * Both overloads log the same label, so the log does not tell them apart.
     */
    public void onPkRequestReceived(long userId, String nickname, String roomTitle) {
        logUnheard("onPkRequestReceived " + userId);
    }

    public void onPkRequestResponse(long userId, long requestId, String portrait, String nickname) {
        logUnheard("onPkRequestResponse " + userId);
    }

    public void onPkResultUpdated(long myScore, long otherScore) {
        logUnheard("onPkResultUpdated " + myScore + ":" + otherScore);
    }

    public void onPkStopped() {
        logUnheard("onPkStopped");
    }

    public void onRoomTimerUpdated(long startTime, int maxDuration) {
        logUnheard("onRoomTimerUpdated " + startTime);
    }

    public void onGoldPoolUpdated(long balance) {
        logUnheard("onGoldPoolUpdated " + balance);
    }

    public void onUserMuted(long userId) {
        logUnheard("onUserMuted " + userId);
    }

    public void onUserSilenced(long userId) {
        logUnheard("onUserSilenced " + userId);
    }

    public void onUserUnmuted(long userId) {
        logUnheard("onUserUnmuted " + userId);
    }

    public void onInviteCancelled(long userId) {
        logUnheard("onInviteCancelled " + userId);
    }

    public void onTimesUpdated(int times) {
        logUnheard("onTimesUpdated " + times);
    }

    public void onSeatOccupied(long userId, int seatIndex) {
        logUnheard("onSeatOccupied " + userId);
    }

    public void onSeatListRefreshed(ArrayList<SeatInfo> seats) {
        logUnheard("onSeatListRefreshed");
    }

    public void onSeatListUpdated(ArrayList<SeatInfo> seats) {
        logUnheard("onSeatListUpdated");
    }

    public void onSeatInviteReceived(long userId, String nickname, String portrait) {
        logUnheard("onSeatInviteReceived " + userId);
    }

    public void onRoomOwnerChanged(long userId) {
        logUnheard("onRoomOwnerChanged " + userId);
    }

    public void onRoomMuteCleared() {
        logUnheard("onRoomMuteCleared");
    }

    public void onMicSeatChanged(int micSerial) {
        logUnheard("onMicSeatChanged " + micSerial);
    }

    public void onAnnouncement(AnnouncementEvent event) {
        logUnheard("onAnnouncement");
    }
}
