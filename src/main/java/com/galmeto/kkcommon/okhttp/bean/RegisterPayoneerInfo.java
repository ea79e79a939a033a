/*
 * A BaseResponse subclass carrying two address strings, link and redirectUrl.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class RegisterPayoneerInfo extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String link;
    public String redirectUrl;
}
