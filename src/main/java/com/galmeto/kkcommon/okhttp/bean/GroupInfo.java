/*
 * A group's profile as public fields: id, name and description, portraits and marks in small and
 * big forms, labels, counts, rank and times, and join and apply fields.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public long id;
    public String desc;
    public String portrait;
    public String smallPortrait;
    public String bigMark;
    public String smallMark;
    public ArrayList<GroupLabelBean> labelList;
    public int identity;
    public int memberNum;
    public int active;
    public long createTime;
    public int prestigeRank;
    public long joinTime;
    /**
     * applyStatus is a long, while identity and the other codes here are ints.
     */
    public long applyStatus;
    public int newApplyNum;
}
