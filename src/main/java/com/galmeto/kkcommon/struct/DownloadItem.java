package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class DownloadItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String url;
    public long id;

    /**
     * The last path segment of url, the name the download is saved under.
     */
    public String getFileName() {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
