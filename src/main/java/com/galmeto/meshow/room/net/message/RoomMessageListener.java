package com.galmeto.meshow.room.net.message;

import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketListenerWrapper;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.meshow.struct.UserInfo;

import java.util.List;

/**
 * The socket listener of a multi-guest push room: every message goes to the room's listener; the
 * callbacks here are the seat results that the host's seat manager applies. A result of 0 means
 * success. Not the kkcommon.room.flyway RoomMessageListener, which is a chat callback of the
 * same name.
 */
public abstract class RoomMessageListener extends SocketListenerWrapper {

    public RoomMessageListener(MessageListener listener) {
        super(listener);
    }

    public abstract void onUserAdded(int result, UserInfo userInfo);

    public abstract void onUserLeft(int result, long userId);

    public abstract void onRankChanged(int result, int rank, int roomSource);

    public abstract void onRefuseResult(int result, long userId);

    public abstract void onAcceptResult(int result, long userId);

    public abstract void onUserUpdated(int result, RoomUserInfo roomUserInfo);

    public abstract void onOpenSeatResult(int result, int position);

    public abstract void onCloseSeatResult(int result, int position);

    public abstract void onSeatListReceived(List<RoomUserInfo> list);

    public abstract void onMicStateChanged(int result, int position, boolean isMicOpen);

    public abstract void onSeatStateChanged(int result, int position, int sex, int level);

    public abstract void onUserKicked(int result, int position, long userId);
}
