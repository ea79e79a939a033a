package com.galmeto.meshow.room.vert.control.managers;

import com.galmeto.kkcommon.struct.RoomMember;

/**
 * What the room's alert dialogs (RoomAlertDialogs) ask of the room: login, PK answers, members and ranks.
 */
public interface AlertDialogListener {
    boolean checkNeedLogin();

    void onPkQuery();

    void onRankClick();

    void onPkAccept(int pkId, int acceptType);

    void onMemberState(long userId, int state);

    void onPkState(int type, int status);

    void onPkRefuse(int pkId, int pkType);

    void onMemberClick(RoomMember member);

    void onClose();

    void onVisibilityChanged(boolean visible);
}
