/*
 * Serializable rank row: user, rank, portrait, nickname, room source, live and screen types,
 * giveReward and gold pool, with integral and consume kept as strings.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class PKSeasonRankItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int giveReward;
    public long userId;
    public int roomSource;
    public int liveType;
    public int screenType;
    public int rank;
    public int gender;
    public String portrait;
    public String nickname;
    public String integral;
    public String consume;
    public int goldPool;
}
