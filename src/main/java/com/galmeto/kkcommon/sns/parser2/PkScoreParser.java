package com.galmeto.kkcommon.sns.parser2;

import com.galmeto.kkcommon.struct.PkScoreInfo;

import org.json.JSONObject;

/**
 * Fills one PkScoreInfo from the wrapped JSON. The object is created in the constructor, so
 * rankInfo is never null, even before parse() runs.
 */
public class PkScoreParser extends BaseParser {
    public PkScoreInfo rankInfo;

    public PkScoreParser(JSONObject jo) {
        super(jo);
        rankInfo = new PkScoreInfo();
    }

    public void parse() {
        rankInfo.actorId = readLong("actorId");
        rankInfo.rank = readInt("rank");
        rankInfo.rankEn = readString("rankEn");
        rankInfo.receiveScore = readInt("receiveScore");
        rankInfo.currentScore = readInt("currentScore");
        rankInfo.previousScore = readInt("previousScore");

        rankInfo.opponentReceiveScore = readInt("opponentReceiveScore");
        rankInfo.opponentRank = readInt("opponentRank");
        rankInfo.opponentRankEn = readString("opponentRankEn");
        rankInfo.opponentActorId = readLong("opponentActorId");
        rankInfo.opponentCurrentScore = readInt("opponentCurrentScore");
        rankInfo.opponentPreviousScore = readInt("opponentPreviousScore");
    }

    public void onRelease() {

    }
}
