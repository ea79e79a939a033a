/*
 * Uses the same ApiUrlBuilder.buildIpUrl and request id 51090401 as IpScheduleReq, but reads the
 * reply into a BeanParser typed for GetCityByIp instead of an IpListParser.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.kkcommon.struct.GetCityByIp;

/**
 * Asks for the city of an IP address; a null address means the caller's own.
 */
public class UserCityRequest extends HttpTask<BeanParser<GetCityByIp>> {

    /**
     * Passed to the builder unchanged, null included; this class does no handling of its own for a
     * missing address.
     */
    private String ip;

    public UserCityRequest(Context context, Callback2<BeanParser<GetCityByIp>> callback, String ip) {
        super(context, callback);
        this.ip = ip;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildIpUrl(ip);
    }

    @Override
    public int getRequestId() {
        return 51090401;
    }

    @Override
    public BeanParser<GetCityByIp> createResult() {
        // An anonymous subclass, so GetCityByIp stays recorded as the generic superclass's type
        // argument at run time.
        return new BeanParser<GetCityByIp>() {
        };
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
