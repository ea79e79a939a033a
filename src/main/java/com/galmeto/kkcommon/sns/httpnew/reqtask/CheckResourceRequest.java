/*
 * Builds its address from an upload mode, an upload type and a file path, uses a fixed request id,
 * and parses the answer with a fresh ResourceParser.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ResourceParser;

/**
 * Registers an uploaded file with the resource store; the answer carries its resource id.
 */
public class CheckResourceRequest extends HttpTask<ResourceParser> {

    private int uploadMode;
    private int uploadType;
    private String filePath;

    public CheckResourceRequest(int uploadMode, int uploadType, String filePath, Callback2<ResourceParser> callback) {
        // No Context is passed, unlike the room and follow requests.
        super(callback);
        this.uploadMode = uploadMode;
        this.uploadType = uploadType;
        this.filePath = filePath;
    }

    @Override
    public String getUrl() {
        // The builder takes the fields in another order than the constructor: type, path, then
        // mode.
        return ApiUrlBuilder.buildECloudUploadUrl(uploadType, filePath, uploadMode);
    }

    @Override
    public int getRequestId() {
        return 52080102;
    }

    @Override
    public ResourceParser createResult() {
        // A new, empty parser on each call.
        return new ResourceParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
