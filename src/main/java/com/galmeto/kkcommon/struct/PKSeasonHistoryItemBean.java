/*
 * Serializable past season: its id, poster, start and end times, gold pool and a list of
 * PKSeasonHistoryRankBean entries.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

public class PKSeasonHistoryItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<PKSeasonHistoryRankBean> list;
    public long seasonId;
    public String poster;
    public long startTime;
    public long endTime;
    public long goldPool;
}
