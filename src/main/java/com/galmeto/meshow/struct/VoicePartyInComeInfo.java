package com.galmeto.meshow.struct;

/**
 * One row of a voice party's income rank: the user (portrait path, nickname, rich level), the
 * rank, counted from 1, and the score.
 */
public class VoicePartyInComeInfo {
    public String portrait;
    public String nickname;
    public int level;
    public int rank;
    public long score;
}
