/*
 * Builds the honour wall ranking request for HttpTask. The constructor fixes the gift, slot, user
 * and count. getUrl hands them with getRequestId's number to ApiUrlBuilder.buildUserFuncUrl as
 * name and value pairs, and createResult supplies the parser the answer is read into.
 */
package com.galmeto.meshow.room.net.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.meshow.room.struct.GetHonorWallRankingListBean;

/**
 * A gift's honour wall ranking in one slot (GetHonorWallRankingListBean), up to count entries.
 */
public class RankingListRequest extends HttpTask<BeanParser<GetHonorWallRankingListBean>> {

    private final long giftId;
    private final int slotType;
    private final long userId;
    private final int count;

    public RankingListRequest(Context context, Callback2<BeanParser<GetHonorWallRankingListBean>> callback, long giftId, int slotType, long userId, int count) {
        super(context, callback);
        this.giftId = giftId;
        this.slotType = slotType;
        this.userId = userId;
        this.count = count;
    }

    @Override
    public String getUrl() {
        // The keys follow the fields in the constructor's order, and the number from getRequestId
        // names the function; no value is checked before it goes out.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "giftId", giftId, "slotType", slotType, "userId", userId, "count", count);
    }

    @Override
    public int getRequestId() {
        return 51051903;
    }

    @Override
    public BeanParser<GetHonorWallRankingListBean> createResult() {
        // An empty anonymous subclass keeps GetHonorWallRankingListBean readable at run time as
        // its superclass's type argument.
        return new BeanParser<GetHonorWallRankingListBean>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
