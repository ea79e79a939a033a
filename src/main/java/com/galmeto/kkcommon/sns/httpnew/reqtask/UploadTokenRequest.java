/*
 * Sends the upload type and file name to ApiUrlBuilder.buildUploadSignUrl with request id
 * 52080101, reading the reply into an UploadTokenParser.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.UploadTokenParser;

/**
 * Asks for the signed address to upload a file to. Type 17 is a video.
 */
public class UploadTokenRequest extends HttpTask<UploadTokenParser> {

    /**
     * Kept as given; the only place that looks at its value here is the comparison with 17 in
     * getUrl.
     */
    private int uploadType;
    private String fileName;

    public UploadTokenRequest(int uploadType, String fileName, Callback2<UploadTokenParser> callback) {
        super(callback);
        this.uploadType = uploadType;
        this.fileName = fileName;
    }

    @Override
    public String getUrl() {
        // The third argument is worked out, not stored: an uploadType of 17 gives true, and any
        // other value, say 1, gives false.
        return ApiUrlBuilder.buildUploadSignUrl(uploadType, fileName, uploadType == 17);
    }

    @Override
    public int getRequestId() {
        return 52080101;
    }

    @Override
    public UploadTokenParser createResult() {
        return new UploadTokenParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
