package com.galmeto.kkcommon.aliyun;

import org.json.JSONObject;

/**
 * 阿里云视频上传回调接口，成功则返回filekey和videoid
 */
public interface VodUploadListener {
    /**
     * 上传失败
     */
    void onUploadFailed(JSONObject params);

    /**
     * 上传进度回调
     */
    void onUploadProgress(long uploadedSize,long totalSize);

    /**
     * 上传成功
     */
    void onUploadSucceed(JSONObject params);
}
