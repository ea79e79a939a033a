package com.galmeto.kkcommon.sns.download;

/**
 * A downloaded file and the state of its download.
 */
public class DownloadFile {

    private final String path;
    private final int state;

    public DownloadFile(String path, int state) {
        this.path = path;
        this.state = state;
    }

    public String getPath() {
        return path;
    }

    public int getState() {
        return state;
    }
}
