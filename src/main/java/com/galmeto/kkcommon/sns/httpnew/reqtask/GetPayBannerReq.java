/*
 * Fetches the top-up banners. getUrl sends only the request id, and a BeanParser reads the answer
 * into PayBanners, which holds a list of RechargeBanner.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;

import java.util.ArrayList;

/**
 * Asks for the banners of the top-up page: "value", each its image and the page it opens.
 */
public class GetPayBannerReq extends HttpTask<BeanParser<GetPayBannerReq.PayBanners>> {

    /**
     * Static nested, so instances can be made without an enclosing GetPayBannerReq.
     */
    public static class RechargeBanner {
        public String imgUrl;
        public String openUrl;
    }

    public static class PayBanners {
        /**
         * Null until an answer has filled it; no empty list is created here.
         */
        public ArrayList<RechargeBanner> value;
    }

    public GetPayBannerReq(Context context, Callback2<BeanParser<PayBanners>> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        // Only the request id is passed, with no name/value pairs after it.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId());
    }

    @Override
    public int getRequestId() {
        return 10005090;
    }

    @Override
    public BeanParser<PayBanners> createResult() {
        // Anonymous subclass, so PayBanners stays readable through reflection at run time.
        return new BeanParser<PayBanners>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
