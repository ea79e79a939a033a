/*
 * Updates the seat popup inherited from NobleListManager in response to seat events from
 * RoomEventView. The seat handlers touch the popup only while it is showing, and notifyItem posts
 * its update to the main thread and skips a null popup. The mic state is recorded in micOn even
 * when the popup is hidden.
 */
package com.galmeto.meshow.room.onmic;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomStateController;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.overlay.AudiencePresenter;
import com.galmeto.meshow.room.overlay.NobleListManager;
import com.galmeto.meshow.room.overlay.RoomEventView;
import com.galmeto.meshow.struct.LiveState;

import java.util.ArrayList;

public class MicControlPanel extends NobleListManager implements RoomEventView.SeatListener, RoomEventView.VisibilityListener {

    public MicControlPanel(Context context, View root, RoomStateController controller, AudiencePresenter audiencePresenter) {
        super(context, root, audiencePresenter);
    }

    /**
     * Marks the user as playing in the popup, and does nothing while the popup is hidden.
     */
    public void refreshPlayState(long uid) {
        if (isPopupShowing()) {
            popup.updateLiveState(uid, LiveState.LIVE_STATE_PLAY);
        }
    }

    public void notifyItem(RoomMember roomMember) {
        runOnMainThread(() -> NullSafe.ifPresent(popup, target -> target.updateMember(roomMember)));
    }


    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        super.onRoomChanged(roomInfo);
        // The room is stored after the parent class has handled the change.
        this.roomInfo = roomInfo;
    }

    @Override
    public void onSeatState(long uid, int state) {
        //麦序数据刷新
        if (isPopupShowing()) {
            popup.updateSeat(uid);
        }
    }

    //昵称刷新通知
    @Override
    public void onSeatName(String nickName) {
    }

    /**
     * micOn is set first so popup.setMicOn sees the new value; opening goes through the listener
     * and closing through the popup, then the button and the whole popup are redrawn.
     */
    @Override
    public void onSeatMute(boolean on) {
        //麦的开关状态刷新
        micOn = on;
        if (isPopupShowing()) {
            if (on) {
                listener.onMicOpened();
            } else {
                popup.onMicClosed();
            }
            popup.setMicOn(micOn);
            popup.updateMicButton(on);
            popup.refresh();
        }
    }

    @Override
    public void onSeatUpdate(long uid, int seatIndex) {

    }

    @Override
    public void onSeatLock(int status) {

    }

    @Override
    public void onSeatKick(int code) {

    }

    @Override
    public void onSeatTitle(String title) {
        // A title change refreshes the play state for the local user id from LocalSettings.
        refreshPlayState(LocalSettings.getInstance().getUserId());

    }

    @Override
    public void onSeatOrder(long seatIndex, ArrayList<Long> applyIds, ArrayList<Long> inviteIds) {

    }

    @Override
    public void onSeatClear() {
    }

    @Override
    public void onSeatEmpty() {

    }
}
