/*
 * Wraps a chat popup for the live room. The constructor builds it with the title and back controls
 * hidden, not touchable outside and focusable, and forwards its hide state to the panel listener.
 * Showing opens either the general view or a one-to-one chat for a user id, preparing the popup
 * first and then notifying the listener. Keyboard changes are passed on only while the popup is
 * showing, and activity results are always passed on.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galmeto.bangim.app.common.view.ChatStateListener;
import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.meshow.im.ImChatPopup;

/**
 * 房间IM界面
 */
public class RoomImPopup extends BaseRoomView {

    Context context;
    View contentView;

    protected ImChatPopup imView;
    RoomPanelListener imCallback;


    public RoomImPopup(Context context, View contentView, RoomPanelListener imCallback) {
        this.context = context;
        this.contentView = contentView;
        this.imCallback = imCallback;
        // imView is still null at this point in the constructor, so the setup in this block runs
        // on every construction.
        if (imView == null) {
            imView = new ImChatPopup(context, contentView);
            ImChatPopup.PopOptions options = imView.getOptions();
            options.setOutsideTouchable(false);
            options.setFocusable(true);
            ImChatPopup.PopConfig config = imView.getConfig();
            config.setShowTitle(false);
            config.setShowBack(false);
            imView.setDismissCallback(new ChatStateListener() {
                @Override
                public void onStateChanged(boolean isShow) {
                    LogUtil.log("jdo", "RoomIm close");
                    // Only a hide reaches the listener; the show notices come from showIm and
                    // showImForUser instead.
                    if(isShow)return;
                    imCallback.onHide();
                }
            });
        }
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo liveRoom) {
        super.onRoomStateChanged(liveRoom);
    }

    /**
     * Only the chat user is updated here; the base class's room-change handling is not called.
     */
    @Override
    public void onRoomChanged(LiveRoomInfo liveRoom) {
        //设置IM界面信息
        imView.setUser(liveRoom);
    }

    public void showIm(){
        LogUtil.log("jdo", "RoomIm show");
        imView.prepare();
        imView.show();
        imCallback.onShow();
        // Only the general entry point reports the show event with the current room id;
        // showImForUser reports nothing.
        EventReporter.reportEvent("300", "30017", "roomId", "" + AppEnvironment.currentRoomId);
    }

    @Override
    public void destroy() {
        // Only hides the popup; the imView reference is kept.
        if (null != imView) {
            imView.hideAll();
        }
    }

    @Override
    public void onKeyboardShown(int orientation) {
        super.onKeyboardShown(orientation);
        if (imView.isShowing()) {
            imView.onKeyboardShown(true, orientation);
        }
    }

    public void showImForUser(long userId) {
        LogUtil.log("jdo", "RoomIm show uid=" + userId);
        imView.prepare();
        imView.showC2C(userId);
        imCallback.onShow();
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        imView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onKeyboardHide() {
        super.onKeyboardHide();
        if (imView.isShowing())
        {
            imView.onKeyboardShown(false, 0);
        }
    }
}
