/*
 * A shared room as public fields: a pushMsgType string, the actor's id, gender, poster and
 * portrait, a text, roomSource, liveStatus and screenType codes, and a toUserId.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class UserShareLiveRoomBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String pushMsgType;
    public long actorId;
    public int gender;
    public String poster;
    public String portrait;
    public int roomSource;
    public String text;
    public int liveStatus;
    public int screenType;
    public long toUserId;
}
