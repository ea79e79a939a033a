/*
 * Serializable ranked user entry: userId, nickname, portrait and pathPrefix, ranking, time,
 * integral as a string, and gameDan.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class UserRankMatchInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;
    public String pathPrefix;
    public String portrait;
    public int ranking;
    public long time;
    public String nickname;
    public String integral;
    public int gameDan;
}
