/*
 * Turns each seat and mic action into a command string built by MessageBuilder and hands it to the
 * RoomController given at construction. Every public send method goes through the private
 * sendMessage, so an empty command or a null controller drops the action without error, and only
 * commands actually passed on are logged. The mic configuration is kept on its own: load stores
 * it, and reset clears it.
 */
package com.galmeto.meshow.room.multimic;

import android.text.TextUtils;

import com.galmeto.kkcommon.okhttp.bean.VoicePartyEmojConfigBean;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.sns.message.MessageBuilder;
import com.galmeto.kkcommon.util.Logger;

/**
 * 发送互动上麦的指令
 */
public class MultipleMsgRequestor {
    RoomController sender;

    /**
     * @param sender 消息发送者
     */
    public MultipleMsgRequestor(RoomController sender) {
        this.sender = sender;
    }

    /** The mic configuration that load last took; reset drops it. */
    private String micConfig;

    public void reset() {
        micConfig = null;
    }

    /**
     * A later load replaces the earlier config, and loading null has the same effect as reset.
     */
    public void load(String config) {
        micConfig = config;
    }

    private void sendMessage(String message) {
        // Both checks guard the send: an empty string from the builder is not passed on, and a
        // requestor built with a null controller does nothing.
        if (!TextUtils.isEmpty(message) && sender != null) {
            Logger.logDebug("MultipleMsgRequestor", "sendMessage => " + message);
            sender.onMessage(message);
        }
    }

    public void requestUserInfo(long userId) {
        sendMessage(MessageBuilder.buildUserInfoRequest(userId));
    }

    public void sendSeatRequest(int i, int liveMode, long userId) {
        sendMessage(MessageBuilder.buildSeatRequest(i, liveMode, userId));
    }

    public void sendSeatSwitch(int fromFloor, int toFloor) {
        sendMessage(MessageBuilder.buildSeatSwitch(fromFloor, toFloor));
    }

    public void sendSnapshotRequest() {
        sendMessage(MessageBuilder.buildSnapshotRequest());
    }

    public void sendSeatKick(long userId, int fromIndex, int toIndex) {
        sendMessage(MessageBuilder.buildSeatKick(userId, fromIndex, toIndex));
    }

    public void sendMicList() {
        sendMessage(MessageBuilder.buildMicList());
    }

    public void sendSeatLock(int i) {
        sendMessage(MessageBuilder.buildSeatLock(i));
    }

    public void sendSeatInvite(long inviteeId, int memberCurrentTag) {
        sendMessage(MessageBuilder.buildSeatInvite(inviteeId, memberCurrentTag));
    }

    public void sendSeatClose(int no) {
        sendMessage(MessageBuilder.buildSeatClose(no));
    }

    public void sendSeatMute(int i, boolean mSelfMuted) {
        // The mute flag is sent as an int, with true as 1 and false as 0.
        sendMessage(MessageBuilder.buildSeatMute(i, mSelfMuted ? 1 : 0));
    }

    public void sendSeatSetting(int i, int state) {
        sendMessage(MessageBuilder.buildSeatSetting(i, state));
    }

    public void sendSeatUserSwitch(long id, int index) {
        sendMessage(MessageBuilder.buildSeatUserSwitch(id, index));
    }

    public void sendSeatUserRemove(long id) {
        sendMessage(MessageBuilder.buildSeatUserRemove(id));
    }

    /**
     * Takes the user off the seats; the server finds the user by id, the seat index is not sent.
     */
    public void disconnect(long userId, int seatIndex) {
        sendSeatUserRemove(userId);
    }

    public void sendEmojiPlay(long userId, long sortNo, int emojType, VoicePartyEmojConfigBean.ValueBean emojContent) {
        sendMessage(MessageBuilder.buildEmojiPlay(userId, sortNo, emojType, emojContent));
    }

    public void sendFreeMicToggle(boolean open) {
        // Sends 1 for open and 0 for closed. SeatManager.setFreeMicMode treats only 1 as free mic.
        sendMessage(MessageBuilder.buildFreeMicToggle(open ? 1 : 0));
    }
}
