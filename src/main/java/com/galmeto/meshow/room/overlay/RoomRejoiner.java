/*
 * Compares the user's room on the server with the room id it holds. rejoinRoom requests the user's
 * profile, and when the returned room id differs it refreshes the room controller and stores the
 * current room id. Guest mode, two fixed room ids and a missing controller or context each skip
 * the request. resetRoomId sets the held id to 0, so the next answer with a nonzero room id
 * triggers a refresh.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.room.RoomStateController;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.meshow.room.http.request.UserInfoRequest;

public class RoomRejoiner {

    private int roomId;
    private RoomStateController room;
    private Context context;

    public RoomRejoiner(Context context, int roomId, RoomStateController room) {
        this.context = context;
        this.roomId = roomId;
        this.room = room;
    }

    public void rejoinRoom() {

        if (CommonSetting.getInstance().isGuestMode()) {
            return;
        }
        if (roomId == 100001) {
            return;
        }
        if (roomId == 100004) { // 暂不支持不停房刷新的房间id
            return;
        }
        if (room == null) {
            return;
        }
        if (context == null) {
            return;
        }
        // The request is submitted under the "BaseKKRoom" tag, and the answer is handled in the
        // callback below.
        RequestDispatcher.getInstance().submitByTag(new UserInfoRequest(context, CommonSetting.getInstance().getUserId(), true, t -> {
            // The refresh runs only on a successful response whose room id differs from roomId.
            // roomId then takes the current room id.
            if (t.isSuccess() && t.profile.getRoomId() != roomId) {
                if (room != null){
                    room.refreshRoom();
                }
                roomId = CommonSetting.getInstance().getCurrentRoomId();
            }
        }), "BaseKKRoom");
    }

    public void resetRoomId() {
        this.roomId = 0;
    }
}
