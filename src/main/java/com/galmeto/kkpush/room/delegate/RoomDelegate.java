/*
 * Adapts a push fragment to the PushRoomView interface by forwarding each call to the room
 * activity that the fragment returns from getRoomActivity. Every forwarding method first calls
 * isRoomAvailable and quietly returns when the fragment or its activity is null, so such calls are
 * dropped instead of throwing. sendMessage goes through onMessage and so gets the same checks. The
 * RoomController lifecycle and error callbacks are empty. getListeners builds a fresh
 * RoomListenerProvider on each call.
 */
package com.galmeto.kkpush.room.delegate;

import com.galmeto.kkcommon.MessageKindFlags;
import com.galmeto.kkcommon.sns.message.SocketListenerBroadcaster;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkpush.event.listener.RoomListenerProvider;
import com.galmeto.kkpush.room.BaseKKPushFragment;
import com.galmeto.kkpush.room.PushRoomView;

/**
 * （接口转换）房间实现。
 */

public class RoomDelegate implements PushRoomView {

    /**
     * The wrapped fragment. It is package-private and not final, and it may be null;
     * isRoomAvailable treats a null fragment as unavailable.
     */
    BaseKKPushFragment room;

    public RoomDelegate(BaseKKPushFragment room) {
        this.room = room;
    }

    /**
     * True only when both the fragment and its activity are non-null. Each method below calls
     * getRoomActivity again after this check, so it relies on the second call still returning an
     * activity.
     */
    public boolean isRoomAvailable() {
        return room != null && room.getRoomActivity() != null;
    }

    /**
     * 关闭弹窗。
     */
    @Override
    public void dismissPopup() {
        if(!isRoomAvailable()) {
            return;
        }
        NullSafe.ifPresent(room.getRoomActivity().getPopupController(), ctrl -> ctrl.dismissPopup());

    }

    /**
     * Finish Room
     */
    @Override
    public void finishRoom() {
        if(!isRoomAvailable()) {
            return;
        }
        room.getRoomActivity().goFinish();
    }

    @Override
    public void onMessage(String giftPullStatus) {

        if(!isRoomAvailable()) {
            return;
        }

        // A null status is dropped, so sendSocketMessage never receives null from this delegate.
        // An empty string is still sent.
        if (giftPullStatus == null) {
            return;
        }
        room.getRoomActivity().sendSocketMessage(giftPullStatus);
    }

    /**
     * 显示弹窗
     */
    @Override
    public void open(int type, String conId) {

        if(!isRoomAvailable()) {
            return;
        }

        NullSafe.ifPresent(room.getRoomActivity().getPopupController(), ctrl -> {
            ctrl.showPopup(type, conId);
        });
    }


    /**
     * 隐藏加载。
     */
    @Override
    public void hideLoading() {
        if(!isRoomAvailable()) {
            return;
        }

        // While isPushing reports true, the loading overlays are left as they are.
        if (room.getRoomActivity().isPushing()) {
            return;
        }

        // Kind-one rooms hide the vertical overlay, and kind-two and kind-zero rooms hide the
        // horizontal one; both branches then call onLoadingHidden. For any other room type nothing
        // is hidden and onLoadingHidden is not called.
        if (MessageKindFlags.isKindOne(room.getRoomType())) {
            room.getRoomActivity().hideVertLoading();
            room.getRoomActivity().onLoadingHidden();
        } else if (MessageKindFlags.isKindTwo(room.getRoomType())
                || MessageKindFlags.isKindZero(room.getRoomType())) {
            room.getRoomActivity().hideHoriLoading();
            room.getRoomActivity().onLoadingHidden();
        }
    }

    @Override
    public void onResume() {
        if(!isRoomAvailable()) {
            return;
        }

        room.getRoomActivity().onSonViewCreated();
    }

    @Override
    public void setMuted(boolean isGiftPopular) {
        if(!isRoomAvailable()) {
            return;
        }

        room.getRoomActivity().onMicModeChange(isGiftPopular);
    }

    /**
     * VideoAudio Room
     */
    @Override
    public void startVideoAudio() {
        if(!isRoomAvailable()) {
            return;
        }

        // Rooms that do not report isVideoAudioRoom make this call a no-op.
        if (room.isVideoAudioRoom()) {
            room.getRoomActivity().startVideoAudio();
        }
    }

    /**
     * Hands the channel ids to the room.
     */
    @Override
    public void setChannelInfo(String title, String message) {
        if(!isRoomAvailable()) {
            return;
        }

        // title is passed as the app id and message as the channel id, in that order.
        room.getRoomActivity().setAppIdAndChannelId(title, message);
    }

    @Override
    public void setPkPushing(boolean isEnabled) {
        if(!isRoomAvailable()) {
            return;
        }

        room.getRoomActivity().onPKModeChange(isEnabled);
    }


    /**
     * Refresh Stats.
     */
    @Override
    public void refreshStats() {
        if(!isRoomAvailable()) {
            return;
        }

        // The activity's leaveProgram is the only thing this refresh calls.
        room.getRoomActivity().leaveProgram();
    }

    @Override
    public void startPkPush(long viewerCount, int position) {
        if(!isRoomAvailable()) {
            return;
        }

        // Both values are passed to setProgramRoom unchanged and in the same order.
        room.getRoomActivity().setProgramRoom(viewerCount, position);
    }

    @Override
    public void updateLikeCount(long liveRun) {
        if(!isRoomAvailable()) {
            return;
        }

        // The count is passed unchanged to the activity's toProgram.
        room.getRoomActivity().toProgram(liveRun);
    }

    @Override
    public void sendMessage(String message) {
        // Goes through onMessage, so the availability check and the null check there also apply
        // here.
        onMessage(message);
    }

    /**
     * Landscape rooms go to portrait, all others to landscape.
     */
    @Override
    public void switchOrientation() {
        if(!isRoomAvailable()) {
            return;
        }

        // This is an exact comparison with PUSH_LANDSCAPE, so every other room type, unknown ones
        // included, is switched to landscape.
        if (room.getRoomType() == MessageKindFlags.PUSH_LANDSCAPE) {
            room.getRoomActivity().switchToPortraitScreen();
        } else {
            room.getRoomActivity().switchToLandscapeScreen();
        }
    }

    // The push room drives its own lifecycle; these RoomController calls have nothing to do here.

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onError(int code, String msg) {
    }

    /** The push room's listeners, which its socket hands its messages to (BaseKKPushRoom). */
    @Override
    public SocketListenerBroadcaster getListeners() {
        // Each call returns a new provider, so two calls never give back the same instance.
        return new RoomListenerProvider();
    }
}
