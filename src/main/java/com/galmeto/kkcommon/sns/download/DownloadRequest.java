package com.galmeto.kkcommon.sns.download;

import android.content.Context;

/**
 * One file to fetch: its address, the path it is saved to, and the callback told of its progress
 * and outcome. DownloadManager runs it.
 */
public class DownloadRequest {

    /**
     * Told of a download's start, progress (0 to 100), success and failure. The failure arrives
     * as onFailure, which hands it to onError.
     */
    public interface DownloadCallback {
        default void onStart() {
        }

        default void onProgress(int progress) {
        }

        void onSuccess(String url, String filePath);

        default void onFailure(String url, long errNo) {
            onError(url, errNo);
        }

        default void onError(String url, long errorCode) {
        }
    }

    private final Context context;
    private final String url;
    private final String path;
    private final DownloadCallback callback;
    private volatile boolean canceled;

    public DownloadRequest(String url, String path) {
        this(null, url, path, null);
    }

    public DownloadRequest(String url, String path, DownloadCallback callback) {
        this(null, url, path, callback);
    }

    public DownloadRequest(Context context, String url, String path, DownloadCallback callback) {
        this.context = context;
        this.url = url;
        this.path = path;
        this.callback = callback;
    }

    public Context getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public DownloadCallback getCallback() {
        return callback;
    }

    /**
     * A canceled request stops at its next read and reports nothing more.
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
