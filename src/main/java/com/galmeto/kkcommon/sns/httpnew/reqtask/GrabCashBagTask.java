/*
 * Pairs a room id with a send id to build the address through ApiUrlBuilder.buildRoomSendUrl, tags
 * the request with ReturnCodes.grabCashBagTag, and reads the reply into a BeanParser typed for
 * CashBagDetailBean.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.ReturnCodes;
import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.kkcommon.struct.CashBagDetailBean;

/**
 * Grabs a share of a cash bag sent in a room.
 */
public class GrabCashBagTask extends HttpTask<BeanParser<CashBagDetailBean>> {

    private long roomId;
    /**
     * Passed to the URL builder as given; the constructor does no check here for null or empty
     * values.
     */
    private String sendId;

    public GrabCashBagTask(Context context, long roomId, String sendId, Callback2<BeanParser<CashBagDetailBean>> callback) {
        super(context, callback);
        this.roomId = roomId;
        this.sendId = sendId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildRoomSendUrl(roomId, sendId);
    }

    @Override
    public int getRequestId() {
        return ReturnCodes.grabCashBagTag;
    }

    @Override
    public BeanParser<CashBagDetailBean> createResult() {
        // The empty braces make an anonymous subclass, which keeps CashBagDetailBean recorded as
        // the type argument of its generic superclass at run time, where a plain instance would
        // lose it to erasure.
        return new BeanParser<CashBagDetailBean>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
