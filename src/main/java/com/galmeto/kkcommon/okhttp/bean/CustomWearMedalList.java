/*
 * One medal entry as public fields: its id, icon, name, description, expiry, progress as
 * currentValue of totalValue, and getTime and getRank.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class CustomWearMedalList implements Serializable {

    private static final long serialVersionUID = 1L;

    public String icon;
    public long medalId;
    public String name;
    public String desc;
    public long expire;
    public int currentValue;
    public int totalValue;
    public long getTime;
    public int getRank;
}
