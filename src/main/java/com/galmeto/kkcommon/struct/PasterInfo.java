package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class PasterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public float posX;
    public float posY;
    public String defaultText;

    public PasterInfo() {
    }

    /**
     * Copies every field of other, so the copy can be changed without touching other.
     */
    public PasterInfo(PasterInfo other) {
        this.id = other.id;
        this.posX = other.posX;
        this.posY = other.posY;
        this.defaultText = other.defaultText;
    }
}
