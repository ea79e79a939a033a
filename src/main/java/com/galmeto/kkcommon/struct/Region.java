/*
 * Holds a positioned rectangle identified by uid. Equality and hash use only uid.
 */
package com.galmeto.kkcommon.struct;

public class Region {
    public int uid;
    public float posX, posY, width, height;
    public int zOrder = -1;

    public Region() {
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Region) {
            return ((Region) o).uid == uid;
        }
        // Any non-Region argument, null included, ends here and gets false, since Object.equals
        // compares identity.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return uid;
    }

    @Override
    public String toString() {
        return "Region: { uid : " + uid + ", x : " + posX + ", y : " + posY + ", w : " + width + ", h : " + height + " }";
    }
}
