package com.galmeto.meshow.room.struct;

import java.util.Objects;

public class RoomMedia {
    public String coverUrl;
    public String videoUrl;
    public String audioUrl;
    public String quality;
    public int width;
    public int height;
    public String codec;
    /** A room banner (ActivityListParser): its picture, its page, where a click leads, its title. */
    public String picUrl;
    public String url;
    public String landingUrl;
    public String title;
    /** The banner's display (1: its page opens by itself once) and action (how a click opens it). */
    public int status;
    public int type;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || RoomMedia.class != o.getClass()) return false;
        RoomMedia media = (RoomMedia) o;
        return width == media.width &&
                height == media.height &&
                Objects.equals(videoUrl, media.videoUrl) &&
                Objects.equals(audioUrl, media.audioUrl) &&
                Objects.equals(coverUrl, media.coverUrl) &&
                Objects.equals(codec, media.codec) &&
                Objects.equals(quality, media.quality);
    }

    @Override
    public int hashCode() {
        return Objects.hash(videoUrl, audioUrl, coverUrl, codec, quality, width, height);
    }
}
