/*
 * Holds four counters for greetings (a message tag, a user count, a guest count and a say-hi
 * count), each set and read on its own with no value derived from another.
 */
package com.galmeto.meshow.struct;

import androidx.annotation.Keep;

@Keep
public class SayHiInfo {

    private int MsgTag;
    private int guestCount;
    private int sayHiCount;
    private int userCount;

    public int getGuestCount() {
        return guestCount;
    }

    public int getMsgTag() {
        return MsgTag;
    }

    public int getSayHiCount() {
        return sayHiCount;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setGuestCount(int guestCount) {
        this.guestCount = guestCount;
    }

    public void setMsgTag(int msgTag) {
        MsgTag = msgTag;
    }

    public void setSayHiCount(int sayHiCount) {
        this.sayHiCount = sayHiCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    /**
     * Prints the fields in MsgTag, userCount, guestCount, sayHiCount order, for example
     * SayHiInfo{MsgTag=2, userCount=5, guestCount=3, sayHiCount=1}.
     */
    @Override
    public String toString() {
        return "SayHiInfo{" +
                "MsgTag=" + MsgTag +
                ", userCount=" + userCount +
                ", guestCount=" + guestCount +
                ", sayHiCount=" + sayHiCount +
                '}';
    }
}
