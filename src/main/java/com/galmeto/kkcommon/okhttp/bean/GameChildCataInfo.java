/*
 * One child category: a title, an int code and a description, as public fields.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class GameChildCataInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public int code;
    public String desc;
}
