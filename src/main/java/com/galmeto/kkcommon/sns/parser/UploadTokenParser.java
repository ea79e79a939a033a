/*
 * Parses an upload credentials response. The whole reply is kept in rootJson. On a zero TagCode,
 * the nested config object supplies the token, URLs, signing fields, cloud type, upload flag,
 * access keys and video metadata. parse returns the TagCode, or -1 when it is missing or the
 * top-level JSON fails to parse. For any non-zero code the credential fields stay unset.
 */
package com.galmeto.kkcommon.sns.parser;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@NBSInstrumented
public class UploadTokenParser extends ResponseParser {
    private String upToken;
    private int resUpload;

    private int eCloudType;
    private String accessKeyId;
    private String accessKeySecret;

    public String videoId;
    public String requestId;
    public String title;
    private String thumbUrl;

    private String fileUrl;
    public String fileName;
    private String policy;
    private String domain;
    private String signature;
    private String bucket;


    /**
     * Kept apart from json, which is replaced by the config object, so getRootJson can still give
     * callers the full response.
     */
    private JSONObject rootJson;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getBucket() {
        return bucket;
    }

    public String getDomain() {
        return domain;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getPolicy() {
        return policy;
    }

    public JSONObject getRootJson() {
        return rootJson;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSignature() {
        return signature;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUpToken() {
        return upToken;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getECloudType() {
        return eCloudType;
    }

    @Override
    public long parse(String jsonStr) {

        long result = -1L;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);
            // The same text is parsed a second time so that rootJson stays the top-level object
            // after json is reassigned below.
            rootJson = NBSJSONObjectInstrumentation.init(jsonStr);

            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                if (tagCode != null) {
                    result = Long.parseLong(tagCode);
                }

                if (result == 0) {
                    // Pointing json at the nested object makes the reads below take their keys
                    // from config. If config is missing, getJSONObject throws after result is
                    // already 0, so parse returns 0 with no fields set.
                    json = json.getJSONObject("config");
                    upToken = readString("upToken");
                    fileUrl = readString("fileUrl");
                    signature = readString("signature");
                    policy = readString("policy");
                    bucket = readString("bucket");
                    thumbUrl = readString("thumbUrl");
                    domain = readString("domain");
                    eCloudType = readInt("eCloudType");
                    resUpload = readInt("resUpload");

                    // The response key is spelled "accessKeyID", unlike the getter's name.
                    accessKeyId = readString("accessKeyID");
                    accessKeySecret = readString("accessKeySecret");

                    requestId = readString("requestId");
                    videoId = readString("videoId");
                    title = readString("title");
                    fileName = readString("fileName");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public int getResUpload() {
        return resUpload;
    }
}
