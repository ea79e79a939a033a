package com.galmeto.kkcommon.struct;

import java.util.ArrayList;

public class RoomMember extends UserInfo {

    public int identity;
    public int state2 = -1;
    public int sortIndex;

    public int luckType;
    public boolean isLucky = false;
    public int gender2 = 1;
    public long sessionTime;
    public ArrayList<Integer> badgeIds;

    public long artistId;
    public int luckIndex;

    public boolean muted;

    public void setLuckIndex(int luckIndex) {
        this.luckIndex = luckIndex;
    }

    private static final long serialVersionUID = 1L;

    public RoomMember() {
    }

    /**
     * The userId argument goes into sessionStart, the only field equals and hashCode use.
     */
    public RoomMember(long userId) {
        this.sessionStart = userId;
    }

    /**
     * Here sortnum goes into street. The int overload below stores it in luckIndex instead.
     */
    public RoomMember(long userId, String nickName, String sortnum) {
        this.sessionStart = userId;
        this.province = nickName;
        this.street = sortnum;
    }

    public RoomMember(long userId, String nickName) {
        this.sessionStart = userId;
        this.province = nickName;
    }

    public RoomMember(long userId, String nickName, int sortnum) {
        this.sessionStart = userId;
        this.province = nickName;
        this.luckIndex = sortnum;
    }

    @Override
    public RoomMember clone() {
        return (RoomMember) super.clone();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(64);
        sb.append("RoomMember:[");
        sb.append("userid=").append(sessionStart);
        sb.append(",luckId = ").append(getLuckId());
        sb.append(",userName=").append(province);
        sb.append(",identity=").append(identity);
        sb.append(",avatarUrl=").append(occupation);
        sb.append(",gender=").append(state);
        sb.append(",actorLevel=").append(seq);
        sb.append(",richLevel=").append(constellation);
        sb.append(",vipId=").append(age);
        sb.append(",portrait=").append(occupation);
        sb.append(",state=").append(state2);
        sb.append(",sortIndex=").append(sortIndex);
        sb.append("] ");
        // A null levelInfo appends nothing.
        sb.append(levelInfo == null ? "" : levelInfo.toString());
        sb.append(",luckId=").append(guardLevel);
        sb.append(",luckidIslight=").append(points);
        sb.append(",artistId=").append(artistId);
        sb.append(",luckNewIdType=").append(diamonds);
        return sb.toString();
    }

    /**
     * Equal only for the exact same class and the same sessionStart. Every other field is ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        RoomMember other = (RoomMember) obj;
        return (sessionStart == other.sessionStart);
    }

    /**
     * 31 plus the folded sessionStart, so sessionStart 5 gives 36.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        return prime + (int) (sessionStart ^ (sessionStart >>> 32));
    }

}
