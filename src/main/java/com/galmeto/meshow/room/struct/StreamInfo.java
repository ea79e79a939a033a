package com.galmeto.meshow.room.struct;

import java.util.List;
import java.util.Objects;

/**
 * One row of a home list: its view type, its stream type (the kind of row, which the lists
 * remove rows by), and what it shows: a list of rooms or banners (items), a single room or a
 * banner list (itemData), videos (videoList), or a title carried in streamUrl.
 */
public class StreamInfo extends KeyedValue {
    private String streamUrl;
    private int streamType;
    private int viewType;
    private List<?> items;
    private Object itemData;
    private List<?> videoList;
    public enum StreamSource {
        CDN_NEED_GET, CDN_HAVE, API
    }
    public VoicePartStyle cdnInfo;

    public String getStreamUrl() {
        return streamUrl;
    }

    public int getStreamType() {
        return streamType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || StreamInfo.class != o.getClass()) return false;
        StreamInfo that = (StreamInfo) o;
        return streamType == that.streamType;
    }

    @Override
    public int hashCode() {
        // Must use the same field as equals, or hashed lookups break.
        return Objects.hash(streamType);
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setCdnInfo(VoicePartStyle cdnInfo) {
        this.cdnInfo = cdnInfo;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public List<?> getItems() {
        return items;
    }

    public void setItems(List<?> items) {
        this.items = items;
    }

    public Object getItemData() {
        return itemData;
    }

    public void setItemData(Object itemData) {
        this.itemData = itemData;
    }

    public List<?> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<?> videoList) {
        this.videoList = videoList;
    }

}
