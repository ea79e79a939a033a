package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class ReportTarget implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;
    private long roomId;
    private long userId;
    private String nickname;

    public void setType(int type) {
        this.type = type;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
