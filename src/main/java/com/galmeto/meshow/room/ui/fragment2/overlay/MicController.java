package com.galmeto.meshow.room.ui.fragment2.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomStateController;
import com.galmeto.kkcommon.sns.message.MessageFactory;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkpush.push.PushController;

/**
 * The local user's mic in a mic room. The state is 0 while the user is off the mic, 2 while the
 * request waits for the channel, and 1 once the channel is joined (onMicJoined). The room is told
 * through the socket (micStateMessage) and the fragment through MicCallback; the local video, once
 * the push session renders it, is the mic view that the layout moves. The push session's events
 * reach the fragment's own listener, which hands the joins and renders on to this controller.
 */
public class MicController {
    private static final String TAG = "MicController";

    public static final int MIC_OFF = 0;
    public static final int MIC_ON = 1;
    public static final int MIC_WAITING = 2;

    /** What the controller tells the room fragment. */
    public interface MicCallback {
        boolean checkLogin();

        void onMicStart();

        void onMicRefresh(boolean start);

        void onMicModeChanged(long autoMic);

        void onEndMicRequested(boolean exitRoom);

        void onMicResume();

        void onMicReset();

        void onMicFull(boolean full);

        void onMicStateChanged(boolean animation, int micState);
    }

    private final RoomStateController roomController;
    private final MicCallback callback;

    /** The local video while the user is on the mic, else null. */
    public View micView;
    /** The user whose mic the room shows last (the mic cover's user). */
    public long currentUserId;

    private int micState = MIC_OFF;
    private boolean ready;
    private boolean pending;
    private boolean showing;
    private boolean animating;
    private boolean autoOn;
    private boolean autoLocked;

    public MicController(Context context, View rootView, long actorId, int roomType, RoomStateController roomController,
                         PushController pushListener, MicCallback callback, PopupLayer popupLayer) {
        this.roomController = roomController;
        this.callback = callback;
    }

    public int getMicState() {
        return micState;
    }

    public View getMicView() {
        return micView;
    }

    public long getMicUserId() {
        return currentUserId;
    }

    /** True once the channel is joined. */
    public boolean isMicReady() {
        return ready;
    }

    /** True while the request waits for the channel. */
    public boolean isWaiting() {
        return micState == MIC_WAITING;
    }

    public boolean isMicPending() {
        return pending;
    }

    public boolean isMicShowing() {
        return showing;
    }

    public boolean isAutoOn() {
        return autoOn;
    }

    public boolean isAutoLocked() {
        return autoLocked;
    }

    /**
     * The room's mic mode: 0 free, 1 automatic, 2 automatic and locked. The fragment is told so
     * that a user on the mic follows it.
     */
    public void setAutoMode(long mode) {
        autoOn = mode != 0;
        autoLocked = mode == 2;
        callback.onMicModeChanged(autoOn ? 1 : 0);
    }

    /**
     * Asks for the mic (a guest is sent to login first), or ends it. A mic that has joined already
     * only resumes.
     */
    public void setMicOn(boolean on) {
        if (!on) {
            stopMic();
            return;
        }
        if (!callback.checkLogin()) {
            return;
        }
        if (ready) {
            callback.onMicResume();
            return;
        }
        micState = MIC_WAITING;
        pending = true;
        sendState(1);
        callback.onMicStateChanged(true, micState);
    }

    /** The channel is joined: the user is on the mic. */
    public void onMicJoined() {
        ready = true;
        pending = false;
        micState = MIC_ON;
        callback.onMicStart();
        callback.onMicStateChanged(true, micState);
    }

    /** The push session rendered the local video: it is the mic view from now on. */
    public void setLocalVideo(View video) {
        micView = video;
    }

    /** Ends the mic: the room is told and the fragment clears the local view. */
    public void stopMic() {
        if (micState == MIC_OFF) {
            return;
        }
        Logger.logDebug(TAG, "stopMic state=" + micState);
        micState = MIC_OFF;
        ready = false;
        pending = false;
        showing = false;
        sendState(0);
        callback.onMicRefresh(false);
        micView = null;
        callback.onMicStateChanged(true, micState);
    }

    /** The user leaves the mic: one on it is asked first, one waiting only withdraws. */
    public void exitMic() {
        if (micState == MIC_ON) {
            callback.onEndMicRequested(false);
        } else if (micState == MIC_WAITING) {
            stopMic();
        }
    }

    /** After an engine error: the view goes back and the mic is off, without telling the room. */
    public void resetMicState() {
        callback.onMicReset();
        micState = MIC_OFF;
        ready = false;
        pending = false;
        showing = false;
        animating = false;
        micView = null;
        callback.onMicStateChanged(false, micState);
    }

    /** Whether the local view stands in its mic region (set when its animation ends). */
    public void setMicState(boolean shown) {
        showing = shown;
    }

    /** Tells the fragment the state after the local view moved. */
    public void refreshMicState() {
        callback.onMicRefresh(showing);
        callback.onMicStateChanged(false, micState);
    }

    public void setMicAnimating(boolean animating) {
        this.animating = animating;
    }

    /** The local view's move ended: the mic panel shows. */
    public void showMicPanel() {
        animating = false;
        showing = true;
        if (micView != null) {
            micView.setVisibility(View.VISIBLE);
        }
    }

    private void sendState(int state) {
        if (roomController != null) {
            roomController.onMessage(MessageFactory.micStateMessage(state));
        }
    }
}
