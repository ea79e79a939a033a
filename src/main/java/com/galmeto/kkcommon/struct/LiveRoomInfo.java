/*
 * Carries a live room's listing data on top of UserInfo: status, expiry, artwork urls, names,
 * decoration, category, gifts and viewer count. liveStatus starts at -1, and refreshStatus uses
 * isExpired to drop it to 0 once expireTime has passed. clone returns the UserInfo clone cast to
 * this type.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.meshow.room.struct.EventListener;
import com.galmeto.kkcommon.room.gift.Gift;

import java.util.ArrayList;

public class LiveRoomInfo extends UserInfo implements Cloneable {
    public int liveStatus = -1;
    /**
     * isExpired compares this against System.currentTimeMillis, so it is read as epoch
     * milliseconds.
     */
    public long expireTime;
    public String coverUrl;
    public String liveTitle;
    public ArrayList<Gift> giftList;
    public String tag;
    public String ownerName;
    public String notice;
    /** The actor's identity type (as RoomMember.identityType). */
    public int identityType;
    private static final long serialVersionUID = 5707193782742671533L;

    @Override
    public LiveRoomInfo clone() {
        return (LiveRoomInfo) super.clone();
    }

    public int roomType;

    public int roomIndex;
    public int viewModel;
    public int bannerType;
    public int playState;
    public long actorId;
    public String thumbUrl;
    public String posterUrl;
    public String roomName;
    public String roomAvatarUrl;
    public String roomImageUrl;
    public String posterPath;
    public int decorationType;
    public String decorationUrl;
    public String avatarBgStyle;
    public String poster;
    public long categoryId;

    public int getBannerType() {
        return bannerType;
    }

    public int getRoomType() {
        return roomType;
    }

    /** The actor's id where the room list gave one (RoomActListParser), else the room id, which is the actor's user id. */
    public long getActorId() {
        return actorId != 0 ? actorId : getRoomId();
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomAvatarUrl() {
        return roomAvatarUrl;
    }

    public String getRoomImageUrl() {
        return roomImageUrl;
    }

    public String getPosterPath() {
        return posterPath;
    }

    public int getDecorationType() {
        return decorationType;
    }

    public String getDecorationUrl() {
        return decorationUrl;
    }

    public String getAvatarBgStyle() {
        return avatarBgStyle;
    }

    public String getPoster() {
        return poster;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public int userCount;

    /**
     * A room whose expireTime has passed; 0 means it never expires.
     */
    public boolean isExpired() {
        // With expireTime 1000 and a current time far past it, this returns true. With 0, the
        // first test fails and it returns false whatever the time.
        return expireTime > 0 && expireTime < System.currentTimeMillis();
    }

    /**
     * Marks an expired room as no longer live.
     */
    public void refreshStatus() {
        if (isExpired()) {
            // An unexpired room keeps whatever liveStatus it had, including the initial -1.
            liveStatus = 0;
        }
    }

    public void updateUserCount(int count) {
        // Overwrites the count; it does not add to it.
        this.userCount = count;
    }
}
