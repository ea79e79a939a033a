/*
 * Uploads one local file to an object storage bucket with the OBS SDK and reports progress and the
 * outcome to an UploadCallback. upload or uploadWithCallback copies its arguments into fields.
 * doUpload then creates or refreshes the shared client with the given credentials and sends a put
 * request on the calling thread, blocking until it finishes. Success and failure both hand the
 * callback a JSON object whose key field is the object key. One client instance is reused across
 * uploads.
 */
package com.galmeto.kkcommon.z;

import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.util.Logger;
import com.obs.services.LogConfigurator;
import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;
import com.obs.services.model.HeaderResponse;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;
import com.obs.services.model.PutObjectRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ObsUploader {
    /**
     * Hold the latest upload's arguments. doUpload reads these fields rather than taking
     * parameters.
     */
    String filePath, bucketName, objectKey, accessKey, secretKey, securityToken;
    UploadCallback callback;

    ObsClient obsClient;

    public static final String TAG = "a";

    /**
     * onSuccess and onFailure run on the thread that called upload. The callback is invoked
     * without a null check, so one must be set before uploading.
     */
    public interface UploadCallback {
        void onSuccess(JSONObject jsonObject);

        void onFailure(JSONObject jsonObject);

        void onProgress(int writeBytes, int totalByte);
    }

    private void doUpload() {

        initClient(accessKey, secretKey, securityToken);
        try {
            PutObjectRequest request = new PutObjectRequest(bucketName, objectKey);
            File file = new File(filePath);
            request.setFile(file);

            request.setProgressListener(new ProgressListener() {
                @Override
                public void progressChanged(ProgressStatus status) {
                    // 已上传字节数
                    int completedRate = (int) status.getTransferredBytes();
                    // 总字节数
                    int totalRate = (int) status.getTotalBytes();
                    // The long counts are narrowed to int, so the reported values are exact only
                    // for files under 2^31 bytes (about 2 GiB).
                    callback.onProgress(completedRate, totalRate);
                }
            });
            // 每上传1KB数据反馈上传进度
            request.setProgressInterval(1024L);
            HeaderResponse response = obsClient.putObject(request);
            // Only status 200 calls onSuccess. Any other status reaches neither callback and is
            // only logged below.
            if (response.getStatusCode() == 200) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("key", objectKey);
                } catch (JSONException e) {
                }
                callback.onSuccess(jsonObject);
            }
            Logger.logDebug(TAG, "put object : " + response);
        } catch (ObsException e) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("key", objectKey);
            } catch (JSONException e1) {
            }
            callback.onFailure(jsonObject);


            Logger.logWarning(TAG, "Response Code: " + e.getResponseCode());
            Logger.logWarning(TAG, "Error Message: " + e.getErrorMessage());
            Logger.logWarning(TAG, "Error Code:       " + e.getErrorCode());
            Logger.logWarning(TAG, "Request ID:      " + e.getErrorRequestId());
            Logger.logWarning(TAG, "Host ID:           " + e.getErrorHostId());

        }
    }

    public void initClient(String accessKey, String secretKey, String securityToken) {
        // SDK logging is switched on whenever the statistics flag is set at the time of an upload.
        if (AppSettings.isStatisticsEnabled) {
            LogConfigurator.enableLog();
        }
        // The first call builds the client. Later calls keep it and only swap in the new key pair
        // and security token.
        if (obsClient == null) {
            obsClient = new ObsClient(accessKey, secretKey, securityToken, "https://obs.ap-southeast-3.myhuaweicloud.com");
        } else {
            obsClient.refresh(accessKey, secretKey, securityToken);
        }

    }

    public ObsUploader setCallback(UploadCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Arguments are positional with securityToken before objectKey, unlike initClient's order.
     * Passing through to uploadWithCallback with null keeps the callback set by setCallback.
     */
    public ObsUploader upload(String filePath, String bucketName, String securityToken,
                              String objectKey, String accessKey, String secretKey) {
        return uploadWithCallback(filePath, bucketName, securityToken, objectKey, accessKey, secretKey, null);
    }

    public ObsUploader uploadWithCallback(String filePath, String bucketName, String securityToken,
                                          String objectKey, String accessKey, String secretKey, UploadCallback callback) {
        if (callback != null) {
            this.callback = callback;
        }
        this.filePath = filePath;
        this.securityToken = securityToken;
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        doUpload();
        return this;
    }
}
