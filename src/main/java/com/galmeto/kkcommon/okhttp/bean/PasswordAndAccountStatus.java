/*
 * A BaseResponse subclass with two int flags, ifSetPassword and ifBindAccount, rather than
 * booleans.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class PasswordAndAccountStatus extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public int ifSetPassword;
    public int ifBindAccount;
}
