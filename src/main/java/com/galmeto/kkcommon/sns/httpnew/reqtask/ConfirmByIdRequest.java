/*
 * Builds a request from a resource id and a file path: ApiUrlBuilder gives the address, the
 * request id is fixed, and a fresh RawJsonParser takes the answer.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.RawJsonParser;

/**
 * Confirms an uploaded file by its resource id and address.
 */
public class ConfirmByIdRequest extends HttpTask<RawJsonParser> {

    private int resourceId;
    private String filePath;

    public ConfirmByIdRequest(int resourceId, String filePath, Callback2<RawJsonParser> callback) {
        // No Context is passed, only the callback.
        super(callback);
        this.resourceId = resourceId;
        this.filePath = filePath;
    }

    @Override
    public String getUrl() {
        // Both fields go into the address in the order the constructor takes them.
        return ApiUrlBuilder.buildResourceUploadUrl(resourceId, filePath);
    }

    @Override
    public int getRequestId() {
        return 10004021;
    }

    @Override
    public RawJsonParser createResult() {
        return new RawJsonParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
