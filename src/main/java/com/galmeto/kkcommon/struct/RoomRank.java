/*
 * Extends UserInfo with ranking data and many profile fields, which are filled by setters or
 * direct field writes and read back through getters. Several accessors share one field: title
 * serves getTitle, getGuardPhone and getAreaId; score2 serves getScore2, getGemCount and getKbi;
 * followCount serves getFollowCount and getFollowingCount. Some setters pass their value to the
 * inherited setLastLoginTime, setCreateTime and setVipType instead of a field here. The users list
 * belongs to the instance: setUsers refills it in place, clone gives the copy a list of its own
 * and destroy empties it.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.meshow.struct.UserInfo;
import java.util.ArrayList;

public class RoomRank extends UserInfo implements Cloneable {

	private String title;
	private int count;
	private long score2;
	private long coins2;
	private long total;
	private int rank3;
	private int state3;
	private int flag;

	private long startTime;
	private long endTime;

	private int level2;
	/**
	 * No method here sets it to null. setUsers and destroy change its contents, and only clone
	 * assigns a new list, to the copy.
	 */
	private ArrayList<PhotoInfo> users = new ArrayList<PhotoInfo>();
	private long beans;
	private long points2;
	
	/**
	 * The inherited page index is kept in level2 here, so setPageIndex and getPageIndex write and
	 * read that field.
	 */
	@Override
	public void setPageIndex(int pageIndex) {
		this.level2 = pageIndex;
	}

	public void setReservedY(long reservedY) {
	}

    public void setReservedS(long reservedS) {
    }

    @Override
	public int getPageIndex() {
		return level2;
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	/**
	 * The copy gets its own users list holding the same PhotoInfo objects, so setUsers or destroy
	 * on one leaves the other's list alone. All other fields are copied as super.clone copies
	 * them.
	 */
	@Override
	public RoomRank clone() {
		RoomRank rank = (RoomRank) super.clone();
		if (users != null)
			rank.users = new ArrayList<PhotoInfo>(users);
		return rank;
	}
	/**
	 * title also backs getGuardPhone and getAreaId, so setTitle changes all three.
	 */
	public String getTitle() {
		return title;
	}

	/** The phone that guards the account: UserProfileParser keeps the identified phone in title. */
	@Override
	public String getGuardPhone() {
		return title;
	}

	public int getCount() {
		return count;
	}

	/**
	 * setScore and setKbi both write score2, and getScore2, getGemCount and getKbi all read it, so
	 * the last write wins for all three.
	 */
	public long getScore2(){
		return score2;
	}

	/**
	 * Reads coins2, the value setCoins writes.
	 */
	public long getCoins2(){
		return coins2;
	}

	public long getTotal() {
		return total;
	}

	/**
	 * Returns the rank3 field, which setMysType writes.
	 */
	public int getMysType() {
		return rank3;
	}

	/**
	 * Runs the inherited teardown first, then empties the list in place, so anyone holding the
	 * list from getUsers sees it empty too.
	 */
	@Override
	public void destroy() {
		super.destroy();
		if (users != null)
			users.clear();
	}

	/**
	 * Returns the owned list itself, not a copy, so a caller's changes show up in this object.
	 */
	public ArrayList<PhotoInfo> getUsers() {
		return users;
	}

	/**
	 * getBeans reads the beans field from setBeans, while getBeanCount reads the inherited money,
	 * so the two are separate values.
	 */
	public long getBeans() {
		return beans;
	}

	/**
	 * Reads points2, the value setPoints writes.
	 */
	public long getRichMin(){
		return points2;
	}

	public int getFlag() {
		return flag;
	}

	/**
	 * True for any state3 other than 0 set through setState2, negative values included.
	 */
	public boolean isOpen() {
		return state3 != 0;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setScore(long score2) {
		this.score2 = score2;
	}

	public void setCoins(long coins2) {
		this.coins2 = coins2;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public void setMysType(int rank3) {
		this.rank3 = rank3;
	}

	/**
	 * A null argument is ignored and the old entries stay. Otherwise the same list object is
	 * refilled, so references taken from getUsers see the new entries.
	 */
	public void setUsers(ArrayList<PhotoInfo> lists) {
		if (lists == null)
			return;
		if (users == null)
			return;
		// Clearing comes first, so passing back the very list that getUsers returned leaves it
		// empty.
		users.clear();
		users.addAll(lists);
	}

	public void setState2(int state3) {
		this.state3 = state3;
	}

	public void setBeans(long beans) {
		this.beans = beans;
	}

	public void setPoints(long points2){
		this.points2 = points2;
	}

	@Override
	public void onUrlUpdated(String key) {

	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

    /**
     * The public fields from here on are mostly filled by the same-named setters below. A few,
     * such as cookie and unreadCount, have getters but no setter here.
     */
    public int unreadCount;
    public String cookie;
    public ArrayList<UserMedal> extraMedals;
    public long currentTime;
    public String introduce;
    public String portrait1280;
    public String signature;
    public String roomTheme;
    public int siteAdmin;
    public int validId;
    public int idType;
    public int newIdType;
    public int light;
    public String backIcon;
    public int iconType;
    public int newsId;
    public String content;
    public int rewardCount;
    public long publishedTime;
    public int commentCount;
    public String topic;
    public long topicId;
    public int mediaType;
    public String imageUrl128;
    public String imageUrl272;
    public String mediaUrl;
    public int picCount;
    public String resourceUrl;
    public int city;
    public int cityCode;
    public int followCount;
    public int liveVideoQuality;
    public String followIds;
    public ArrayList<UserMedal> honorMedals;
    public int signTalentState;
    /** The own data's level-check (1: on, for a talent) and guide mode flags, which CommonSetting keeps. */
    public int anchorRatioOpen;
    public int guideMode;
    public long friendsCount;
    public int videoShowState;
    public String phoneCode;
    public int avatarBorderType;
    public String largeAvatarBorder;
    public String smallAvatarBorder;
    public String rankImg;
    public int rankImgType;
    public String portraitFrame;
    public String avatarBgColor;
    public int siteAdminType;
    public long totalSendBean;
    public long totalReceiveBean;
    public int officialId;
    public int accountProtectState;
    public String avatarPendant;
    public String officialAccount;
    public int officialType;
    public boolean live;
    public long lastLiveTime;
    public int sourceType;
    public int signState;

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getCookie() {
        return cookie;
    }

    /**
     * Reads introduce, the field setIntroduce writes.
     */
    public String getBio() {
        return introduce;
    }

    public ArrayList<UserMedal> getExtraMedals() {
        return extraMedals;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public String getSignature() {
        return signature;
    }

    public int getFollowCount() {
        return followCount;
    }

    public long getFriendsCount() {
        return friendsCount;
    }

    public String getPortraitFrame() {
        return portraitFrame;
    }

    public String getAvatarBgColor() {
        return avatarBgColor;
    }

    /**
     * Reads siteAdminType, which no setter here writes. setSiteAdmin fills the separate siteAdmin
     * field.
     */
    public int getSiteAdminType() {
        return siteAdminType;
    }

    /**
     * Returns city, written by setCity. cityCode, from setCityCode, is a separate value.
     */
    public int getCityId() {
        return city;
    }

    /**
     * money is not declared in this class and comes from the superclass chain.
     */
    public long getBeanCount() {
        return money;
    }

    public long getTotalSendBean() {
        return totalSendBean;
    }

    public long getTotalReceiveBean() {
        return totalReceiveBean;
    }

    /**
     * Returns the same followCount as getFollowCount.
     */
    public int getFollowingCount() {
        return followCount;
    }

    public int getOfficialId() {
        return officialId;
    }

    public int getAccountProtectState() {
        return accountProtectState;
    }

    /** The identified phone, as PhoneNumActivity reads it: the same number as getGuardPhone. */
    public String getAreaId() {
        return title;
    }

    public String getAvatarPendant() {
        return avatarPendant;
    }

    public String getOfficialAccount() {
        return officialAccount;
    }

    public int getOfficialType() {
        return officialType;
    }

    public boolean isLive() {
        return live;
    }

    public long getLastLiveTime() {
        return lastLiveTime;
    }

    public long getGemCount() {
        return score2;
    }

    public int getSourceType() {
        return sourceType;
    }

    /** The user's diamonds: the server's "kbi", which the profile parser stores with setScore. */
    public long getKbi() {
        return score2;
    }

    public int getSignState() {
        return signState;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setPortrait1280(String portrait1280) {
        this.portrait1280 = portrait1280;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setRoomTheme(String roomTheme) {
        this.roomTheme = roomTheme;
    }

    public void setSiteAdmin(int siteAdmin) {
        this.siteAdmin = siteAdmin;
    }

    public void setValidId(int validId) {
        this.validId = validId;
    }

    public void setIdType(int idType) {
        this.idType = idType;
    }

    public void setNewIdType(int newIdType) {
        this.newIdType = newIdType;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public void setBackIcon(String backIcon) {
        this.backIcon = backIcon;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public void setPublishedTime(long publishedTime) {
        this.publishedTime = publishedTime;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setImageUrl128(String imageUrl128) {
        this.imageUrl128 = imageUrl128;
    }

    public void setImageUrl272(String imageUrl272) {
        this.imageUrl272 = imageUrl272;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    /** The actor's earnings, read as getLastLoginTime (the actor level's progress, the member card's gems). */
    public void setEarnTotal(long earnTotal) {
        setLastLoginTime(earnTotal);
    }

    /** The user's spending, read as getCreateTime (the rich level's progress, the member card's beans). */
    public void setConsumeTotal(long consumeTotal) {
        setCreateTime(consumeTotal);
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public void setLiveVideoQuality(int liveVideoQuality) {
        this.liveVideoQuality = liveVideoQuality;
    }

    public void setFollowIds(String followIds) {
        this.followIds = followIds;
    }

    /** The profile's VIP prop (100001 VIP, 100004 SVIP), read as getVipType. */
    public void setPropId(int propId) {
        setVipType(propId);
    }

    public void setHonorMedals(ArrayList<UserMedal> honorMedals) {
        this.honorMedals = honorMedals;
    }

    public void setSignTalentState(int signTalentState) {
        this.signTalentState = signTalentState;
    }

    public void setFriendsCount(long friendsCount) {
        this.friendsCount = friendsCount;
    }

    public void setVideoShowState(int videoShowState) {
        this.videoShowState = videoShowState;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public void setAvatarBorderType(int avatarBorderType) {
        this.avatarBorderType = avatarBorderType;
    }

    public void setLargeAvatarBorder(String largeAvatarBorder) {
        this.largeAvatarBorder = largeAvatarBorder;
    }

    public void setSmallAvatarBorder(String smallAvatarBorder) {
        this.smallAvatarBorder = smallAvatarBorder;
    }

    public void setRankImg(String rankImg) {
        this.rankImg = rankImg;
    }

    public void setRankImgType(int rankImgType) {
        this.rankImgType = rankImgType;
    }

    public void setAccountProtectState(int accountProtectState) {
        this.accountProtectState = accountProtectState;
    }

    /**
     * Writes score2, the same field setScore writes.
     */
    public void setKbi(long kbi) {
        this.score2 = kbi;
    }

    /**
     * followIds holds the raw comma-separated id list the profile parser stores.
     */
    public boolean isFollowing(long userId) {
        // Having no ids, whether the string is null or empty, means the user follows no one.
        if (followIds == null || followIds.isEmpty()) {
            return false;
        }
        // Matching is by text. userId 34 against "12, 34" splits into "12" and " 34", the trimmed
        // "34" equals "34", and the result is true. An entry written as "034" would not match.
        String id = String.valueOf(userId);
        for (String s : followIds.split(",")) {
            if (id.equals(s.trim())) {
                return true;
            }
        }
        return false;
    }
}
