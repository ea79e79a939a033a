package com.galmeto.kkcommon.sns.download;

/**
 * Cancels downloads by address; the downloads themselves run in DownloadManager.
 */
public class DownloadTaskManager {

    private static final DownloadTaskManager instance = new DownloadTaskManager();

    public static DownloadTaskManager getInstance() {
        return instance;
    }

    public void cancelTask(String url) {
        DownloadManager.getInstance().cancel(url);
    }
}
