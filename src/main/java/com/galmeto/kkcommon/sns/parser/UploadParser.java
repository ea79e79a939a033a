/*
 * Parses a file upload reply in which the "rc" field is the return code. When rc is 0, the "body"
 * string is parsed as a nested object to fill a PhotoInfo with file id, file url and a thumbnail
 * url. The thumbnail key depends on the media type given to the constructor. Missing keys are
 * logged as warnings rather than treated as failures, and any exception makes parse return -1.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class UploadParser extends ResponseParser {
    private PhotoInfo uploadResult;
    /**
     * A value of 2 selects the photo thumbnail key; any other value selects the portrait key.
     */
    private int mediaType;

    public UploadParser(int type) {
        mediaType = type;
    }

    @Override
    public long parse(String jsonStr) {
        Logger.logDebug("UploadParser", "jsonStr->" + jsonStr);
        long result = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);
            result = readInt("rc");
            if (result == 0) {
                JSONObject jsonObject;
                String value = readString("body");
                // A missing body returns 0 without creating a PhotoInfo, so getUploadResult keeps
                // the value from an earlier parse, or null.
                if (value != null) {
                    jsonObject = NBSJSONObjectInstrumentation.init(value);
                } else {
                    Logger.logWarning("UploadParser", "rc == 0 but no body??");
                    return result;
                }


                // The PhotoInfo is built before the remaining reads. If one of them throws,
                // getUploadResult returns a partly filled object while parse returns -1.
                uploadResult = new PhotoInfo();
                if (jsonObject.has("fileId")) {
                    uploadResult.photoId = jsonObject.getInt("fileId");
                } else {
                    Logger.logWarning("UploadParser", "no key fileId");
                }

                if (jsonObject.has("fileUrl")) {
                    uploadResult.photoUrl = jsonObject.getString("fileUrl");
                } else {
                    Logger.logWarning("UploadParser", "no key fileUrl");
                }

                //解析原图缩略图
                if (jsonObject.has("thumbUrl")) {
                    String thumbLists = jsonObject.getString("thumbUrl");
                    if (thumbLists != null) {
                        JSONArray array = NBSJSONArrayInstrumentation.init(thumbLists);
                        JSONObject itemJson;

                        int len = array.length();
                        String key = "kktvPortraitMobile";
                        if (mediaType == 2) {
                            key = "kktvPhotoMobile";
                        }
                        // Every matching item overwrites thumbUrl, so the last array entry with
                        // the key wins; entries lacking the key are skipped.
                        for (int i = 0; i < len; i++) {
                            itemJson = (JSONObject) array.get(i);
                            if (itemJson.has(key)) {
                                uploadResult.thumbUrl = itemJson.getString(key);
                            }
                        }
                    } else {
                        Logger.logWarning("UploadParser", "has key thumbUrl but value == null");
                    }


                } else {
                    Logger.logWarning("UploadParser", "no key thumbUrl");
                }


                // optString yields an empty string when fileUrl is missing, so photoUrl always
                // ends up non-null on this path.
                if (uploadResult.photoUrl == null) {
                    uploadResult.photoUrl = jsonObject.optString("fileUrl");
                }
            }

        } catch (Exception e) {
            // Any failure while parsing returns -1, even if rc was already read.
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    public PhotoInfo getUploadResult() {
        return uploadResult;
    }

    /**
     * After release, getUploadResult returns null.
     */
    public void release() {
        json = null;
        uploadResult = null;
    }
}
