/*
 * Holds a user's signature, city, level, nickname and avatar url behind getters and setters.
 * Nothing is validated, so unset strings read as null and level reads as 0.
 */
package com.galmeto.kkcommon.struct;

public class SessionInfo {

    private String signature;
    private String city;
    private int level;
    private String nickname;
    private String avatarUrl;

    public String getSignature(){
        return signature;
    }
    public String getCity(){
        return city;
    }
    public int getLevel(){
        return level;
    }
    public String getNickname(){
        return nickname;
    }
    public String getAvatarUrl(){
        return avatarUrl;
    }
    public void setSignature(String signature){
        this.signature=signature;
    }
    public void setCity(String city){
        this.city=city;
    }
    public void setLevel(int level){
        this.level=level;
    }
    public void setNickname(String nickname){
        this.nickname=nickname;
    }
    public void setAvatarUrl(String avatarUrl){
        this.avatarUrl=avatarUrl;
    }
    public void reserve(String reserve){}


}
