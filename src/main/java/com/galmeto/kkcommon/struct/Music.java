package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class Music implements Serializable {

    private static final long serialVersionUID = 1L;

    public String path;
    public String name;
    public boolean invalid;
    public int id;
    public String artist;

    /**
     * Songs with the same id are the same song, so a saved copy finds its place in the list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Music)) return false;
        return id == ((Music) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
