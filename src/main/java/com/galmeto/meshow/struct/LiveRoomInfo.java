/*
 * Carries a live room and its host's profile, and in the same object a news item with its media
 * and reward list. Serialization is Externalizable: writeExternal emits the room and profile
 * values in a fixed order, and readExternal reads them back in exactly that order. city, extra and
 * vip have no setter here, so readExternal is where this code assigns them. Setters store what
 * they are given, and the room and profile part has no getters.
 */
package com.galmeto.meshow.struct;

import com.galmeto.meshow.room.struct.EventListener;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public class LiveRoomInfo implements Externalizable {
    private String avatar;
    private String nickname;
    private String sign;
    private String city;
    private String cover;
    private String bgUrl;
    private String remark;
    private String shareUrl;
    private String tag;
    private String hobby;
    private String extra;
    private long lastTime;

    private long roomId;
    private long userId;

    /**
     * Written as a boolean between level and avatar, and the only assignment shown is in
     * readExternal.
     */
    private boolean vip;
    private int level;
    private int gender;
    /**
     * Public, unlike its neighbours, and with no setter here, yet it still takes its place in the
     * serialized stream between gender and rank.
     */
    public int score;
    private int rank;
    private int fans;
    private int follows;
    private int age;
    private int vipLevel;

    /**
     * Externalizable deserialization builds the object through this public no-argument constructor
     * and then calls readExternal, so the constructor has to stay public and take no arguments.
     */
    public LiveRoomInfo() {
        new ArrayList<>();
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLegacyCount(int count) {

    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setLegacyItems(List<EventListener> items) {

    }

    /**
     * Writes 23 values in a fixed order, with longs, ints and the boolean as primitives and
     * Strings through writeObject so that a null String comes back as null. Adding, removing or
     * reordering a value here without the same change in readExternal shifts every later read.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeLong(roomId);
        out.writeObject(nickname);
        out.writeLong(userId);
        out.writeInt(level);
        out.writeBoolean(vip);
        out.writeObject(avatar);
        out.writeInt(gender);
        out.writeInt(score);
        out.writeInt(rank);
        out.writeInt(fans);
        out.writeInt(follows);
        out.writeInt(age);
        out.writeObject(city);
        out.writeObject(sign);
        out.writeInt(vipLevel);
        out.writeObject(bgUrl);
        out.writeObject(cover);
        out.writeObject(tag);
        out.writeObject(hobby);
        out.writeObject(remark);
        out.writeObject(shareUrl);
        out.writeLong(lastTime);
        out.writeObject(extra);
    }

    /**
     * Mirrors writeExternal step for step, and each read must match the type written at that
     * position. For example, the stream starts with roomId as an 8-byte long and then nickname as
     * an object, so reading an int first would take half of roomId and misalign everything after
     * it. The String casts throw ClassCastException if another object sits at that position, and a
     * stream that ends early makes the read calls throw an IOException. Fields outside this list
     * keep the values the constructor gave them.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        roomId = in.readLong();
        nickname = (String) in.readObject();
        userId = in.readLong();
        level = in.readInt();
        vip = in.readBoolean();
        avatar = (String) in.readObject();
        gender = in.readInt();
        score = in.readInt();
        rank = in.readInt();
        fans = in.readInt();
        follows = in.readInt();
        age = in.readInt();
        city = (String) in.readObject();
        sign = (String) in.readObject();
        vipLevel = in.readInt();
        bgUrl = (String) in.readObject();
        cover = (String) in.readObject();
        tag = (String) in.readObject();
        hobby = (String) in.readObject();
        remark = (String) in.readObject();
        shareUrl = (String) in.readObject();
        lastTime = in.readLong();
        extra = (String) in.readObject();
    }

    // A news item (moment) as the news detail (NewsDetailParser) gives it. Not written by
    // writeExternal.
    public int actorLevel;
    private int richLevel;
    private int newsId;
    private String content;
    private long publishedTime;
    private int newsType;
    private int commentCount;
    private int rewardCount;
    private int totalRewarders;
    private int mediaType;
    /**
     * Five independent image URL fields, none derived from another, so a parser must set each one
     * it has.
     */
    private String imageUrl128;
    private String imageUrl272;
    private String imageUrl400;
    private String imageUrl720;
    private String imageUrl1280;
    private String mediaUrl;
    private long mediaDuration;
    /**
     * setRewardList keeps the caller's list itself rather than a copy, so later changes to that
     * list show here. The field is null until the setter runs.
     */
    private List<EventListener> rewardList;

    public int getRichLevel() {
        return richLevel;
    }

    public void setRichLevel(int richLevel) {
        this.richLevel = richLevel;
    }

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getPublishedTime() {
        return publishedTime;
    }

    public void setPublishedTime(long publishedTime) {
        this.publishedTime = publishedTime;
    }

    public int getNewsType() {
        return newsType;
    }

    public void setNewsType(int newsType) {
        this.newsType = newsType;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public int getTotalRewarders() {
        return totalRewarders;
    }

    public void setTotalRewarders(int totalRewarders) {
        this.totalRewarders = totalRewarders;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getImageUrl128() {
        return imageUrl128;
    }

    public void setImageUrl128(String imageUrl128) {
        this.imageUrl128 = imageUrl128;
    }

    public String getImageUrl272() {
        return imageUrl272;
    }

    public void setImageUrl272(String imageUrl272) {
        this.imageUrl272 = imageUrl272;
    }

    public String getImageUrl400() {
        return imageUrl400;
    }

    public void setImageUrl400(String imageUrl400) {
        this.imageUrl400 = imageUrl400;
    }

    public String getImageUrl720() {
        return imageUrl720;
    }

    public void setImageUrl720(String imageUrl720) {
        this.imageUrl720 = imageUrl720;
    }

    public String getImageUrl1280() {
        return imageUrl1280;
    }

    public void setImageUrl1280(String imageUrl1280) {
        this.imageUrl1280 = imageUrl1280;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public long getMediaDuration() {
        return mediaDuration;
    }

    public void setMediaDuration(long mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object's reward list.
     */
    public List<EventListener> getRewardList() {
        return rewardList;
    }

    public void setRewardList(List<EventListener> rewardList) {
        this.rewardList = rewardList;
    }
}
