package com.galmeto.meshow.struct;

public class UserInfo {

    private String avatarUrl;
    private String nickname;
    /**
     * userId is an int here, while LiveRoomInfo keeps user ids as long. Ids above
     * Integer.MAX_VALUE don't fit.
     */
    private int userId;
    private int age;

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getAge() {
        return age;
    }


    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setLegacyFlag(int legacyFlag) {}
}
