/*
 * Serializable message bean with broad fields: ids, title, content and image, send times, type
 * codes, read and unread counters, and a cursor; NotifyBean extends it with a link.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public long msgId;
    public String title;
    public String content;
    public long time;
    public int type;
    public int readFlag;
    public int unreadCount;
    public long userId;
    public String imageUrl;
    public long msgTime;
    public long id;
    public String message;
    public int msgType;
    public int unread;
    public long cursor;
    public int itemType;
    public int gender;
    public long fromUserId;
    public String activityUrl;
}
