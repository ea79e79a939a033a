/*
 * Serializable notification payload. It gathers routing data such as type, target and URL, sender
 * and receiver ids, room mode, source and stream values, topic and dynamic ids, and the fields of
 * an embedded instant message. The fixed serialVersionUID keeps already serialized instances
 * readable as long as field changes stay compatible.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class NotifyInfo implements Serializable {

    public String notifyType;
    public String gotoTarget;
    /**
     * Sender and receiver ids are longs, and any that is never set stays 0.
     */
    public long userId;
    public String msg;
    public int versionCode;
    public String feature;
    public String url;
    public String description;
    public String title;
    public long fromId;
    public String fromNick;
    public String portrait;
    public long toUserId;
    public int roomMode;
    public int roomSource;
    public int streamType;
    public String actId;
    public boolean isNotification;
    public long topicId;
    public long dynamicId;
    public String topicName;
    public String imContent;
    public long imStamp;
    public String imRoomName;
    public long imRoomId;
    public long imFrom;
    public String imFromNick;

    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 3613140133050069963L;

    /**
     * Builds a debug string from the fields declared above it. Some labels differ from the field
     * names: notifyType prints as type, gotoTarget as gotos, versionCode as versioncode and
     * toUserId as to. A null string field prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "NotifyInfo{" +
                "type='" + notifyType + '\'' +
                ", gotos='" + gotoTarget + '\'' +
                ", userId=" + userId +
                ", msg='" + msg + '\'' +
                ", versioncode=" + versionCode +
                ", feature='" + feature + '\'' +
                ", url='" + url + '\'' +
                ", description='" + description + '\'' +
                ", title='" + title + '\'' +
                ", fromId=" + fromId +
                ", fromNick='" + fromNick + '\'' +
                ", portrait='" + portrait + '\'' +
                ", to=" + toUserId +
                ", roomMode=" + roomMode +
                ", roomSource=" + roomSource +
                ", streamType=" + streamType +
                ", actId='" + actId + '\'' +
                ", isNotification=" + isNotification +
                ", topicId=" + topicId +
                ", dynamicId=" + dynamicId +
                ", topicName='" + topicName + '\'' +
                ", imContent='" + imContent + '\'' +
                ", imStamp=" + imStamp +
                ", imRoomName='" + imRoomName + '\'' +
                ", imRoomId=" + imRoomId +
                ", imFrom=" + imFrom +
                ", imFromNick='" + imFromNick + '\'' +
                '}';
    }

    /**
     * These fields are declared after toString and are not included in its output, but they are
     * still serialized with the rest.
     */
    public boolean systemHandled;
    public long totalCoins;
    public int delaySeconds;
    public long msgId;
}
