/*
 * Confirms an upload. The constructor keeps the three values, and getUrl passes them to
 * ApiUrlBuilder.buildResourcePictureUrl. createResult supplies a RawJsonParser for the answer.
 * Only the callback goes to HttpTask; no Context is given.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.RawJsonParser;

/**
 * Confirms an uploaded picture by its resource id, type and address.
 */
public class ConfirmUploadRequest extends HttpTask<RawJsonParser> {

    /**
     * Set once in the constructor and read only by getUrl, in the order resourceId, uploadType,
     * filePath.
     */
    private int resourceId;
    private int uploadType;
    private String filePath;

    public ConfirmUploadRequest(int resourceId, int uploadType, String filePath, Callback2<RawJsonParser> callback) {
        super(callback);
        this.resourceId = resourceId;
        this.uploadType = uploadType;
        this.filePath = filePath;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildResourcePictureUrl(resourceId, uploadType, filePath);
    }

    @Override
    public int getRequestId() {
        return 10004022;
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
