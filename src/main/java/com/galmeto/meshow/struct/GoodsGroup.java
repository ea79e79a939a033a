/*
 * A titled, subtitled group of UserRoomInfo entries, where items stays null until a caller assigns
 * a list.
 */
package com.galmeto.meshow.struct;

import com.galmeto.kkcommon.struct.UserRoomInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsGroup implements Serializable, Cloneable {
    public String title;
    public String subtitle;
    public ArrayList<UserRoomInfo> items;
}
