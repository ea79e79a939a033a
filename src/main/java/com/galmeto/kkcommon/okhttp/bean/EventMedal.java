/*
 * A BaseResponse subclass with two lists, worn medals as CustomWearMedalList and all medals as
 * CustomMedalList.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class EventMedal extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<CustomWearMedalList> wearMedalList;
    public ArrayList<CustomMedalList> medalList;
}
