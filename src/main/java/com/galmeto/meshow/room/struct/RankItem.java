package com.galmeto.meshow.room.struct;

/**
 * A row of a rank list: the user, the name and avatar shown, and the score.
 */
public class RankItem {
    public long userId;
    public String nickname;
    public String avatarUrl;
    public long score;
}
