/*
 * Serializable medal record with an id, a label name, a type, a reward count, an obtain time, a
 * status and two image URLs, all held in private fields behind getters and setters. The static
 * findByType helper picks a medal out of a list by its type.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.List;

/**
 * 个人勋章
 */
public class UserMedal implements Serializable {
    /**
     * Changing this value breaks deserialization of medals already serialized with the old one.
     */
    private static final long serialVersionUID = -5759456813541827707L;
    private long medalId;           //勋章id
    private String name;            //勋章标签名
    private int type;               //勋章类型
    private int count;              //打赏数
    private long obtainTime;        //获得时间
    private int status;             //勋章状态 0正常 1过期
    private String imageUrl;        //勋章小图标Url
    private String largeImageUrl;   //勋章大图标Url

    /**
     * Scans the list in order and returns the first medal whose type matches. With types [2, 5, 5]
     * and type 5 it returns the element at index 1. A null list or no match returns null. A null
     * element reached during the scan throws NullPointerException when getType is called on it.
     */
    public static UserMedal findByType(List<UserMedal> medals, int type) {
        if (medals == null) {
            return null;
        }
        for (int i = 0; i < medals.size(); i++) {
            if (medals.get(i).getType() == type) {
                return medals.get(i);
            }
        }
        return null;
    }

    public void setExtraLevel(int level) {

    }

    public void setExtraCount(int count) {

    }

    public void setExtraTip(String tip) {

    }

    public void setExtraFlag(int extraFlag) {

    }

    public void setExtraCode(int extraCode) {

    }

    public int getCount() {
        return count;
    }

    public long getObtainTime() {
        return obtainTime;
    }

    public int getStatus() {
        return status;
    }

    public long getMedalId() {
        return medalId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setObtainTime(long obtainTime) {
        this.obtainTime = obtainTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMedalId(long medalId) {
        this.medalId = medalId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLargeImageUrl(String largeImageUrl) {
        this.largeImageUrl = largeImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
