/*
 * Callbacks for one upload: the final success or failure JSON, and progress counts in between.
 */
package com.galmeto.kkcommon.upload;

import org.json.JSONObject;

public interface UploadListener {
    void onSuccess(JSONObject jsonObject);

    void onFailure(Throwable throwable, JSONObject errorInfo);

    void onProgress(long complete, long total, JSONObject fileinf);
}
