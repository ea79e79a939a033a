/*
 * Serializable PK state: id, type, current stage and time left, music id, three stage durations,
 * and source and target team infos.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class PkInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long pkId;
    public int pkType;
    public int currentStage;
    public long leftTime;
    public long musicId;
    public int readyStageDuration;
    public int pkingDuration;
    public int punishDuration;
    public PkTeamInfo sourceTeamInfo;
    public PkTeamInfo targetTeamInfo;
}
