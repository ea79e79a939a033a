package com.galmeto.kkcommon.upload;

import android.app.Dialog;
import android.content.Context;

import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.struct.UploadedPhoto;

import org.json.JSONObject;

/**
 * Mutable state for one upload. TYPE_* values compare to uploadType, KIND_* to uploadMode, and
 * RES_UPLOAD_FOR_CHECK_RES to checkMode.
 */
public class UploadTask {
    // 视频
    public static final int KIND_ALI = 6;

    public static final int KIND_NCLOUD = 5;

    public static final int TYPE_AVATAR = 1;

    public static final int RES_UPLOAD_FOR_CHECK_RES = 1;

    public static final int TYPE_FEED = 3;

    public static final int TYPE_COVER_INFO = 17;

    public static final int TYPE_WALLPAPER = 2;

    public int picHeight;
    public int picWidth;
    public int resourceId;
    public int checkMode;
    public int uploadType;
    public String accessId;
    public String region;
    public String token;
    public String policyUrl;
    public String policyToken;

    public String fileName;
    public String accessKeyId;
    public String secret;

    public String extra;
    public String filePath;
    public String uploadKey;
    public String domain;
    public String signature;
    public String thumbPath;
    public int uploadMode;

    public UploadListener callback;
    private Context context;
    private Dialog progressDialog;

    public UploadTask(Context context, int type, String fileName, UploadListener callback) {
        this.fileName = fileName;
        this.callback = callback;
        uploadType = type;
    }

    /** A task for the file at fileName, with the upload key the server gave it. */
    public UploadTask(String uploadKey, int type, String fileName, UploadListener callback) {
        this.uploadKey = uploadKey;
        this.fileName = fileName;
        this.callback = callback;
        uploadType = type;
    }

    /** A task for the file at fileName whose result the caller hears through the app's events. */
    public UploadTask(String fileName, int type) {
        this.fileName = fileName;
        uploadType = type;
        // The result goes to the event listeners as an upload message (type 206, arg the upload
        // type), with the photo as data on success and the server's code on failure.
        this.callback = new UploadListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                EventManager.getInstance().post(new AppMessage(206, 0, type, null, null, new UploadedPhoto()));
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorInfo) {
                long rc = errorInfo != null ? errorInfo.optLong("TagCode", -1) : -1;
                EventManager.getInstance().post(new AppMessage(206, rc, type, null, null, null));
            }

            @Override
            public void onProgress(long complete, long total, JSONObject fileinf) {
            }
        };
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** The dialog that shows while the file uploads; the caller closes it. */
    public void setProgressDialog(Dialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * After this, every later callback check in UploadManager skips the task.
     */
    public void clearCallback() {
        this.callback = null;
    }

    /** Waiting, uploading (2, the state that UploadTaskRunner can still cancel) and done. */
    public static final int STATE_WAITING = 0;
    public static final int STATE_UPLOADING = 2;
    public static final int STATE_DONE = 3;

    /** When the task was made: the "dateTime" that the upload's answers and its result name. */
    private final long time = System.currentTimeMillis();
    private int state = STATE_WAITING;

    public long getTime() {
        return time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** The answers of the upload, handed on to the task's listener. */
    public void onSuccess(JSONObject response) {
        state = STATE_DONE;
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    public void onFailure(Throwable error, JSONObject response) {
        state = STATE_DONE;
        if (callback != null) {
            callback.onFailure(error, response);
        }
    }

    public void onProgress(long progress, long max, JSONObject response) {
        state = STATE_UPLOADING;
        if (callback != null) {
            callback.onProgress(progress, max, response);
        }
    }

    /** The server's result for what was uploaded: the task is done. */
    public void onMessage(AppMessage message) {
        state = STATE_DONE;
    }
}
