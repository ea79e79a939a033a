/*
 * Value holder that pairs a download URL with its save path and DownloadItem, plus a
 * FileManager.TaskCallback that stays null until setCallback is called after construction.
 */
package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.struct.DownloadItem;

/**
 * fileManager 下载的任务类
 *
 */

public class DownloadTask {
    private String url;
    private String savePath;
    private DownloadItem item;
    /**
     * The constructor does not set this; only setCallback assigns it.
     */
    private FileManager.TaskCallback callback;

    public DownloadTask(String url, String savePath, DownloadItem item){
        this.url = url;
        this.savePath = savePath;
        this.item = item;
    }

    public DownloadItem getItem(){
        return item;
    }

    public String getSavePath(){
        return savePath;
    }

    public String getUrl(){
        return url;
    }

    public FileManager.TaskCallback getCallback() {
        return callback;
    }

    public void setCallback(FileManager.TaskCallback callback) {
        this.callback = callback;
    }
}
