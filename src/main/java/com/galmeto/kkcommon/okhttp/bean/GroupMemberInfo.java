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
}
