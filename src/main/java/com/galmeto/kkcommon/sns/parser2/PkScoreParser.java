package com.galmeto.kkcommon.sns.parser2;

import com.galmeto.kkcommon.struct.PkScoreInfo;

import org.json.JSONObject;

/**
 * Fills one PkScoreInfo from the wrapped JSON. The object is created in the constructor, so
 * scoreInfo is never null, even before parse() runs.
 */
public class PkScoreParser extends BaseParser {
    public PkScoreInfo scoreInfo;

    public PkScoreParser(JSONObject jo) {
        super(jo);
        scoreInfo = new PkScoreInfo();
    }

    public void parse() {
        scoreInfo.actorId = readLong("actorId");
        scoreInfo.rank = readInt("rank");
        scoreInfo.rankEn = readString("rankEn");
        scoreInfo.receiveScore = readInt("receiveScore");
        scoreInfo.currentScore = readInt("currentScore");
        scoreInfo.previousScore = readInt("previousScore");

        scoreInfo.opponentReceiveScore = readInt("opponentReceiveScore");
        scoreInfo.opponentRank = readInt("opponentRank");
        scoreInfo.opponentRankEn = readString("opponentRankEn");
        scoreInfo.opponentActorId = readLong("opponentActorId");
        scoreInfo.opponentCurrentScore = readInt("opponentCurrentScore");
        scoreInfo.opponentPreviousScore = readInt("opponentPreviousScore");
    }

    public void onRelease() {

    }
}
