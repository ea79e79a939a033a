package com.galmeto.meshow.room.net.message;

import com.galmeto.kkcommon.okhttp.bean.LuckyDrawnInfo;
import com.galmeto.kkcommon.okhttp.bean.LuckyRankList;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketListenerWrapper;
import com.galmeto.kkcommon.util.GsonUtils;

import org.json.JSONObject;

/**
 * The socket listener of a lucky-shovel room: every message goes on to the room's listener, and
 * the room shows the draws and the shovel rank list through the callbacks here. A draw, which the
 * room's listener leaves unhandled, reaches onLuckyDrawn.
 */
public abstract class LuckyMessageListener extends SocketListenerWrapper {

    /** A draw of the lucky shovel: who dug and what it won (LuckyDrawnInfo); the code names no tag for it. */
    static final int LUCKY_DRAWN = 10010386;

    public LuckyMessageListener(MessageListener listener) {
        super(listener);
    }

    @Override
    public boolean onUnknownMessage(int tag, JSONObject obj) {
        if (super.onUnknownMessage(tag, obj)) {
            return true;
        }
        if (tag == LUCKY_DRAWN) {
            onLuckyDrawn(GsonUtils.fromJson(obj.toString(), LuckyDrawnInfo.class));
            return true;
        }
        return false;
    }

    public abstract void onLuckyDrawn(LuckyDrawnInfo drawnInfo);

    public abstract void onRankList(LuckyRankList rankList);
}
