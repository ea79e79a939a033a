/*
 * Holds a user's profile, account, room and live-stream data as public fields with accessors, and
 * can be serialized or shallow-cloned. Several accessor names map onto one field: province backs
 * the nickname accessors, occupation the avatar and portrait accessors, state the sex and gender
 * accessors, constellation the rich-level accessors, and sessionStart the id and user-id
 * accessors. Writing through any of these names changes what all the others read. destroy clears
 * the two medal lists, and clone copies fields without copying the objects they point to.
 */
package com.galmeto.meshow.struct;

import com.galmeto.kkcommon.struct.UserMedal;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Cloneable so that clone below can call super.clone without throwing.
 */
public class UserInfo implements Serializable, Cloneable {

    /**
     * Changing this value makes previously serialized UserInfo data fail to read back with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Shared with getRichLevel and setRichLevel, so setRichLevel(30) makes getConstellation()
     * return 30.
     */
    public int constellation;
    /**
     * Backs getId, getUserId and getSessionStart, and is written by setUserId and both
     * setSessionStart overloads. For example, setUserId(42L) makes getId() and getSessionStart()
     * both return 42.
     */
    public long sessionStart;
    public String title;
    public int roomFlag;
    /**
     * Backs getNickname, getNickName and getProvince alike, so setNickName("Ann") makes
     * getProvince() return "Ann".
     */
    public String province;
    public int liveMode;
    public String linkUrl;
    public String summary;
    public boolean verified;
    public String street;
    public String remark;
    public int liveType;
    public long createTime;
    public long lastLoginTime;
    /**
     * Read by getState, getSex, getGender and isMale, and written by setState, setSex and
     * setGender.
     */
    public int state;
    public String district;
    /**
     * Holds whatever was last passed to setOccupation, setAvatarUrl, setAvatar, setPortrait,
     * setPortraitUrl or setPortrait128. getOccupation, getAvatarUrl, getAvatar, getPortrait and
     * getPortraitUrl all return that one value.
     */
    public String occupation;
    public int seq;
    public long coins;
    public int diamonds;
    public long points;
    public int guardLevel;
    /** The guard phone of the account and its state (0: active). */
    public String guardPhone;
    public int guardStatus;
    public int fans;
    public int age;
    /**
     * Separate from medalList, and neither list is created here, so either may be null, and
     * destroy clears both.
     */
    public ArrayList<UserMedal> medals;
    public String phone;
    public int type;
    public int userType;
    public int level;
    /**
     * Separate from fans, since setFans and setFansCount write different fields, so the two values
     * can disagree.
     */
    public int fansCount;
    public String intro;
    /**
     * Another UserInfo, and clone copies this reference, so a clone and its source point at the
     * same linked user.
     */
    public UserInfo linkedUser;
    public String token;
    public int vipLevel;
    public String company;
    public String countryCode;
    public int actorTag;
    public int actorLevel;
    public int vipType;
    public int avatarBgType;
    public String avatarBg;
    public String rankFlagUrl;
    public int rankFlagType;
    /**
     * Independent of medals even though both hold UserMedal, and getMedalList and getMedals return
     * the lists themselves, not copies.
     */
    public ArrayList<UserMedal> medalList;
    public long roomId;
    public int roomSource;
    /**
     * Has a setter but no getter here, so read the public field directly.
     */
    public int screenType;
    public String statusText;
    public int roomMode;
    public int streamType;
    public String avatarFrame;
    public long money;

    public int getConstellation() {
        return constellation;
    }

    public long getId() {
        return sessionStart;
    }

    public String getTitle() {
        return title;
    }

    public int getRoomFlag() {
        return roomFlag;
    }

    public String getNickname() {
        return province;
    }

    public int getLiveMode() {
        return liveMode;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getSummary() {
        return summary;
    }

    public long getUserId() {
        return sessionStart;
    }

    public String getProvince() {
        return province;
    }

    public long getSessionStart() {
        return sessionStart;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getStreet() {
        return street;
    }

    public String getRemark() {
        return remark;
    }

    public int getLiveType() {
        return liveType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public int getState() {
        return state;
    }

    public String getDistrict() {
        return district;
    }

    public String getOccupation() {
        return occupation;
    }

    public int getSex() {
        return state;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public long getPoints() {
        return points;
    }

    public int getGuardLevel() {
        return guardLevel;
    }

    public String getGuardPhone() {
        return guardPhone;
    }

    public int getGuardStatus() {
        return guardStatus;
    }

    public int getFans() {
        return fans;
    }

    public int getAge() {
        return age;
    }

    public ArrayList<UserMedal> getMedals() {
        return medals;
    }

    public String getPhone() {
        return phone;
    }

    public int getType() {
        return type;
    }

    public int getUserType() {
        return userType;
    }

    public int getLevel() {
        return level;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getGender() {
        return state;
    }

    public String getIntro() {
        return intro;
    }

    public String getAvatarUrl() {
        return occupation;
    }

    public String getNickName() {
        return province;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getRichLevel() {
        return constellation;
    }

    public int getActorTag() {
        return actorTag;
    }

    public int getActorLevel() {
        return actorLevel;
    }

    public String getAvatar() {
        return occupation;
    }

    public String getPortrait() {
        return occupation;
    }

    public int getVipType() {
        return vipType;
    }

    public String getPortraitUrl() {
        return occupation;
    }

    public int getAvatarBgType() {
        return avatarBgType;
    }

    public String getAvatarBg() {
        return avatarBg;
    }

    public String getRankFlagUrl() {
        return rankFlagUrl;
    }

    public int getRankFlagType() {
        return rankFlagType;
    }

    public ArrayList<UserMedal> getMedalList() {
        return medalList;
    }

    public long getRoomId() {
        return roomId;
    }

    public int getRoomSource() {
        return roomSource;
    }

    public String getStatusText() {
        return statusText;
    }

    public int getRoomMode() {
        return roomMode;
    }

    public int getStreamType() {
        return streamType;
    }

    public String getAvatarFrame() {
        return avatarFrame;
    }

    public long getMoney() {
        return money;
    }

    public void setConstellation(int constellation) {
        this.constellation = constellation;
    }

    public void setNickname(String province) {
        this.province = province;
    }

    public void setUserId(long sessionStart) {
        this.sessionStart = sessionStart;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSessionStart(long sessionStart) {
        this.sessionStart = sessionStart;
    }

    /**
     * The int overload widens into the long field, so setSessionStart(7) and setSessionStart(7L)
     * store the same value, and an int argument selects this overload.
     */
    public void setSessionStart(int sessionStart) {
        this.sessionStart = sessionStart;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setSex(int state) {
        this.state = state;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
    }

    public void setGuardLevel(int guardLevel) {
        this.guardLevel = guardLevel;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setMedals(ArrayList<UserMedal> medals) {
        this.medals = medals;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public void setGender(int state) {
        this.state = state;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setAvatarUrl(String occupation) {
        this.occupation = occupation;
    }

    public void setNickName(String province) {
        this.province = province;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /** The 128-pixel portrait is the user's avatar. */
    public void setPortrait128(String portrait128) {
        this.occupation = portrait128;
    }

    public void setRichLevel(int constellation) {
        this.constellation = constellation;
    }

    public void setActorTag(int actorTag) {
        this.actorTag = actorTag;
    }

    public void setActorLevel(int actorLevel) {
        this.actorLevel = actorLevel;
    }

    public void setAvatar(String occupation) {
        this.occupation = occupation;
    }

    public void setPortrait(String occupation) {
        this.occupation = occupation;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public void setPortraitUrl(String occupation) {
        this.occupation = occupation;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    /**
     * Auto-unboxes into the int field, so a null argument throws NullPointerException, while a
     * plain int argument selects the int overload below instead.
     */
    public void setRoomSource(Integer roomSource) {
        this.roomSource = roomSource;
    }

    public void setRoomSource(int roomSource) {
        this.roomSource = roomSource;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setRoomMode(int roomMode) {
        this.roomMode = roomMode;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    /**
     * Private, unlike the other instance fields, so it is read and written only through its
     * accessors.
     */
    private int pageIndex;

    /**
     * The page of a paged list that this entry came from.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Drops the lists this entry holds; subclasses clear their own after calling this.
     */
    public void destroy() {
        // clear empties the list objects in place, so a clone or any caller holding the same list
        // sees it empty too, and a null list is skipped.
        if (medals != null)
            medals.clear();
        if (medalList != null)
            medalList.clear();
    }

    /**
     * Called when a url this entry shows is replaced; the base keeps nothing of it.
     */
    public void onUrlUpdated(String key) {
    }

    /**
     * True only when state is 1, so 0, 2 or any other value set through setSex, setGender or
     * setState gives false.
     */
    public boolean isMale() {
        return state == 1;
    }

    /**
     * Object.clone copies each field by value, so primitives and Strings stand alone in the copy,
     * but medals, medalList and linkedUser are shared with the source. Calling destroy on either
     * object empties the other's medal lists.
     */
    @Override
    public UserInfo clone() {
        try {
            return (UserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached while the class implements Cloneable, and the AssertionError wraps the
            // exception if it ever is.
            throw new AssertionError(e);
        }
    }

    public void setLegacyFlag(int legacyFlag) {}
}
