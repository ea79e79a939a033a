/*
 * Specializes the multi-mic manager for a PK season panel: several base-class hook methods are
 * rerouted to PkSeasonListener callbacks and, for some seat modes, eight seats are pre-filled with
 * the current user in the first. Each forwarded hook runs only while the host field holds a
 * PkSeasonListener, so calls are dropped silently otherwise. The current user's seat is found by
 * the user id from CommonSetting, both to read its idle flag and to push a mic toggle. When a
 * non-null room arrives, a video mode is picked from the engine type before onShow runs.
 */
package com.galmeto.meshow.room.multimic;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.meshow.struct.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class PkSeasonDialog extends MultipleVideoManager {

    /**
     * When seatMode passes SeatFlags.hasBit4, the seat list becomes eight RoomUserInfo entries:
     * index 0 copies province, id, state, district, gender, intro and avatar from CommonSetting,
     * and indices 1 to 7 stay blank.
     */
    public PkSeasonDialog(Context context, int seatMode, View parent, PopupLayer popupLayer,
                          @NonNull PkSeasonListener listener) {
        super(context, seatMode, parent, popupLayer, listener);
        if (SeatFlags.hasBit4(seatMode)) {
            List list = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                UserInfo userInfo = new RoomUserInfo();
                // 第一个座位填入当前用户信息
                if (i == 0) {
                    userInfo.setProvince(CommonSetting.getInstance().getProvince());
                    userInfo.setUserId(CommonSetting.getInstance().getUserId());
                    userInfo.setState(CommonSetting.getInstance().getState());
                    userInfo.setDistrict(CommonSetting.getInstance().getDistrict());
                    userInfo.setGender(CommonSetting.getInstance().getGender());
                    userInfo.setIntro(CommonSetting.getInstance().getIntro());
                    userInfo.setAvatarUrl(CommonSetting.getInstance().getAvatarUrl());
                }
                list.add(userInfo);
            }
            // All eight entries go to seatManager in one call, after the loop has filled them.
            seatManager.setSeats(list);
        }
    }

    /**
     * Guard shared by every forwarded hook: the runnable runs only when host is a
     * PkSeasonListener. The lambdas read the field again for their cast rather than this local
     * copy.
     */
    private void runIfListenerAttached(Runnable runnable) {
        MultipleVideoManager.MicHost host = this.host;
        if (host != null && host instanceof PkSeasonListener) {
            runnable.run();
        }
    }

    /**
     * Forwards the anchor-mode hook to onOpenProfile; super is not called, so the listener
     * callback is all that runs.
     */
    @Override
    protected void setAnchorMode() {
        runIfListenerAttached(() -> ((PkSeasonListener) host).onOpenProfile());
    }

    /**
     * Forwards the audience-mode hook to onOpenRank, again without calling super.
     */
    @Override
    protected void setAudienceMode() {
        runIfListenerAttached(() -> ((PkSeasonListener) host).onOpenRank());
    }

    /**
     * Forwards the camera-switch hook to onRequestClose, without calling super.
     */
    @Override
    protected void switchCamera() {
        runIfListenerAttached(() -> ((PkSeasonListener) host).onRequestClose());
    }

    /**
     * Empty override: seat list updates are ignored here and the base version is not run.
     */
    @Override
    protected void onSeatListUpdated(List<RoomUserInfo> list) {
    }

    /**
     * The flag passes through unchanged, so open == true arrives as isActive == true.
     */
    @Override
    public void setAudioOpen(boolean open) {
        runIfListenerAttached(() -> ((PkSeasonListener) host).onMuteChanged(open));
    }

    /**
     * Forwards the camera-toggle hook to onRefresh.
     */
    @Override
    protected void onCameraToggled() {
        runIfListenerAttached(() -> ((PkSeasonListener) host).onRefresh());
    }

    /**
     * Returns the idle flag of the seat holding the current user's id; a user who holds no seat
     * counts as not flagged.
     */
    public boolean isCurrentUserFlagged() {
        RoomUserInfo userInfo = seatManager.getSeatByUserId(CommonSetting.getInstance().getUserId());
        if (userInfo != null) {
            return userInfo.isIdle();
        }
        return false;
    }

    public void refreshConfig() {
        // Reset comes before load, so the mic config is applied to a fresh state rather than on
        // top of the previous one.
        audienceState.reset();
        audienceState.load(AppConfigManager.getInstance().getAppConfig().getMicConfig());
    }

    /**
     * Passes the current user's seat index and the given flag to onMicToggled; nothing happens if
     * the user holds no seat.
     */
    public void applyCurrentUserState(boolean isIdle) {
        RoomUserInfo userInfo = seatManager.getSeatByUserId(CommonSetting.getInstance().getUserId());
        if (userInfo != null) {
            onMicToggled(userInfo.seatIndex, isIdle);
        }
    }

    /**
     * The base handling runs first; a null room skips both the video mode choice and onShow.
     */
    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        super.onRoomChanged(roomInfo);
        if (roomInfo != null) {
            // Engine types 5, 6 and 7 map to video modes 1, 2 and 3, checked in that order; any
            // other type leaves the mode untouched here.
            if (SeatFlags.isType5(engineType)) {
                videoManager.setMode(1);
            } else if (SeatFlags.isType6(engineType)) {
                videoManager.setMode(2);
            } else if (SeatFlags.isType7(engineType)) {
                videoManager.setMode(3);
            }
            // The host's room shows once its info is in: its seats are asked for.
            onShow();
        }
    }

    /**
     * Callbacks that the hooks above forward to; a host that does not implement this interface
     * receives none of them.
     */
    public interface PkSeasonListener extends MultipleVideoManager.MicHost {

        void onRequestClose();

        void onOpenRank();

        void onOpenProfile();

        void onRefresh();

        void onMuteChanged(boolean isActive);
    }
}
