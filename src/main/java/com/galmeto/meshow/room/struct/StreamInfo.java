package com.galmeto.meshow.room.struct;

import java.util.Objects;

public class StreamInfo extends KeyedValue {
    private String streamUrl;
    private int streamType;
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

}
