/*
 * A BaseResponse subclass with rank and active ints and a contribution kept as a String.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class UserContribution extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public int rank;
    public int active;
    public String contribution;
}
