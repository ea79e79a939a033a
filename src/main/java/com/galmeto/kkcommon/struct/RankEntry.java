/*
 * Extends BaseBean with level, score, coin total, update time and ids.
 */
package com.galmeto.kkcommon.struct;

public class RankEntry extends BaseBean {
    public int level;
    public long score;
    public long totalCoins;
    public long updateTime;

    public long newsId;
    public long targetId;
}
