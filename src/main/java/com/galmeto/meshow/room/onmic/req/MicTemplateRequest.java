/*
 * Defines the HTTP task that fetches mic templates for the HttpTask base: the URL comes from
 * ServerUrl, a fresh MicTemplateParser receives the response, and a fixed request id tags the
 * call. The Callback2 given to the constructor goes straight to the base.
 */
package com.galmeto.meshow.room.onmic.req;

import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;

/**
 * 连麦模板
 */
public class MicTemplateRequest extends HttpTask<MicTemplateParser> {

    public MicTemplateRequest(Callback2<MicTemplateParser> callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        return ServerUrl.HTTP_SERVER_MIC_TEMPLATE.getUrl();
    }

    @Override
    public MicTemplateParser createResult() {
        return new MicTemplateParser();
    }

    @Override
    public int getRequestId() {
        return 999900001;
    }
}
