package com.galmeto.meshow.room.message;

import android.os.Handler;
import android.os.Looper;

import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketListenerWrapper;
import com.galmeto.meshow.room.parser.RankListResult;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The socket listener of a landscape guest (rank) room: every message goes on to the room's
 * listener, and the room shows the rank panel, the rank list and its own ranking through the
 * callbacks here.
 */
public abstract class GuestRoomMessageHandler extends SocketListenerWrapper {

    /** The answer to the room's gift list request (MessageBuilder.createGiftListRequest): its artists. */
    static final int GIFT_LIST = 10010239;

    public GuestRoomMessageHandler(MessageListener listener) {
        super(listener);
    }

    @Override
    public boolean onUnknownMessage(int tag, JSONObject obj) {
        if (tag == GIFT_LIST) {
            // on the main thread, after the room's change (it clears the gift panel's receivers):
            // onRoomInfoInited asks for this list, then posts the change there; as the answer may
            // come before that post, it is handed on from a second post, made after that call
            RankListResult result = new Gson().fromJson(obj.toString(), RankListResult.class);
            Handler main = new Handler(Looper.getMainLooper());
            main.post(() -> main.post(() -> onRankPanelUpdated(result)));
        }
        return super.onUnknownMessage(tag, obj);
    }

    public abstract void onRankPanelUpdated(RankListResult rankList);

    public abstract void onRankListReceived(RankListResult rankList);

    public abstract void onRankUpdated(long rank, long score);
}
