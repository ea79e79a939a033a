/*
 * Collects the room, total amount, share count, actor id, a sendSpeak value and a delay flag, and
 * forwards them to ApiUrlBuilder.buildRoomSendGiftUrl under ReturnCodes.sendLuckyBagTag, reading
 * the reply into a SendRedPacketParser.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.ReturnCodes;
import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.SendRedPacketParser;

/**
 * Sends a lucky bag of coins into a room.
 */
public class SendRedPacketReq extends HttpTask<SendRedPacketParser> {

    private long roomId;
    private long amount;
    private int count;
    private long actorId;
    private int sendSpeak;
    /**
     * None of the six values is checked here; amount and count reach the builder as given, even
     * when zero or negative.
     */
    private boolean isDelay;

    public SendRedPacketReq(Context context, Callback2<SendRedPacketParser> callback, long roomId, long amount, int count, long actorId, int sendSpeak, boolean isDelay) {
        super(context, callback);
        this.roomId = roomId;
        this.amount = amount;
        this.count = count;
        this.actorId = actorId;
        this.sendSpeak = sendSpeak;
        this.isDelay = isDelay;
    }

    @Override
    public String getUrl() {
        // The builder's second argument is always the literal 0; the six fields fill the remaining
        // slots in constructor order.
        return ApiUrlBuilder.buildRoomSendGiftUrl(roomId, 0, amount, count, actorId, sendSpeak, isDelay);
    }

    @Override
    public int getRequestId() {
        return ReturnCodes.sendLuckyBagTag;
    }

    @Override
    public SendRedPacketParser createResult() {
        return new SendRedPacketParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
