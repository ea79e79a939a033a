package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class Music implements Serializable {

    private static final long serialVersionUID = 1L;

    public String path;
    public String name;
    public boolean invalid;
    public int id;
    public String artist;
}
