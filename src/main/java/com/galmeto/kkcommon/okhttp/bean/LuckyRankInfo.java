/*
 * One lucky-ranking user: identity, room fields, rank, gender, level and an int score; no
 * BaseResponse code.
 */
package com.galmeto.kkcommon.okhttp.bean;

import androidx.annotation.Keep;

/**
 * 幸运榜单个用户信息
 */
@Keep
public class LuckyRankInfo {
    public int screenType;
    public long userId;
    public int liveType;
    public int roomSource;
    public String nickname;
    public String portrait;
    public int rank;
    public int gender;
    public int level;
    public int score;
}
