package com.galmeto.meshow.room.fragment.widget.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.kkcommon.sns.parser2.MessageParser;
import com.galmeto.kkcommon.util.AppUtil;

import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.galmeto.meshow.room.overlay.RoomNodeListener;

/**
 * The live state of a landscape room's video (RoomNodeListener opens and closes it, and opens a
 * recommended room once the live ends); the room tells it when the video starts loading.
 */
public class LiveStatusPanel extends BaseRoomView {

    protected final Context context;
    protected final View rootView;
    protected final RoomNodeListener listener;
    private boolean loading;

    public LiveStatusPanel(Context context, View rootView, RoomNodeListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.listener = listener;
    }

    /** The video starts loading. */
    public void onLoadingStart() {
        loading = true;
    }

    /** A bulletin of the room: its text shows over the video. */
    public void showBulletin(MessageParser message) {
        showMessage(message);
    }

    /** An alert of the room: its text shows over the video. */
    public void showAlert(MessageParser message) {
        showMessage(message);
    }

    /** A message about the live state: its text shows over the video. */
    public void showStateMessage(MessageParser message) {
        showMessage(message);
    }

    private void showMessage(MessageParser message) {
        if (message != null && !TextUtils.isEmpty(message.getContent())) {
            runOnMainThread(() -> AppUtil.showToast(context, message.getContent()));
        }
    }
}
