/*
 * A BaseResponse subclass with members and managers in separate GroupMemberInfo lists, a count, a
 * portraitPrefix, and a maximum count for each of the two lists.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupMemberListInfo extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String portraitPrefix;
    public int count;
    public ArrayList<GroupMemberInfo> memberList;
    public ArrayList<GroupMemberInfo> managerList;
    public int managerMaxCount;
    public int memberMaxCount;
}
