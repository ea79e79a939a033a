/*
 * Wraps DownloadManager for callers that want three plain events: download builds a
 * DownloadRequest whose callback forwards progress, success and failure to the listener, dropping
 * the start event and the error code.
 */
package com.galmeto.kkcommon.sns.download;

/**
 * Downloads a file to a path through DownloadManager and reports to a DownloadListener; cancel
 * stops the download of an address.
 */
public class HttpDownloader {

    public interface DownloadListener {
        void onSuccess(String downloadUrl, String downloadFilepath);

        void onProgress(String downloadUrl, int progress);

        void onFailed(String downloadUrl);
    }

    private static final HttpDownloader instance = new HttpDownloader();

    public static HttpDownloader getInstance() {
        return instance;
    }

    /**
     * A null listener is allowed; the download still runs and the file is still saved.
     */
    public void download(final String url, String savePath, final DownloadListener listener) {
        DownloadManager.getInstance().start(new DownloadRequest(url, savePath, new DownloadRequest.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
                if (listener != null) {
                    listener.onProgress(url, progress);
                }
            }

            @Override
            public void onSuccess(String downloadUrl, String filePath) {
                if (listener != null) {
                    listener.onSuccess(downloadUrl, filePath);
                }
            }

            // Overriding onFailure means the callback's default onError is never reached for these
            // requests.
            @Override
            public void onFailure(String downloadUrl, long errNo) {
                if (listener != null) {
                    listener.onFailed(downloadUrl);
                }
            }
        }));
    }

    /**
     * Flags every listed request of the address, whoever started it, since all share one
     * DownloadManager; a canceled download reports nothing further.
     */
    public void cancel(String url) {
        DownloadManager.getInstance().cancel(url);
    }
}
