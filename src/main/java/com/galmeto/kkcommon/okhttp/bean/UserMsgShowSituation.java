/*
 * A BaseResponse subclass with six int fields, one for each message or notice kind, from
 * generalSysMsg through praiseNotice.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class UserMsgShowSituation extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public int generalSysMsg;
    public int actorSysMsg;
    public int userSysMsg;
    public int recommendedMsg;
    public int commentNotice;
    public int praiseNotice;
}
