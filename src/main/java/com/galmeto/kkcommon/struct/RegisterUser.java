/*
 * Serializable account record: account and unionId strings plus a loginType code, which
 * getLoginType also hands out.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class RegisterUser implements Serializable {

    private static final long serialVersionUID = 1L;

    public String account;
    public int loginType;
    public String unionId;

    public int getLoginType() {
        return loginType;
    }
}
