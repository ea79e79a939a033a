/*
 * Serializable bean of an anchor's daily task figures: star level, income toward upgrade and
 * award, an isFinish int and red envelope counts.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class ActorDailyTaskInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int starLevel;
    public int currentIncome;
    public int upgradeNeedIncome;
    public int isFinish;
    public int additionalIncome;
    public int awardNeedIncome;
    public int currentRedEnvelopeCount;
    public int maxRedEnvelopeCount;
}
