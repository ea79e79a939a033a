/*
 * Builds a request from an upload type and a file path: ApiUrlBuilder gives the address, the
 * request id is fixed, and a fresh PictureParser takes the answer.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.PictureParser;

/**
 * Confirms an uploaded picture by its type and address.
 */
public class ConfirmPictureRequest extends HttpTask<PictureParser> {

    private int uploadType;
    private String filePath;

    public ConfirmPictureRequest(int uploadType, String filePath, Callback2<PictureParser> callback) {
        // No Context is passed, only the callback.
        super(callback);
        this.uploadType = uploadType;
        this.filePath = filePath;
    }

    @Override
    public String getUrl() {
        // Both fields go into the address in the order the constructor takes them.
        return ApiUrlBuilder.buildPictureTypeUrl(uploadType, filePath);
    }

    @Override
    public int getRequestId() {
        return 40000027;
    }

    @Override
    public PictureParser createResult() {
        return new PictureParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
