package com.galmeto.bangim.core.user;

import android.text.TextUtils;

/**
 * What the chat screens show of a peer: id, name, avatar, and the tag that says how the peer
 * stands to the logged-in user.
 */
public class CachedUserInfo {

    /** The peer follows the logged-in user. */
    public static final int TAG_FAN = 1;

    private final String identifier;
    private long userId;
    private String nickName;
    private String avatar;
    private int tag;
    private int sex;
    private boolean live;

    public CachedUserInfo(String identifier, long userId) {
        this.identifier = identifier;
        this.userId = userId;
    }


    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /** Whether the peer was live when the profile was loaded. */
    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    /** The nickname, or the identifier while no nickname is known. */
    public String getDisplayName() {
        return TextUtils.isEmpty(nickName) ? identifier : nickName;
    }
}
