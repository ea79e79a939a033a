/*
 * Holds an item's id, name, tag, order, group and two poster paths. compareTo returns 0 for every
 * pair, so a stable sort such as List.sort leaves the order as it was. equals and hashCode use
 * only id, and clone makes a shallow copy of the fields.
 */
package com.galmeto.meshow.room.struct;

import androidx.annotation.NonNull;

public class SortableItem implements Comparable<SortableItem>, Cloneable{
    public long id;
    public String name;
    public String tag;
    public int order;
    public String group;
    public String posterPath;
    public String posterPath128;

    @Override
    public int compareTo(@NonNull SortableItem other) {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null)
            return false;
        if(SortableItem.class != obj.getClass())
            return false;
        return this.id == ((SortableItem)obj).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public SortableItem clone() throws CloneNotSupportedException {
        return (SortableItem) super.clone();
    }
}
