package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long roomId;
    public String title;
    public int maxSeats;
    public long ownerId;
    public long startTime;
    public String intro;
    public String description;
    public int roomType;
    public ArrayList<MediaItem> mediaList;
    public BannerItem banner;
    public String roomName;
    public String cryptKey;
    public ArrayList<ChatItem> tags;
    public int level;
    public int flag;
    public int fansCount;
    public boolean followed;
    public int sort;
    public int minLevel;
    public int mode;
    public long endTime;
    public int priority;
    public String cover;
    public String notice;
    public int viewerCount;
    public int onlineState;
    public int seatMode;
    public int seatCount;
    public int category;
    public MediaSource mediaSource;
    public ArrayList<BannerItem> banners;
    public long createTime;
    public int follows;
    public int gender;

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return description;
    }

    /**
     * roomType of an entry whose media sits in banner, as the news parser sets it for mediaSource.
     */
    public static int defaultSize = 3;

    /**
     * "width:height" of the picture at index in mediaList.
     */
    public String getResolution(int index) {
        MediaItem item = mediaList.get(index);
        return item.width + ":" + item.height;
    }

    /**
     * roomType 3 is a news entry with video media, as the news parser sets it for mediaSource.
     */
    public boolean isGroup() {
        return roomType == 3;
    }

    /**
     * mode holds the author's isLive flag.
     */
    public boolean isOnline() {
        return mode == 1;
    }

    /**
     * The uploaded address (link) of each picture in mediaList, joined with commas.
     */
    public String getPicUrls() {
        StringBuilder urls = new StringBuilder();
        if (mediaList != null) {
            for (MediaItem item : mediaList) {
                if (urls.length() > 0) {
                    urls.append(',');
                }
                urls.append(item.link);
            }
        }
        return urls.toString();
    }

    /**
     * News entries with the same news id (ownerId, as the news parser fills it) are the same entry,
     * so a reloaded page finds the entries already listed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RoomInfo)) return false;
        return ownerId == ((RoomInfo) o).ownerId;
    }

    @Override
    public int hashCode() {
        return (int) (ownerId ^ (ownerId >>> 32));
    }
}
