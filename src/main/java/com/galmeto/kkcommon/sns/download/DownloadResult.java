package com.galmeto.kkcommon.sns.download;

/**
 * The outcome of a finished download: its address and the file it was saved to.
 */
public class DownloadResult {

    private final String url;
    private final String path;

    public DownloadResult(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }
}
