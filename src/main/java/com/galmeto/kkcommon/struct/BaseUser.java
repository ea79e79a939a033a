/*
 * Serializable account bean extending RegisterUser with login fields such as ids, nickname,
 * password, token and autoLogin, plus sex and head image URL.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class BaseUser extends RegisterUser implements Serializable {

    private static final long serialVersionUID = 1L;

    public String uid;
    public String nickname;
    public String openId;
    public String password;
    public boolean autoLogin;
    public long userId;
    public String phoneNum;
    public String phone;
    public String token;
    public String name;
    public String id;
    public String uuid;
    public int sex;
    public String headImgUrl;
}
