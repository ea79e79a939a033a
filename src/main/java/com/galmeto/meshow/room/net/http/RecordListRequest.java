/*
 * Builds the honour wall records request for HttpTask. The constructor fixes the page, page size
 * and type. getUrl passes them with getRequestId's number to ApiUrlBuilder.buildUserFuncUrl, and
 * createResult supplies the parser the answer is read into.
 */
package com.galmeto.meshow.room.net.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.meshow.room.struct.GetHonorWallListV2;

/**
 * A page of honour wall records of one period type (GetHonorWallListV2); pages start at 1.
 */
public class RecordListRequest extends HttpTask<BeanParser<GetHonorWallListV2>> {

    private final int pageIndex;
    private final int pageCount;
    private final int type;

    public RecordListRequest(Context context, Callback2<BeanParser<GetHonorWallListV2>> callback, int pageIndex, int pageCount, int type) {
        super(context, callback);
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
        this.type = type;
    }

    @Override
    public String getUrl() {
        // The values go out as given, keyed by their field names, with no range check on the page
        // or its size.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "pageIndex", pageIndex, "pageCount", pageCount, "type", type);
    }

    @Override
    public int getRequestId() {
        return 51051904;
    }

    @Override
    public BeanParser<GetHonorWallListV2> createResult() {
        // The empty anonymous subclass keeps GetHonorWallListV2 readable at run time as its
        // superclass's type argument.
        return new BeanParser<GetHonorWallListV2>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
