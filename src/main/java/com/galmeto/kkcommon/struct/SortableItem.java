/*
 * Orders items by priority, with 1 always first and the rest ascending. Equality and hashing use
 * only sequenceId.
 */
package com.galmeto.kkcommon.struct;

import androidx.annotation.NonNull;

public class SortableItem implements Comparable<SortableItem> {
    public long sequenceId;
    public String label;
    public int rank;
    public int count;
    public int priority;

    @Override
    public int compareTo(@NonNull SortableItem o) {
        // Priorities 3, 1, 0 and 2 sort as 1, 0, 2, 3. Equal priorities compare as 0 whatever
        // their sequenceIds.
        if (priority == o.priority) {
            return 0;
        }
        if (priority == 1) {
            return -1;
        }
        if (o.priority == 1) {
            return 1;
        }
        return priority < o.priority ? -1 : 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses the exact class, so a subclass instance never equals a SortableItem.
        if (o == null || SortableItem.class != o.getClass()) return false;

        SortableItem that = (SortableItem) o;

        return sequenceId == that.sequenceId;
    }

    @Override
    public int hashCode() {
        return (int) (sequenceId ^ (sequenceId >>> 32));
    }
}
