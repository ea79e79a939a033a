/*
 * A BaseResponse subclass with one group's rank and int prestige, plus its id, name, memberNum,
 * labels, small portrait and both marks.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupPrestigeBean extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String bigMark;
    public int rank;
    public long id;
    public String name;
    public int memberNum;
    public ArrayList<GroupLabelBean> labelList;
    public String smallPortrait;
    public int prestige;
    public String smallMark;
}
