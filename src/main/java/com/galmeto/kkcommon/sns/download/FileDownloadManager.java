/*
 * Wraps DownloadManager for callers that want three plain events: download builds a
 * DownloadRequest whose callback forwards progress, success and failure to the listener, with no
 * start event and no error code.
 */
package com.galmeto.kkcommon.sns.download;

/**
 * Downloads a file to a path through DownloadManager and reports to a DownloadListener.
 */
public class FileDownloadManager {

    public interface DownloadListener {
        void onDownloadSuccess(String downloadUrl, String saveFile);

        void onDownloading(String downloadUrl, int progress);

        void onDownloadFailed(String downloadUrl);
    }

    private static final FileDownloadManager instance = new FileDownloadManager();

    public static FileDownloadManager getInstance() {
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
                    // Passes the address given to download rather than one from the callback.
                    listener.onDownloading(url, progress);
                }
            }

            @Override
            public void onSuccess(String downloadUrl, String filePath) {
                if (listener != null) {
                    listener.onDownloadSuccess(downloadUrl, filePath);
                }
            }

            // Overriding onFailure means the callback's default onError is never reached for these
            // requests.
            @Override
            public void onFailure(String downloadUrl, long errNo) {
                if (listener != null) {
                    listener.onDownloadFailed(downloadUrl);
                }
            }
        }));
    }
}
