package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class RegionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int uid;
    public float posX;
    public float posY;
    public float width;
    public float height;
    public int zOrder;
}
