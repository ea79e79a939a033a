/*
 * Base for the multi-seat mic views: it builds a SeatManager, the seat UI (MultipleSeatControl)
 * and a MultipleMsgRequestor bound to the host's room, then links them. Taps on the seat UI come
 * in through inputListener, which sends seat messages through the requestor and calls the engine
 * hooks a subclass supplies. Seat changes flow back through a SeatChangeListener that switches
 * between anchor and audience mode and opens or closes audio for the user's own seat. Callbacks
 * that touch the seat views are posted through runOnMainThread.
 */
package com.galmeto.meshow.room.multimic;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.struct.EmoticonInfo;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.galmeto.meshow.room.overlay.RoomEventView;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.List;

public abstract class MultipleVideoManager extends BaseRoomView implements RoomEventView.VisibilityListener, RoomEventView.SwitchListener{
    private static final String TAG = "MultipleVideoManager";

    protected Context context;
    protected MultipleSeatControl videoManager;
    protected MultipleMsgRequestor audienceState;
    protected SeatManager seatManager;
    protected MicHost host;
    /**
     * Chooses the engine a subclass builds, and is sent along with seat requests.
     */
    protected int engineType;

    private Handler mainThread = new Handler();

    public MultipleVideoManager(Context ctx, int type, View layout, PopupLayer pop, @NonNull MicHost host) {
        this.context = ctx;
        this.host = host;
        this.engineType = type;
        // Created first because the seat UI and the listeners below are registered on it.
        seatManager = new SeatManager(this);

        // createVideoManager is overridable and runs during construction, so an override runs
        // before a subclass's own fields are initialised.
        videoManager = createVideoManager(ctx, type, layout, pop);
        videoManager.setActionListener(inputListener);
        // The seat UI listens for both seat changes and queue changes.
        seatManager.addChangeListener(videoManager);
        seatManager.addQueueListener(videoManager);

        // The requestor receives whatever room host.getRoom() returns at this moment.
        audienceState = new MultipleMsgRequestor(this.host.getRoom());

        seatManager.addChangeListener(new SeatManager.SeatChangeListener() {
            @Override
            public void onSeatsChanged(List<RoomUserInfo> users) {
                MultipleVideoManager.this.onSeatListUpdated(users);
            }

            @Override
            public void onSelfSeatChanged(RoomUserInfo userInfo) {
                // A null seat is ignored; otherwise local audio follows the seat's audio flag.
                if (userInfo != null) {
                    boolean isOpen = userInfo.isAudioOpen();
                    setAudioOpen(isOpen);
                }
            }

            @Override
            public void onSeatUpdated(List<RoomUserInfo> users, int seatIndex, RoomUserInfo user) {
                // Only the user's own seat turns anchor mode on; updates for other users are
                // ignored.
                if (user != null && user.getUserId() == CommonSetting.getInstance().getUserId()) {
                    setAnchorMode();
                }
            }

            @Override
            public void onSeatRemoved(List<RoomUserInfo> users, int seatIndex, RoomUserInfo user) {

            }

            @Override
            public void onSeatBeforeRemoved(int seatIndex, RoomUserInfo user) {
                // Runs before the seat is gone: the user's own removal switches to audience mode,
                // and any removed user's video surface is taken down.
                if (user != null) {
                    if (user.getUserId() == CommonSetting.getInstance().getUserId()) {
                        setAudienceMode();
                    }
                    onSeatChanged(user.getUserId());
                }
            }
        });
    }

    private void refreshMySeat(){
        // Only a seated user sends anything: sendSeatClose with the user's own seat number.
        if (seatManager.isSelfOnSeat()) {
            audienceState.sendSeatClose(seatManager.getSeatNoByUserId(CommonSetting.getInstance().getUserId()));
        }
    }

    /*** View层回调 ***/
    // 屏幕显示时刷新麦上和麦下用户信息
    @Override
    public void onShow() {
        Logger.logDebug(TAG, "online");
        audienceState.sendMicList();
    }

    /*** View层回调 ***/
    protected abstract void onCameraToggled();

    /*** 关闭麦克风，摄像头，摄像头切换 ***/
    protected MultipleSeatControl.SeatActionListener inputListener = new MultipleSeatControl.SeatActionListener() {
        @Override
        public void onToggleMute(int seatIndex, boolean isMute) {
            // The mute state is sent first, then onMicToggled sends the switch and sets local
            // audio.
            audienceState.sendSeatMute(seatIndex, isMute);
            MultipleVideoManager.this.onMicToggled(seatIndex, isMute);
        }

        @Override
        public void onRequestSeat(int seatIndex, long userId) {
            audienceState.sendSeatRequest(seatIndex, engineType, userId);
        }

        @Override
        public void onToggleCamera(int mode, boolean isOpen) {
            if (isOpen) {
                // Open goes out as 1 and closed as 0 together with the mode, then the subclass is
                // told through onCameraToggled.
                audienceState.sendSeatSetting(mode, 1);
            } else {
                audienceState.sendSeatSetting(mode, 0);
            }
            onCameraToggled();
        }

        @Override
        public void onLockSeat(int seatIndex, boolean locked) {
            audienceState.sendSeatLock(seatIndex);
        }

        @Override
        public void onFlipCamera() {
            MultipleVideoManager.this.switchCamera();
        }

        @Override
        public void onRequestMic(boolean isOnSeat) {
            // A seated user asks to remove themself; anyone else sends a snapshot request.
            if (isOnSeat) {
                audienceState.sendSeatUserRemove(CommonSetting.getInstance().getUserId());
            } else {
                audienceState.sendSnapshotRequest();
            }
        }

        @Override
        public void onDisconnect(int seatIndex, long userId) {
            audienceState.disconnect(userId, seatIndex);
        }

        @Override
        public void onSeatClick(RoomMember user, boolean isFull, boolean infront) {
            if (host != null){
                host.onSeatUpdated(user, isFull, infront);
            }
        }

        @Override
        public void onUserSelected(long userId) {
            host.onUserBlocked(userId);
        }

        @Override
        public void onBeautyEmoticon(EmoticonInfo emoticon) {
            MultipleVideoManager.this.onStreamUrlChanged(emoticon);
        }

        @Override
        public void onBeautyValueChanged(int width, int height) {
            MultipleVideoManager.this.onMediaQualityChanged(width, height);
        }

        @Override
        public void onBeautyFilterChanged(String msgJsonStr, int userId) {
            MultipleVideoManager.this.onChannelMessage(msgJsonStr, userId);
        }

        @Override
        public void onGridTouch(MotionEvent event) {
            if (host != null){
                host.onTouch(event);
            }
        }
    };

    protected void onMicToggled(int seatIndex, boolean isMute) {
        // Mute maps to switch value 1 and closed audio, unmute to 0 and open audio; e.g. muting
        // seat 3 sends sendSeatSwitch(3, 1) and then setAudioOpen(false).
        if (isMute) {
            audienceState.sendSeatSwitch(seatIndex, 1);
            setAudioOpen(false);
        } else {
            audienceState.sendSeatSwitch(seatIndex, 0);
            setAudioOpen(true);
        }
    }

    protected abstract void switchCamera();

    @Override
    public void onHide() {
        seatManager.kickAllSeatUsers();
        videoManager.hideIdleLayout();
        Logger.logDebug(TAG, "offline");
    }

    @Override
    public void onRoomChanged(LiveRoomInfo room) {
        Logger.logDebug(TAG, "room id = " + room.getRoomId());
        videoManager.onRoomChanged(room);
    }

    public void onKKLogin() {
        Logger.logDebug(TAG, "onKKLogin 重新进声网");
    }

    public void onKKLogout() {
        Logger.logDebug(TAG, "onKKLogout");
    }

    /************************** engine 回调 **********************************/
    public void renderPreview(long userId, SurfaceView render){
        // Engine callbacks reach this; the surface is attached through runOnMainThread rather than
        // on the calling thread.
        runOnMainThread(()->videoManager.attachSurface(userId, render));
    }

    /**
     * Default no-ops; MultipleAudienceManager overrides these three to forward to its engine.
     */
    public void onChannelMessage(String msgJson, int userId) {

    }

    public void onMediaQualityChanged(int width, int height) {

    }

    public void onStreamUrlChanged(EmoticonInfo emoticon) {

    }

    public void updateVolumes(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        runOnMainThread(() -> seatManager.updateVolumes(speakers, totalVolume));
    }

    @Override
    public void hideAll() {
        Logger.logDebug(TAG, "onExitRoom");
        // Listeners are cleared first, so later seat changes no longer reach the seat UI or the
        // mode hooks; then a seated user's seat is closed.
        if (seatManager != null) {
            seatManager.clearListeners();
        }
        refreshMySeat();
    }

    /** A guest's seat request stops here: the host's check opens the login and answers true. */
    public boolean isMicRequestBlocked() {
        return isConnected();
    }

    public boolean isConnected() {
        return host.isReady();
    }

    protected MultipleSeatControl createVideoManager(Context ctx, int type, View layout, PopupLayer pop) {
        return new MultipleSeatControl(ctx, type, this, layout, pop);
    }

    public SeatManager getSeatManager() {
        return seatManager;
    }

    public MultipleMsgRequestor getAudienceState() {
        return audienceState;
    }

    public MultipleSeatControl getVideoManager() {
        return videoManager;
    }

    public int getMicStatus() {
        return host.getMicState();
    }

    public boolean isSeatSynced() {
        return seatManager.isFreeMic();
    }

    /**
     * Called for each seat about to be removed; the surface is removed through runOnMainThread.
     */
    public void onSeatChanged(long userId) {
        runOnMainThread(()->videoManager.removeSurface(userId));
    }

    public abstract void setAudioOpen(boolean open);
    protected abstract void onSeatListUpdated(List<RoomUserInfo> seats);
    protected abstract void setAudienceMode();
    protected abstract void setAnchorMode();

    @Override
    public void onSwitch(boolean isMic, long userId) {

    }

    public void onSeatReset() {

    }

    public void onSeatStatusChanged(int status) {

    }

    /**
     * Room-side callbacks. The host must be non-null: the constructor reads getRoom() at once, and
     * onUserSelected, isConnected and getMicStatus call it without a check.
     */
    public interface MicHost{
        void onUserBlocked(long userId);

        void onSeatUpdated(RoomMember user, boolean isFull, boolean infront);

        boolean isReady();

        void onTouch(MotionEvent event);

        int getMicState();

        RoomController getRoom();
    }
}
