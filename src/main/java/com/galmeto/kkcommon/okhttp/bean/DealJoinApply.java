/*
 * A BaseResponse subclass that carries the result of handling an application: failReason, status,
 * and the operator's id, portrait and gender.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class DealJoinApply extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public int failReason;
    public int status;
    public String operatorPortrait;
    public int operatorGender;
    public long operatorId;
}
