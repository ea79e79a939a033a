package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class GroupMemberInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;
    public String portrait;
    public String smallPortrait;
    public int active;
    public int gender;
    public int city;
    public String nickname;
    /** 2 owner, 1 admin, 0 member. */
    public int identity;
    /** Not 0 while the member is live; then the room opens with roomSource and screenType. */
    public int liveType;
    public int roomSource;
    public int screenType;
}
