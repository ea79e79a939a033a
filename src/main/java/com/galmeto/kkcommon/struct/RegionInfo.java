package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class RegionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int uid;
    public float posX;
    public float posY;
    public int width;
    public int height;
    public String zOrder;
}
