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

    /**
     * Pasters with the same id are the same paster, so a copy still matches its catalogue entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PasterInfo)) return false;
        return id == ((PasterInfo) o).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
