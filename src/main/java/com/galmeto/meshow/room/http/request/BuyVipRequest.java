package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.okhttp.bean.VipItemInfo;

/**
 * Buys the VIP item for the user userId (the buyer or a friend), in room roomId (0 outside a
 * room); the answer carries only TagCode.
 */
public class BuyVipRequest extends HttpTask<ApiResult> {

    private VipItemInfo item;
    private long roomId;
    private long userId;

    public BuyVipRequest(Context context, VipItemInfo item, long roomId, long userId, Callback2<ApiResult> callback) {
        super(context, callback);
        this.item = item;
        this.roomId = roomId;
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "propId", item.propId, "targetUserId", userId, "roomId", roomId);
    }

    @Override
    public int getRequestId() {
        return 10005010;
    }

    @Override
    public ApiResult createResult() {
        return new ApiResult();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
