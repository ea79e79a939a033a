package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.kkcommon.struct.ActorDailyTaskInfoBean;

/**
 * Asks for the daily task of a room's actor (ActorDailyTaskInfoBean, under "value"), which the
 * room's top bar shows. Not kkcommon's RoomInfoRequest, which asks for the room's socket.
 */
public class RoomInfoRequest extends HttpTask<BeanParser<ActorDailyTaskInfoBean>> {

    private final long roomId;

    public RoomInfoRequest(Context context, Callback2<BeanParser<ActorDailyTaskInfoBean>> callback, long roomId) {
        super(context, callback);
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "roomId", roomId);
    }

    @Override
    public int getRequestId() {
        return 10003090;
    }

    @Override
    public BeanParser<ActorDailyTaskInfoBean> createResult() {
        return new BeanParser<ActorDailyTaskInfoBean>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
