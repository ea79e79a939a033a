/*
 * Drives gift flight animations and an emoji popup for a voice party seat panel, on top of
 * PkSeasonDialog. When the superclass has set up a VoicePartySeatPanel as videoManager, the
 * constructor routes seat invites to audienceState and seat taps to the host's onGiftSeat, then
 * hides the anchor view. onSendGift turns the sender's and receiver's seats into screen positions,
 * using seatManager and the panel, and hands them to the animation view on the main thread. The
 * popup layer is shared, so the emoji popup is dismissed only when it is the layer's current
 * content. Room state changes and destroy clear any queued animations.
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
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop.VoicePartyEmojPop;
import com.galmeto.meshow.room.multimic.MultipleSeatControl;
import com.galmeto.meshow.room.multimic.PkSeasonDialog;

public class VoicePartyGiftPresenter extends PkSeasonDialog {
    private static final String TAG = "x0";
    private VoicePartyGiftAnimView giftAnimView; // 礼物动画view
    private VoicePartyEmojPop emojiPopup; // 语音派对表情pop弹框
    private PopupLayer popupManager;

    /**
     * Default start point for a sender with no seat: half the device width, moved left by 30dp.
     * For example, a width of 1080 and a dpToPx(30) of 90 give 540 - 90 = 450.
     */
    private static final int defaultFromX = (int) (AppEnvironment.deviceWidth * 1f / 2) - AppUtil.dpToPx(30f); // 发送方默认位置
    /**
     * With a fallbackHeight of 1920, this gives 1920 * 3 / 4 = 1440, a quarter of the height up
     * from the bottom.
     */
    private static final int defaultFromY = (int) (AppEnvironment.fallbackHeight * 3f / 4);

    /**
     * videoManager is read right after super returns, so the superclass constructor must already
     * have created it. Without the instanceof test, the voice party wiring would not run for other
     * manager types.
     */
    public VoicePartyGiftPresenter(Context context, int anchorId, View rootView, PopupLayer popupManager, @NonNull GiftSeatListener listener) {
        super(context, anchorId, rootView, popupManager, listener);
        this.popupManager = popupManager;
        // 设置麦位事件代理
        if (this.videoManager != null && this.videoManager instanceof VoicePartySeatPanel) {
            // The delegate wraps inputListener and overrides only the seat events this presenter
            // handles.
            this.videoManager.setActionListener(new VoicePartySeatPanel.SeatEventDelegate(inputListener) {
                @Override
                public void onInviteSeat(long userId, int seatIndex) {
                    // Invites are dropped silently while audienceState is null.
                    if (VoicePartyGiftPresenter.this.audienceState != null) {
                        VoicePartyGiftPresenter.this.audienceState.sendSeatUserSwitch(userId, seatIndex);
                    }
                }

                // Seat moves are ignored in this presenter.
                @Override
                public void onSeatUserChange(long userId, int fromIndex, int toIndex) {}

                // A seat tap is treated as picking a gift target. It reaches the host only if the
                // host implements GiftSeatListener.
                @Override
                public void onSeatClicked(RoomUserInfo roomUserInfo) {
                    // 送礼
                    if (VoicePartyGiftPresenter.this.host != null
                            && VoicePartyGiftPresenter.this.host instanceof GiftSeatListener) {
                        ((GiftSeatListener) VoicePartyGiftPresenter.this.host).onGiftSeat(roomUserInfo);
                    }
                }
            });
            ((VoicePartySeatPanel) this.videoManager).hideAnchorView();
        }
        // 礼物动画
        giftAnimView = rootView.findViewById(R.id.voice_party_gift_anim_v);
        PushHolder.getInstance().init();
    }

    // 关闭表情弹框
    public void dismissEmojiPopup() {
        // Returns when nothing is on screen, so it is safe to call at any time.
        if (popupManager == null || !popupManager.isShowing()) {
            return;
        }
        // Other content on the shared layer is left open.
        if (popupManager.getContent() instanceof VoicePartyEmojPop) {
            popupManager.dismiss();
        }
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo roomInfo) {
        // The superclass handles the room state first, then the popup and animations tied to the
        // old state are removed.
        super.onRoomStateChanged(roomInfo);
        // 关闭表情弹框
        dismissEmojiPopup();
        // 清空礼物动画
        if (giftAnimView != null) {
            giftAnimView.clear();
        }
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        // Both report fields fall back to the literal string "null". roomId does so when roomInfo
        // is null, and fromType when loadState is zero or below.
        super.onRoomChanged(roomInfo);
        // 埋点
        EventReporter.reportWithParams("voice_party_room", "voice_party_room_open",
                "roomId", roomInfo != null ? String.valueOf(roomInfo.getRoomId()) : "null",
                "fromType", AppEnvironment.loadState > 0 ? String.valueOf(AppEnvironment.loadState) : "null");
    }

    public void onSendGift(RoomMember send, RoomMember recv, int giftId, int giftCount) {
        Log.i(TAG, "onSendGift from = " + send + " to = " + recv + " giftId = " + giftId + " count = " + giftCount);

        // All checks run inside the main-thread task, so they read seat and view state as it is
        // when the animation starts, not when the event arrived.
        runOnMainThread(() -> {
            // 麦位没有初始化之前，不处理送礼事件
            if (send == null || recv == null
                    || giftAnimView == null
                    || seatManager == null
                    || (this.videoManager == null || !(this.videoManager instanceof VoicePartySeatPanel))) {
                return;
            }

            // Unknown gift ids are dropped before any seat lookup.
            if (GiftManager.getInstance().getGiftById(giftId) == null) {
                return;
            }

            String giftImgUrl = GiftManager.getInstance().getGiftIconUrl(giftId);

            // 根据id 获取用户麦位
            RoomUserInfo toRoomInfo = seatManager.getSeatByUserId(recv.getUserId());
            Log.i(TAG, "onSendGift toSeat = " + toRoomInfo);
            // The receiver must be seated for an animation to play, but the sender need not be.
            if (toRoomInfo == null) {
                return;
            }
            RoomUserInfo fromRoomInfo = seatManager.getSeatByUserId(send.getUserId());
            Log.i(TAG, "onSendGift fromSeat = " + fromRoomInfo);
            int[] toPos = ((VoicePartySeatPanel) this.videoManager).getSeatLocation(toRoomInfo);
            Log.i(TAG, "onSendGift toPos = " + toPos);
            // A receiver seat with no location on the panel also cancels the animation.
            if (toPos == null) {
                return;
            }

            int[] fromPos = ((VoicePartySeatPanel) this.videoManager).getSeatLocation(fromRoomInfo);
            Log.i(TAG, "onSendGift fromPos = " + fromPos);

            // 发送方没有初始化麦位，为其指定默认位置
            if (fromPos == null) {
                // A sender with no seat location flies from the fixed default point instead.
                fromPos = new int[]{defaultFromX, defaultFromY};
            }

            giftAnimView.playGift(fromPos, toPos, giftImgUrl, giftCount);
        });
    }

    // 显示表情弹框
    public void showEmojiPopup() {
        // Without a popup layer there is nothing to show the emoji popup on.
        if (popupManager == null) {
            return;
        }
        // Whatever the shared layer shows is closed first, so only one popup is visible at a time.
        if (popupManager.isShowing()) {
            popupManager.dismiss();
        }
        if (emojiPopup == null) {
            // The popup and its click handler are built once and reused on later calls. A click
            // sends an emoji only after seats are synced, and the popup stays open otherwise.
            emojiPopup = new VoicePartyEmojPop(context, emojiConfigBean -> {
                // 点击表情直接发送
                if (emojiConfigBean != null && isSeatSynced()) {
                    if (audienceState != null) {
                        audienceState.sendEmojiPlay(
                                CommonSetting.getInstance().getUserId(),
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
        popupManager.show(emojiPopup);
        // Gravity is set after show on every call, so the popup sits at the bottom.
        popupManager.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void destroy() {
        // The superclass is torn down first, then animations and emoji state are cleared.
        super.destroy();
        // 清空礼物栈
        if (giftAnimView != null) {
            giftAnimView.clear();
        }
        // 清空表情
        if (emojiPopup != null) {
            emojiPopup.clear();
        }
    }

    /**
     * This makes the seat manager a VoicePartySeatPanel, which the constructor and onSendGift test
     * for.
     */
    @Override
    protected MultipleSeatControl createVideoManager(Context context, int roomType, View rootView, PopupLayer popupLayer) {
        // 初始化麦位管理器
        return new VoicePartySeatPanel(context, roomType, this, rootView, popupLayer);
    }

    /**
     * Hosts that implement this interface receive seat taps as gift targets.
     */
    public interface GiftSeatListener extends PkSeasonDialog.PkSeasonListener {
        void onGiftSeat(RoomUserInfo roomUserInfo);
    }
}
