package com.galmeto.meshow.room.http.request;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.BannerListParser;

/**
 * Asks for the banners of a home channel, or of the popular tab (POPULAR_TYPE), in an area (0 for
 * all): BannerListParser, with the template the banners are shown in.
 */
public class BannerRequest extends HttpTask<BannerListParser> {

    /** The channel number that asks for the popular tab's banners. */
    public static final int POPULAR_TYPE = -1;

    private final int channel;
    private final int areaId;

    public BannerRequest(Callback2<BannerListParser> callback, int channel) {
        this(callback, channel, 0);
    }

    public BannerRequest(Callback2<BannerListParser> callback, int channel, int areaId) {
        super(callback);
        this.channel = channel;
        this.areaId = areaId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "channel", channel, "areaId", areaId);
    }

    @Override
    public int getRequestId() {
        return 10008004;
    }

    @Override
    public BannerListParser createResult() {
        return new BannerListParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
