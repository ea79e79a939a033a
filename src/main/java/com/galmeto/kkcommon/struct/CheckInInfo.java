package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

public class CheckInInfo extends TaskStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<Integer> rewards;
    public ArrayList<Integer> signInDays;
    public int checkedDays;
    public int indexDay;
    public long checkInId;
    public long sequenceId;
    public int priority;
}
