/*
 * Chat panel variant that keeps the anchor user reported through onAction and uses that user's
 * session start to change the base panel's behaviour. With the user set, a matching switch-on
 * closes the chat popup and cancels the pending tip. The delayed tip task then adds a red-packet
 * message instead of the base tip, and unverified follow actions are kept only when their followed
 * id matches. Without the user, each of these falls back to the base class.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.meshow.room.chat.ChatMessage;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.chat.FollowSuccessItem;
import com.galmeto.meshow.room.parser.RoomUserParser;

public class RoomTimerPresenter extends ChatPanel implements RoomEventView.ActionPanelListener {

    private UserInfo anchorInfo;

    public RoomTimerPresenter(Context context, RoomCallback roomListener, View parentView,
                              ChatMessage.OnChatClickListener observer) {
        super(context, roomListener, parentView, observer);
    }

    @Override
    public void onSwitch(boolean on, long sessionStart) {
        // All four conditions must hold. Any other switch, including one that arrives before
        // onAction has run, goes to the base handling.
        if (anchorInfo != null && chatRef.get() != null && on && sessionStart == anchorInfo.getSessionStart()) {
            chatRef.get().dismiss();
            mainHandler.removeCallbacks(roomTipTask);
        } else {
            super.onSwitch(on, sessionStart);
        }

    }

    /**
     * The room's actor, when signed in rather than a visitor, gets no tip. Everyone else has the
     * tip task posted after 130000 ms, that is 130 seconds.
     */
    @Override
    protected void scheduleFollowTip() {
        // no announce
        if (!LocalSettings.getInstance().isVisitor()
                && LocalSettings.getInstance().getUserId() == roomInfo.getActorId()) {
            return;
        }
        messageHandler.postDelayed(roomTipTask, 130000L);
    }




    @Override
    protected Runnable createFollowTipTask() {
        return new Runnable() {

            @Override
            public void run() {

                if (anchorInfo != null) {
                    long sessionStart = anchorInfo.getSessionStart();
                    boolean enableRedPacket = LocalSettings.getInstance().isRedPacketEnabled(sessionStart);
                    // The red-packet message is added only while red packets are not enabled for
                    // this session start.
                    if (!enableRedPacket) {
                        addRedPacketMessage();
                    }
                } else {
                    RoomTimerPresenter.super.createFollowTipTask().run();
                }
            }
        };
    }

    @Override
    public void onAction(UserInfo userInfo) {
        this.anchorInfo = userInfo;
    }

    @Override
    public void addRoomUserMessage(RoomUserParser rUP) {
        // Only unverified users with actionOn pass. With an anchor set, a followedId other than
        // its session start drops the message entirely. A match adds a follow-success item and
        // then the base message as well.
        if (rUP.actionOn && !rUP.getUser().isVerified()) {
            if (anchorInfo != null) {
                if (anchorInfo.getSessionStart() != rUP.followedId) {
                    return;
                }
                addMessage(new FollowSuccessItem(rUP, clickListener));

            }

            super.addRoomUserMessage(rUP);
        }

    }

    @Override
    public void addGuardWelcome(String comeinTag) {
        // 没有欢迎消息
    }
}
