/*
 * Serializable PK score pair: the anchor and the opponent each have an id, a rank and rank name,
 * and received, current and previous scores.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class PkScoreInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long actorId;
    public int rank;
    public String rankEn;
    public int receiveScore;
    public int currentScore;
    public int previousScore;
    public int opponentReceiveScore;
    public int opponentRank;
    public String opponentRankEn;
    public long opponentActorId;
    public int opponentCurrentScore;
    public int opponentPreviousScore;
}
