/*
 * One win: the winner's id, nickname, gender, level and portrait, and the reward's name,
 * rewardIcon, color string, count and rewardWorth.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class LuckyWinInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String portrait;
    public long userId;
    public String nickname;
    public int gender;
    public int level;
    public String color;
    public String rewardIcon;
    public String name;
    public int count;
    public long rewardWorth;
}
