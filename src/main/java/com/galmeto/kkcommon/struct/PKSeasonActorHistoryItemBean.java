/*
 * Serializable record of one season for an anchor: season name and times, rank name, win rate and
 * longest winning streak as strings, and ladderMatchTime and winningTime longs.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class PKSeasonActorHistoryItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String portrait;
    public int gender;
    public String nickname;
    public String seasonName;
    public String winningRate;
    public int isOngoing;
    public long startTime;
    public long endTime;
    public String rankEn;
    public String maxWinningStreak;
    public long ladderMatchTime;
    public long winningTime;
}
