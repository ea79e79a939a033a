/*
 * Describes a member of a room on top of UserInfo: identity, state, sort and luck indexes, badges,
 * mic, noble, fans and status details, plus display flags. The constructors store the user id in
 * the inherited sessionStart field and the nickname in province. equals and hashCode both read
 * only sessionStart, so two members with the same id match whatever their other fields hold.
 * toString reports inherited fields under its own labels and appends the level info when present.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.meshow.struct.UserInfo;
import java.util.List;
import java.util.ArrayList;

public class RoomMember extends UserInfo {

    public int identity;
    /**
     * Defaults to -1 and is printed as state in toString.
     */
    public int state2 = -1;
    public int sortIndex;

    public int luckType;
    public boolean isLucky = false;
    /**
     * Defaults to 1 rather than 0.
     */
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

    public RoomMember(long userId) {
        // Sets only sessionStart, which is all that equals and hashCode need.
        this.sessionStart = userId;
    }

    /**
     * The String sortnum goes into street, while the int overload stores its sortnum in luckIndex
     * instead.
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
        // Casts the UserInfo clone, so that clone must produce a RoomMember at runtime.
        return (RoomMember) super.clone();
    }

    @Override
    public String toString() {
        // Starts with room for 64 characters; the builder grows past that as needed.
        StringBuilder sb = new StringBuilder(64);
        sb.append("RoomMember:[");
        // Labels map to inherited fields: userid reads sessionStart, userName reads province,
        // gender reads state, and both avatarUrl and portrait print occupation.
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
        // A null levelInfo adds nothing. After it, the second luckId label reads guardLevel, and
        // luckNewIdType reads diamonds.
        sb.append(levelInfo == null ? "" : levelInfo.toString());
        sb.append(",luckId=").append(guardLevel);
        sb.append(",luckidIslight=").append(points);
        sb.append(",artistId=").append(artistId);
        sb.append(",luckNewIdType=").append(diamonds);
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class check, so a subclass with the same sessionStart is not equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        RoomMember other = (RoomMember) obj;
        return (sessionStart == other.sessionStart);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Folds the 64-bit id into an int and adds 31. sessionStart 10 gives 41, and 4294967296
        // folds to 1, giving 32.
        return prime + (int) (sessionStart ^ (sessionStart >>> 32));
    }

    /**
     * getLuckId returns this, and toString prints it as luckId.
     */
    public long luckId;
    /**
     * Optional; toString skips it when null.
     */
    public LevelNode levelInfo;
    public boolean stealth;
    public String micName;
    public int micState;
    public int nobleLevel;
    public String guardIcon;
    public int fansLevel;
    public String fansName;
    public int stealthState;
    public int luckIdType;
    public int luckIdDisplay;
    public int luckIdColor;
    public int platform;
    public int rank;
    public String topAvatarBg;
    public boolean mystery;
    public int roleType;
    public int identityType;
    public boolean hidden;
    public long statusTimestamp;
    public int statusType;
    public int statusLevel;
    public int titleIconRes;
    public int liveIconRes;
    public String iconUrl;
    public boolean isLocked;
    public long videoState;
    public String portraitPath;
    /**
     * Stored as passed to setPropList, without copying.
     */
    public List<Integer> propList;
    public boolean mysType;

    public long getLuckId() {
        return luckId;
    }

    public boolean isStealth() {
        return stealth;
    }

    public long getSessionTime() {
        return sessionTime;
    }

    public String getMicName() {
        return micName;
    }

    public int getMicState() {
        return micState;
    }

    public int getNobleLevel() {
        return nobleLevel;
    }

    public int getStealthState() {
        return stealthState;
    }

    public int getRank() {
        return rank;
    }

    public String getTopAvatarBg() {
        return topAvatarBg;
    }

    public boolean isHidden() {
        return hidden;
    }

    public long getStatusTimestamp() {
        return statusTimestamp;
    }

    public int getStatusType() {
        return statusType;
    }

    public int getStatusLevel() {
        return statusLevel;
    }

    public int getTitleIconRes() {
        return titleIconRes;
    }

    public int getLiveIconRes() {
        return liveIconRes;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setNobleLevel(int nobleLevel) {
        this.nobleLevel = nobleLevel;
    }

    public void setStealthState(int stealthState) {
        this.stealthState = stealthState;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setMystery(boolean mystery) {
        this.mystery = mystery;
    }

    public void setVideoState(long videoState) {
        this.videoState = videoState;
    }

    public void setPortraitPath(String portraitPath) {
        this.portraitPath = portraitPath;
    }

    public void setPropList(List<Integer> propList) {
        this.propList = propList;
    }

    public void setMysType(boolean mysType) {
        this.mysType = mysType;
    }
}
