/*
 * A BaseResponse subclass with a title and its GameChildCataInfo children, so categories form two
 * levels.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GameCataListInfo extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public ArrayList<GameChildCataInfo> childCataList;
}
