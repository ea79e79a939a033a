package com.galmeto.struct;

import java.io.Serializable;

/**
 * One top-up of the pay record: the coins bought and the extra coins given, when (rechargeTime, a
 * time in milliseconds as text) and how it was paid (modeDesc); type 0 for the user's own top-up,
 * 1 for one made for a friend and 2 for one a friend made for the user, with that friend's name.
 */
public class RecordList implements Serializable {
    private static final long serialVersionUID = 1L;

    public long miMoney;
    public long extraMiMoney;
    public String rechargeTime;
    public String modeDesc;
    public int type;
    public String relationName;
}
