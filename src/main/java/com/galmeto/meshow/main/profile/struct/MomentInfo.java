/*
 * Carries one moment's author, id, media type, score, status and text. Identity rests on momentId
 * alone, so the one-argument constructor builds a key that equals any full record with the same
 * id, which suits lookups in lists or sets.
 */
package com.galmeto.meshow.main.profile.struct;

import com.galmeto.kkcommon.struct.RoomInfo;

public class MomentInfo {

    public RoomInfo user;
    public long momentId;
    public int mediaType;
    public float score;
    public int status;
    public String content;

    public MomentInfo(RoomInfo user, long momentId, int mediaType, float score, int status, String content) {
        this.user = user;
        this.momentId = momentId;
        this.mediaType = mediaType;
        this.score = score;
        this.status = status;
        this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MomentInfo.class != o.getClass()) return false;

        MomentInfo that = (MomentInfo) o;

        return momentId == that.momentId;
    }

    /**
     * XORs the high and low 32 bits of the id, matching equals.
     */
    @Override
    public int hashCode() {
        return (int) (momentId ^ (momentId >>> 32));
    }

    public MomentInfo(long momentId) {
        this.momentId = momentId;
    }
}
