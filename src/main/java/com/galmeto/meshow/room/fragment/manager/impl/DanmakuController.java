package com.galmeto.meshow.room.fragment.manager.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.kkcommon.sns.parser2.ActivityEvent;
import com.galmeto.kkcommon.sns.parser2.EmoticonEvent;
import com.galmeto.kkcommon.sns.parser2.MicEvent;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.room.overlay.BaseRoomView;

/**
 * Shows and hides the danmaku view of a landscape room.
 */
public class DanmakuController extends BaseRoomView {

    protected final Context context;
    protected final View danmakuView;

    public DanmakuController(Context context, View danmakuView) {
        this.context = context;
        this.danmakuView = danmakuView;
    }

    public void show() {
        if (danmakuView != null) {
            danmakuView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (danmakuView != null) {
            danmakuView.setVisibility(View.GONE);
        }
    }

    /** A chat emoticon of the room, as a danmaku: its sender and text. */
    public void showEmoticon(EmoticonEvent event) {
        showLine(event.getSender(), event.getContent());
    }

    /** A user's activity in the room, as a danmaku with the user's name. */
    public void showActivity(ActivityEvent event) {
        showLine(event.getMember(), null);
    }

    /** A gift of the room (roomId), as a danmaku: its sender and gift. */
    public void showMicEvent(MicEvent event, long roomId) {
        if (event.getRoomId() == roomId) {
            showLine(event.getSender(), event.getGiftName());
        }
    }

    /** One line "name: text" over the video, gone after five seconds. */
    private void showLine(RoomMember user, String text) {
        if (!(danmakuView instanceof ViewGroup) || (user == null && TextUtils.isEmpty(text))) {
            return;
        }
        String name = user != null ? user.getNickname() : null;
        String line = TextUtils.isEmpty(text) ? name : (TextUtils.isEmpty(name) ? text : name + ": " + text);
        runOnMainThread(() -> {
            TextView view = new TextView(context);
            view.setTextColor(Color.WHITE);
            view.setText(line);
            ((ViewGroup) danmakuView).addView(view);
            view.postDelayed(() -> ((ViewGroup) danmakuView).removeView(view), 5000);
        });
    }

    /** The room is left: the danmaku on screen go with it. */
    public void clear() {
        hide();
    }
}
