/*
 * One medal as a plain serializable object holding eleven public fields, with isGet and isWear
 * stored as ints and progress kept as currentValue against totalValue. The no-argument constructor
 * leaves every field at its default for deserializers, and the full constructor sets all eleven.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class CustomMedalList implements Serializable {

    private static final long serialVersionUID = 1L;

    public String icon;
    public String name;
    public long medalId;
    public int isWear;
    public String desc;
    public int isGet;
    public long expire;
    public int currentValue;
    public int totalValue;
    public long getTime;
    public int getRank;

    public CustomMedalList() {
    }

    /**
     * The argument order differs from the field order: medalId comes first and isGet comes before
     * isWear, so positional calls must follow this list.
     */
    public CustomMedalList(long medalId, String icon, String name, String desc, int isGet, int isWear,
                           long expire, int currentValue, int totalValue, long getTime, int getRank) {
        this.medalId = medalId;
        this.icon = icon;
        this.name = name;
        this.desc = desc;
        this.isGet = isGet;
        this.isWear = isWear;
        this.expire = expire;
        this.currentValue = currentValue;
        this.totalValue = totalValue;
        this.getTime = getTime;
        this.getRank = getRank;
    }
}
