/*
 * Builds the same address, request id 51090401 and parser as IpScheduleReq: the host goes both
 * into ApiUrlBuilder.buildIpUrl and into the IpListParser constructor.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.IpListParser;

/**
 * Asks for the addresses that serve a host; the answer lists them under data.HOST.ips.
 */
public class IpScheduleRequest extends HttpTask<IpListParser> {

    /**
     * Read by both getUrl and createResult, so the URL asked for and the parser reading the reply
     * always come from the same host.
     */
    private String host;

    public IpScheduleRequest(String host, Callback2<IpListParser> callback) {
        super(callback);
        this.host = host;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildIpUrl(host);
    }

    @Override
    public int getRequestId() {
        return 51090401;
    }

    @Override
    public IpListParser createResult() {
        return new IpListParser(host);
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
