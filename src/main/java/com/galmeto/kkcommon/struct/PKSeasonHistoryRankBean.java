/*
 * Serializable ranked entry of a past season: portrait and gold pool.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class PKSeasonHistoryRankBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String portrait;
    public long goldPool;
}
