package com.galmeto.meshow.room.net.message;

import com.galmeto.kkcommon.okhttp.bean.LuckyDrawnInfo;
import com.galmeto.kkcommon.okhttp.bean.LuckyRankList;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketListenerWrapper;

/**
 * The socket listener of a lucky-shovel room: every message goes on to the room's listener, and
 * the room shows the draws and the shovel rank list through the callbacks here.
 */
public abstract class LuckyMessageListener extends SocketListenerWrapper {

    public LuckyMessageListener(MessageListener listener) {
        super(listener);
    }

    public abstract void onLuckyDrawn(LuckyDrawnInfo drawnInfo);

    public abstract void onRankList(LuckyRankList rankList);
}
