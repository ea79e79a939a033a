/*
 * Serializable feed item whose fields double as a report record: setTargetType, setReason,
 * setTargetUserId, setTitle and setNewsId write into type, level, userId, nickname and timestamp,
 * and getReportKey joins three of them into one string.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class FeedItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public int type;
    public long userId;
    public String nickname;
    public int level;
    public long roomId;
    private long timestamp;
    private String avatar;
    private String content;

    public int getType() {
        return type;
    }

    public long getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public int getLevel() {
        return level;
    }

    public long getRoomId() {
        return roomId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The report setters alias the feed fields, so setting a report's target type also changes
     * what getType returns.
     */
    public void setTargetType(int type) {
        this.type = type;
    }

    /**
     * The reason is kept in level; a later setLevel replaces it.
     */
    public void setReason(int level) {
        this.level = level;
    }

    public void setTargetUserId(long userId) {
        this.userId = userId;
    }

    public void setTitle(String nickname) {
        this.nickname = nickname;
    }

    /**
     * The news id is stored in timestamp, which is why the last part of getReportKey reads
     * timestamp.
     */
    public void setNewsId(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Key of the local record of this report: target type, target user and news id.
     */
    public String getReportKey() {
        // Type 2, target user 1001 and news id 55 give "2_1001_55"; two reports that differ only
        // in reason share one key.
        return type + "_" + userId + "_" + timestamp;
    }
}
