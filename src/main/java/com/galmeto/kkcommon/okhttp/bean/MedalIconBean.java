/*
 * Two icon strings whose field names are in snake_case: phone_large and dark_phone_large.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class MedalIconBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String phone_large;
    public String dark_phone_large;
}
