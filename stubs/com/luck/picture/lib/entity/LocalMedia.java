package com.luck.picture.lib.entity;

import java.io.Serializable;

/**
 * Stand-in for the picture selector's picked media item.
 */
public class LocalMedia implements Serializable {
    private String path;
    private String cutPath;
    private String androidQToPath;
    private long duration;
    private int chooseModel;
    private String mimeType;
    private int width;
    private int height;

    public LocalMedia() {
    }

    public LocalMedia(String path, long duration, int chooseModel, String mimeType) {
        this.path = path;
        this.duration = duration;
        this.chooseModel = chooseModel;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    /** The compressed copy; the stand-in compresses nothing, so this is the picked file itself. */
    public String getCompressPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The cropped copy's path; the path itself when it was not cropped. */
    public String getCutPath() {
        return cutPath != null ? cutPath : path;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    /**
     * Falls back to the path when unset, while the library returns the field as set.
     */
    public String getAndroidQToPath() {
        return androidQToPath != null ? androidQToPath : path;
    }

    public void setAndroidQToPath(String androidQToPath) {
        this.androidQToPath = androidQToPath;
    }

    public long getDuration() {
        return duration;
    }

    public int getChooseModel() {
        return chooseModel;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
