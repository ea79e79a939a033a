package com.galmeto.kkcommon.sns.upload;

import android.content.Context;

import com.galmeto.kkcommon.upload.UploadListener;

/**
 * One file to upload: its path and upload type, the context the upload runs in, the view or
 * dialog that shows its progress, and the listener told of its outcome.
 */
public class SnsContact {

    private final String path;
    private final int type;
    private Context context;
    private Object progressTarget;
    private long createTime;

    public UploadListener listener;
    public UploadListener uploadListener;

    public SnsContact(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Sets the context the upload will run in; the upload itself starts with
     * UploadCallback.startUpload.
     */
    public void send(Context context) {
        setContext(context);
    }

    public Context getUploadKey() {
        return context;
    }

    public int getUploadType() {
        return type;
    }

    public int getType() {
        return type;
    }

    public String getFileName() {
        return path;
    }

    public String getFilePath() {
        return path;
    }

    public String getPath() {
        return path;
    }

    /**
     * The dialog or text view that shows the upload's progress.
     */
    public void setDialog(Object dialog) {
        this.progressTarget = dialog;
    }

    public void setProgressDialog(Object dialog) {
        this.progressTarget = dialog;
    }

    public Object getProgressTarget() {
        return progressTarget;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
        this.uploadListener = listener;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
