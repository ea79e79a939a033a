/*
 * Room private-message popup that remembers the user last passed to onAction and opens the
 * conversation keyed by that user's session start and province. With no user remembered it opens a
 * cleared conversation. onHide forgets the user and clears the conversation, so a later showIm
 * starts empty until onAction runs again.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.EventReporter;

public class RoomImController extends RoomImPopup implements RoomEventView.ActionPanelListener, RoomEventView.VisibilityListener {

    private UserInfo roomInfo;

    public RoomImController(Context context, View root, RoomPanelListener listener) {
        super(context, root, listener);
    }


    @Override
    public void onRoomChanged(LiveRoomInfo info) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {
        roomInfo = null;
        if(imView != null) {
            imView.clearConversation();
        }
    }

    @Override
    public void showIm() {
        LogUtil.log("hsw" , "RoomIm show");
       // Precondition: imView already exists here; only onHide checks it for null.
       if(roomInfo == null) {
           imView.clearConversation();
       } else {
           imView.setConversation(roomInfo.getSessionStart() , roomInfo.getProvince());
       }
       imView.prepare();
       imView.show();

       imCallback.onShow();
        EventReporter.reportWithParam("300" ,"30017","roomId", ""+ AppEnvironment.roomId);
    }

    @Override
    public void showImForUser(long userId) {
        // The conversation is set or cleared first, so the base class opens the popup for userId
        // on the right conversation.
        if(roomInfo == null) {
            imView.clearConversation();
        } else {
            imView.setConversation(roomInfo.getSessionStart() , roomInfo.getProvince());
        }
        super.showImForUser(userId);
    }

    @Override
    public void onAction(UserInfo info) {
        roomInfo = info;
    }
}
