/*
 * Serializable sign-in record: state, continuousDays, currentDay, a taskId, and two Integer lists,
 * dayRewards and signedDays; TaskStatus extends it.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

public class SignInInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int state;
    public ArrayList<Integer> dayRewards;
    public int continuousDays;
    public long taskId;
    public int currentDay;
    public ArrayList<Integer> signedDays;
}
