/*
 * Serializable ranked entry of userId, nickname, portrait, ranking and showMoneyCount, all public
 * fields set directly.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class SeasonStrongestKingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;
    public String portrait;
    public int ranking;
    public String nickname;
    public long showMoneyCount;
}
