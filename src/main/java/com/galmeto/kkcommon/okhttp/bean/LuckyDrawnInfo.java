/*
 * One user's draw: a list of LuckyWinInfo rewards, their totalWorth, and the user's id, nickname,
 * gender, level, portrait and portraitPrefix.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LuckyDrawnInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<LuckyWinInfo> rewardList;
    public String portrait;
    public String portraitPrefix;
    public long userId;
    public String nickname;
    public int gender;
    public int level;
    public long totalWorth;
}
