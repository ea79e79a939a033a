/*
 * One ranked user as public fields: their id, nickname, portrait and gender, and the liveType,
 * roomSource and screenType codes.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class HourTopRankInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int gender;
    public String portrait;
    public long userId;
    public int roomSource;
    public int liveType;
    public int screenType;
    public String nickname;
}
