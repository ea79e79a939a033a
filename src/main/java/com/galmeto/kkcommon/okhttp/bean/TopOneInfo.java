/*
 * One HourTopRankInfo for the actor, another for the user, and a praiseCount.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class TopOneInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public HourTopRankInfo actorInfo;
    public HourTopRankInfo userInfo;
    public int praiseCount;
}
