/*
 * Manages seats, mic calls, gift animations and the emoji popup for a voice party audience, on top
 * of MultipleAudienceManager. A call state passed to setPendingCall waits until a seat list has
 * arrived and is then applied once. Inside a channel it sends a seat message right away; outside
 * one it is stored as a Runnable that afterJoinChannel runs. Seat panel events go to
 * audienceState, seat taps go to the host's onSeatSelected, and mic requests are also reported as
 * events. onRoomStateChanged resets the pending call, the pending action and the seat-list flag,
 * so each room starts fresh.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.push.PushHolder;
import com.galmeto.kkpush.push.MixedStreamPushSession;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop.VoicePartyEmojPop;
import com.galmeto.meshow.room.multimic.MultipleAudienceManager;
import com.galmeto.meshow.room.multimic.MultipleSeatControl;
import com.galmeto.meshow.room.multimic.MultipleVideoManager;

import java.util.List;

/**
 * 语音派对麦位管理器
 */
public class VoicePartyMicPresenter extends MultipleAudienceManager {
    private static final String TAG = "y0";
    private VoicePartyGiftAnimView giftAnimView; // 礼物动画view
    private VoicePartyEmojPop emojiPopup; // 语音派对表情pop弹框
    private PopupLayer popupManager;

    private static final int defaultFromX = (int) (AppEnvironment.deviceWidth * 1f / 2) - AppUtil.dpToPx(30f); // 发送方默认位置
    private static final int defaultFromY = (int) (AppEnvironment.fallbackHeight * 3f / 4);

    /**
     * Tri-state request. Only true ever triggers a seat message. False or null leaves nothing to
     * do, and a false value stays stored until it is replaced or the room state changes.
     */
    private Boolean pendingCallState; // 等待执行的通话操作
    /**
     * Runs at most once, after the next channel join. Room state changes and destroy drop it.
     */
    private Runnable pendingAction; // 加入频道后执行的操作
    /**
     * Set by the first seat list update and cleared on room state change. applyPendingCall acts
     * only once it is true.
     */
    protected boolean hasSeatList;

    public VoicePartyMicPresenter(Context context, int anchorId, View rootView, PopupLayer popupManager, @NonNull CallSeatListener listener) {
        super(context, anchorId, rootView, popupManager, listener);
        this.popupManager = popupManager;
        // 设置麦位事件代理
        if (this.videoManager != null && this.videoManager instanceof VoicePartySeatPanel) {
            // The delegate wraps inputListener. Invites, seat moves and taps are forwarded, and
            // mic requests are reported as events.
            this.videoManager.setActionListener(new VoicePartySeatPanel.SeatEventDelegate(inputListener) {
                @Override
                public void onInviteSeat(long userId, int seatIndex) {
                    if (VoicePartyMicPresenter.this.audienceState != null) {
                        VoicePartyMicPresenter.this.audienceState.sendSeatUserSwitch(userId, seatIndex);
                    }
                }

                // A seat move goes to audienceState as a kick message carrying the user and both
                // seat indexes.
                @Override
                public void onSeatUserChange(long userId, int fromIndex, int toIndex) {
                    if (VoicePartyMicPresenter.this.audienceState != null) {
                        VoicePartyMicPresenter.this.audienceState.sendSeatKick(userId, fromIndex, toIndex);
                    }
                }

                @Override
                public void onSeatClicked(RoomUserInfo roomUserInfo) {
                    // A tap reaches the host only if it implements CallSeatListener.
                    if (VoicePartyMicPresenter.this.host != null
                            && VoicePartyMicPresenter.this.host instanceof CallSeatListener) {
                        ((CallSeatListener) VoicePartyMicPresenter.this.host).onSeatSelected(roomUserInfo);
                    }
                }

                @Override
                public void onRequestMic(boolean micOpen) {
                    // The superclass handles the mic request first. The report then records
                    // whether a call was joined or cancelled.
                    super.onRequestMic(micOpen);
                    // 埋点
                    EventReporter.reportWithParams("voice_party_room",
                            micOpen ? "voice_party_join_call_click" : "voice_party_cancel_call_click",
                            "userId", String.valueOf(LocalSettings.getInstance().getUserId()),
                            "roomId", String.valueOf(VoicePartyMicPresenter.this.roomId));
                }
            });
        }
        // 礼物动画
        giftAnimView = rootView.findViewById(R.id.voice_party_gift_anim_v);
        PushHolder.getInstance().init();

    }

    private void applyPendingCall() {
        // Acts only when true was requested, a seat list exists and seats are not yet synced. For
        // example, with true, a seat list and no sync, being in the channel and on a seat sends
        // sendSeatLock(0) right away; being in the channel but off a seat sends sendSeatUserRemove
        // for the current user.
        boolean needCall = pendingCallState != null && pendingCallState && hasSeatList && !isSeatSynced();
        if (needCall) {
            if (isInChannel()) {
                if (seatManager.isSelfOnSeat()) {
                    audienceState.sendSeatLock(0);
                } else {
                    audienceState.sendSeatUserRemove(CommonSetting.getInstance().getUserId());
                }
            } else {
                // Outside a channel the same choice is deferred. isSelfOnSeat is checked again
                // when the join happens, so seat changes in between are taken into account.
                pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        if (seatManager.isSelfOnSeat()) {
                            audienceState.sendSeatLock(0);
                        } else {
                            audienceState.sendSeatUserRemove(CommonSetting.getInstance().getUserId());
                        }
                    }
                };
            }
            // The request is consumed, so later seat list updates do not send the message again.
            pendingCallState = null;
        }
    }

    @Override
    protected void initEngine() {
        // An engine created by the superclass is kept. Only engine type 3 builds a
        // MixedStreamPushSession here, and for other types engine stays as the superclass left it.
        super.initEngine();
        if (engine != null) {
            return;
        }

        // 引擎类型为 3 时创建推流会话
        switch (engineType) {
            case 3:
                engine = new MixedStreamPushSession(context, LocalSettings.getInstance().getUserId(), false, engineEventHandler);
                break;
        }
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo roomInfo) {
        super.onRoomStateChanged(roomInfo);
        // 关闭表情弹框
        dismissCallPopup();
        // Pending call work from the old state must not fire in the new one.
        pendingCallState = null;
        pendingAction = null;
        hasSeatList = false;
        // 清空礼物动画
        if (giftAnimView != null) {
            giftAnimView.clear();
        }
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        super.onRoomChanged(roomInfo);
        // 埋点
        EventReporter.reportWithParams("voice_party_room", "voice_party_room_open",
                "roomId", roomInfo != null ? String.valueOf(roomInfo.getRoomId()) : "null",
                "fromType", AppEnvironment.loadState > 0 ? String.valueOf(AppEnvironment.loadState) : "null");
    }

    @Override
    protected void leaveChannel() {
        super.leaveChannel();
    }

    @Override
    protected void afterJoinChannel() {
        super.afterJoinChannel();
        // 执行等待中的操作
        if (pendingAction != null) {
            // Cleared after running, so a later join does not repeat it.
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // 清空礼物栈
        if (giftAnimView != null) {
            giftAnimView.clear();
        }
        // 清空表情
        if (emojiPopup != null) {
            emojiPopup.clear();
        }
        // A pending action would otherwise still run on a later join.
        pendingAction = null;
    }

    @Override
    protected MultipleSeatControl createVideoManager(Context context, int roomType, View rootView, PopupLayer popupLayer) {
        // 初始化麦位管理器
        return new VoicePartySeatPanel(context, roomType, this, rootView, popupLayer);
    }

    /**
     * 关闭表情弹框
     */
    public void dismissCallPopup() {
        // The layer is closed only when it shows the emoji popup. The popup is paused whether or
        // not it was on screen.
        if (popupManager != null && popupManager.isShowing()) {
            if (popupManager.getContent() instanceof VoicePartyEmojPop) {
                popupManager.dismiss();
            }
        }
        // 暂停表情弹框
        if (emojiPopup != null) {
            emojiPopup.pause();
        }
    }

    /**
     * 同步自己的麦位状态
     */
    public void syncSelfSeat() {
        // Scans every seat for the current user. If several seats match, the last one wins. When
        // the user holds no seat, onMicToggled is not called.
        List<RoomUserInfo> seatList = getSeatManager().getSeats();
        RoomUserInfo userInfo = null;
        if (seatList != null) {
            for (RoomUserInfo cur : getSeatManager().getSeats()) {
                if (cur.getUserId() == CommonSetting.getInstance().getUserId()) {
                    userInfo = cur;
                }
            }
        }

        if (userInfo != null) {
            // Passes the seat index and its idle flag so the mic state matches the seat.
            onMicToggled(userInfo.seatIndex, userInfo.isIdle());
        }
    }

    public void onSendGift(RoomMember send, RoomMember recv, int giftId, int giftCount) {
        Log.i(TAG, "onSendGift from = " + send + " to = " + recv + " giftId = " + giftId + " count = " + giftCount);
        // Same flow as gift presentation elsewhere: the checks run on the main thread, an unseated
        // receiver or a missing location cancels, and an unseated sender flies from the default
        // point.
        runOnMainThread(() -> {
            // 麦位没有初始化之前，不处理送礼事件
            if (send == null || recv == null
                    || giftAnimView == null
                    || seatManager == null
                    || (this.videoManager == null || !(this.videoManager instanceof VoicePartySeatPanel))) {
                return;
            }

            if (GiftManager.getInstance().getGiftById(giftId) == null) {
                return;
            }

            String giftImgUrl = GiftManager.getInstance().getGiftIconUrl(giftId);

            // 根据id 获取用户麦位
            RoomUserInfo toRoomInfo = seatManager.getSeatByUserId(recv.getUserId());
            Log.i(TAG, "onSendGift toSeat = " + toRoomInfo);
            if (toRoomInfo == null) {
                return;
            }

            RoomUserInfo fromRoomInfo = seatManager.getSeatByUserId(send.getUserId());
            Log.i(TAG, "onSendGift fromSeat = " + fromRoomInfo);

            int[] toPos = ((VoicePartySeatPanel) this.videoManager).getSeatLocation(toRoomInfo);
            Log.i(TAG, "onSendGift toPos = " + toPos);
            if (toPos == null) {
                return;
            }

            int[] fromPos = ((VoicePartySeatPanel) this.videoManager).getSeatLocation(fromRoomInfo);
            Log.i(TAG, "onSendGift fromPos = " + fromPos);

            // 发送方没有初始化麦位，为其指定默认位置
            if (fromPos == null) {
                fromPos = new int[]{defaultFromX, defaultFromY};
            }

            giftAnimView.playGift(fromPos, toPos, giftImgUrl, giftCount);
        });
    }

    @Override
    protected void onSeatListUpdated(List<RoomUserInfo> seatList) {
        // The flag is set before applyPendingCall, because that method does nothing until a seat
        // list has arrived.
        super.onSeatListUpdated(seatList);
        hasSeatList = true;
        applyPendingCall();
    }

    public void setPendingCall(Boolean on) {
        // Passing null cancels a waiting request. Passing true applies it immediately if a seat
        // list has already arrived.
        this.pendingCallState = on;
        applyPendingCall();
    }

    // 显示表情弹框
    public void showEmojiPopup() {
        if (popupManager == null) {
            return;
        }
        // Whatever the shared layer shows is closed first.
        if (popupManager.isShowing()) {
            popupManager.dismiss();
        }
        if (emojiPopup == null) {
            // Built once; a click sends an emoji only after seats are synced. The message carries
            // the room id, the current user and that user's seat number.
            emojiPopup = new VoicePartyEmojPop(context, emojiConfigBean -> {
                // 点击表情直接发送
                if (emojiConfigBean != null && isSeatSynced()) {
                    if (audienceState != null) {
                        audienceState.sendEmojiPlay(
                                roomId,
                                CommonSetting.getInstance().getUserId(),
                                getSeatManager().getSeatNoByUserId(CommonSetting.getInstance().getUserId()), // 发送方的麦位号
                                emojiConfigBean
                        );
                    }
                    // 关闭表情弹框
                    popupManager.dismiss();
                }
            });
        }
        // Gravity is set after show on every call, so the popup sits at the bottom.
        popupManager.show(emojiPopup);
        popupManager.setGravity(Gravity.BOTTOM);
    }


    /**
     * 麦位点击回调
     */
    public interface CallSeatListener extends MultipleVideoManager.MicHost {
        /**
         * Hosts that implement this interface receive taps on seats.
         */
        void onSeatSelected(RoomUserInfo roomUserInfo);
    }
}
