/*
 * Starts a video upload through the VOD upload client and relays the outcome to a
 * VodUploadListener. uploadWithListener stores the file, auth, address and metadata, then
 * startUpload calls initUploader, queues the file with its title and description, and starts the
 * client. The client and its callback are created once and reused. The callback reads the instance
 * fields when it fires, so it sees the auth, address and params of the latest upload. Success,
 * failure and token expiry all hand the listener the same params object, which holds the file key
 * and video id.
 */
package com.galmeto.kkcommon.aliyun;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class VodUploader {
    public static final String TAG = "b";

    VODUploadClient uploadClient;

    VodUploadListener listener;

    String filePath;
    String uploadAuth;
    String encodedAddress;
    String videoId;
    String title;
    String desc;
    /**
     * Rebuilt by each initUploader call with "key" (the FileName decoded from the address) and
     * "videoId".
     */
    JSONObject params;


    VODUploadCallback uploadCallback;
    public VodUploader setListener(VodUploadListener listener) {
        this.listener = listener;
        return this;

    }
    public VodUploader upload(String filePath, String uploadAuth, String uploadAddress,
        String title, String desc, String videoId) {
        // Passing null keeps whatever listener setListener stored.
        uploadWithListener(filePath,uploadAuth,uploadAddress,title,desc,videoId,null);
        return this;
    }


    public VodUploader uploadWithListener(String filePath, String uploadAuth, String uploadAddress,
        String title, String desc, String videoId,VodUploadListener listener) {
        if(listener!=null) {
            this.listener = listener;
        }
        this.filePath = filePath;
        this.uploadAuth = uploadAuth;
        this.encodedAddress = uploadAddress;
        this.videoId=videoId;
        this.title = title;
        this.desc = desc;
        startUpload();
        return this;
    }

    private void startUpload() {
        // Must run first, because it creates the client that addFile and start use.
        initUploader();
        VodInfo vodInfo = new VodInfo();
        vodInfo.setTitle(title);
        vodInfo.setDesc(desc);
        uploadClient.addFile(filePath, vodInfo);
        uploadClient.start();
    }

    public void initUploader() {
        if(uploadClient==null){
            uploadClient = new VODUploadClientImpl(AppUtil.getAppContext());
        }
        // Decoding happens before the file is queued, so a malformed address throws here and
        // nothing is added or started.
        String filekey = AliUtil.decodeFileName(encodedAddress);
        params=new JSONObject();
        try {
            params.put("key",filekey);
            params.put("videoId",videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(uploadCallback==null){
            uploadCallback=new VODUploadCallback() {
                @Override
                public void onUploadSucceed(UploadFileInfo info) {
                    if (listener != null) {
                        listener.onUploadSucceed(params);
                    }
                }

                @Override
                public void onUploadFailed(UploadFileInfo info, String code, String message) {

                    if (listener != null) {
                        listener.onUploadFailed(params);
                    }
                }

                @Override
                public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {
                    if (listener != null) {
                        listener.onUploadProgress(uploadedSize, totalSize);
                    }
                }

                @Override
                public void onUploadTokenExpired() {
                    if (listener != null) {
                        listener.onUploadFailed(params);
                    }
                }

                @Override
                public void onUploadRetry(String code, String message) {
                    // 上传重试
                }

                @Override
                public void onUploadRetryResume() {
                    // 上传重试恢复
                }

                @Override
                public void onUploadStarted(UploadFileInfo info) {
                    Logger.logVerbose(TAG, "onUpload started -----------");

                    // Hands the client the stored auth and encoded address for the file as soon as
                    // it starts.
                    uploadClient.setUploadAuthAndAddress(info, uploadAuth, encodedAddress);
                }
            };
        }
        uploadClient.init(uploadCallback);
    }





}
