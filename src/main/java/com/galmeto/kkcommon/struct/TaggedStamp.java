/*
 * Pairs a tag with a timestamp, comparing and hashing by both; the tag may be null.
 */
package com.galmeto.kkcommon.struct;

public class TaggedStamp {
    public String tag;
    public long timestamp;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TaggedStamp that = (TaggedStamp) o;

        if (timestamp != that.timestamp) return false;
        return tag != null ? tag.equals(that.tag) : that.tag == null;
    }

    @Override
    public int hashCode() {
        // A null tag hashes as 0, so tag null with timestamp 7 gives 7.
        int result = tag != null ? tag.hashCode() : 0;
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }
}
