package com.galmeto.kkcommon.struct;

import android.util.SparseIntArray;
import java.io.Serializable;
import java.util.ArrayList;

public class ContactGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<ContactEntry> items;
    public SparseIntArray indexMap;

    /**
     * Empties both lists in place, so any other holder of them sees them empty.
     */
    public void release() {
        if (items != null) {
            items.clear();
        }
        if (indexMap != null) {
            indexMap.clear();
        }
    }
}
