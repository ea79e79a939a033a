package com.galmeto.meshow.room.sns.httpparser;

/**
 * One search result: a user, and the room the user is live in (liveType above 0) or was last.
 */
public class SearchInterestBean {
    public long userId;
    public String nickname;
    public int gender;
    public String portrait_path_48;
    public String roomThumb_small;
    /** Above 0 while the user is live. */
    public int liveType;
    public int actorTag;
    public int actorLevel;
    public int richLevel;
    public int onlineCount;
    public int fansCount;
    /** When the user's last live show ended. */
    public long lastTime;
    public int roomSource;
    public int screenType;
    private long roomId;

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public boolean isActor() {
        return actorTag == 1;
    }
}
