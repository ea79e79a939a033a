package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.GiftListParser;

/**
 * Asks for the gift list newer than the version GiftManager holds; its parser hands the list to
 * GiftManager, which is loading from the time the request is made until the answer is read.
 */
public class GetGiftListReq extends HttpTask<GiftListParser> {

    public GetGiftListReq(Context context, Callback2<GiftListParser> callback) {
        super(context, callback);
        GiftManager.getInstance().setLoading(true);
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildGiftVersionUrl();
    }

    @Override
    public int getRequestId() {
        return 50001103;
    }

    @Override
    public GiftListParser createResult() {
        return new GiftListParser();
    }

    /** The answer never came: GiftManager is no longer loading. */
    @Override
    public void showConnectError() {
        GiftManager.getInstance().setLoading(false);
        super.showConnectError();
    }
}
