/*
 * Response bean extending BaseResponse with one anchor's season rank: season start and end times,
 * integral now and before, rank and rank name, portrait with path prefix, and int flags for
 * ongoing and season presence.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import java.io.Serializable;

public class ActorSeasonRankInfo extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String roomImg;
    public int seasonId;
    public long startTime;
    public long endTime;
    public int isShow;
    public int gender;
    public String portrait;
    public long integral;
    public long lastIntegral;
    public String rankEn;
    public int rank;
    public long userId;
    public String pathPrefix;
    public int isOngoing;
    public int haveInCurrentSeason;
    public int haveInHistorySeason;
}
