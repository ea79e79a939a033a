/*
 * Serializable holder of one url string, null until set.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class UserPhoto implements Serializable {

    private static final long serialVersionUID = 1L;

    public String url;
}
