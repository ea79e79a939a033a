package com.alibaba.sdk.android.vod.upload.model;

/**
 * Stand-in for the VOD upload SDK's video description (title, description).
 */
public class VodInfo {
    private String title;
    private String desc;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
