package com.galmeto.meshow.room.net.message;

import android.os.Handler;
import android.os.Looper;

import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketListenerWrapper;
import com.galmeto.kkcommon.sns.message.event.NoticeEvent;
import com.galmeto.kkcommon.sns.parser.SnsJsonParser;
import com.galmeto.meshow.room.parser.RankListResult;
import com.galmeto.meshow.room.struct.RankItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.List;

/**
 * The socket listener of a guest (rank) room: every message goes on to the room's listener, and
 * the room shows the rank list, the gift list of the rank and its own ranking through the callbacks
 * here. The room's rank lists that the rank pop-up asks for through the room's request reach it
 * here too: the talents ranked (rankType 1, rows of RankItem) as a rank message, the room's users
 * by what they gave (rankType 2, rows of rooms) as a notice.
 */
public abstract class RankMessageListener extends SocketListenerWrapper {

    /** The room's rank lists (RankApi, CommonApi). */
    static final int ROOM_RANK = 10003040;
    static final int RANK_ROOM = 2;
    /** The answer to the room's gift list request (MessageBuilder.createGiftListRequest): its artists. */
    static final int GIFT_LIST = 10010239;

    public RankMessageListener(MessageListener listener) {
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
            main.post(() -> main.post(() -> onGiftListMessage(result)));
        }
        if (super.onUnknownMessage(tag, obj)) {
            return true;
        }
        if (tag != ROOM_RANK) {
            return false;
        }
        String rows = String.valueOf(obj.optJSONArray("rankList"));
        if (obj.optInt("rankType") == RANK_ROOM) {
            onNotice(new NoticeEvent(SnsJsonParser.parseRoomNodes(rows, obj.optString("pathPrefix"))));
        } else {
            RankListResult result = new RankListResult();
            result.getRankList().addAll(new Gson().<List<RankItem>>fromJson(rows, new TypeToken<List<RankItem>>() {}.getType()));
            onRankMessage(result);
        }
        return true;
    }

    public abstract void onRankMessage(RankListResult rankListResult);

    /** The rooms of the room's rank, for the rank pop-up's second list. */
    public abstract void onNotice(NoticeEvent event);

    /** The room's artists, for the gift panel; a room that shows only the rank pop-up leaves it. */
    public void onGiftListMessage(RankListResult rankListResult) {
    }

    public void onRankingUpdate(long roomId, long ranking) {
    }
}
