/*
 * Reports one actor's weekly gift change: the actor, the gift, a gift total and the actor's rank.
 * The fields are public and also exposed through accessors marked @Keep, which asks the Android
 * shrinker to keep each method under its name.
 */
package com.galmeto.meshow.struct;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class WeekGiftChangedInfo {

    public long actorId;
    public int giftId;
    public long giftTotal;
    public int rank;

    @Keep
    public long getActorId() {
        return actorId;
    }

    @Keep
    public int getGiftId() {
        return giftId;
    }

    @Keep
    public long getGiftTotal() {
        return giftTotal;
    }

    @Keep
    public int getRank() {
        return rank;
    }

    @Keep
    public void setActorId(long actorId) {
        this.actorId = actorId;
    }

    @Keep
    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    @Keep
    public void setGiftTotal(long giftTotal) {
        this.giftTotal = giftTotal;
    }

    @Keep
    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * For example, this prints actorId : 5 rank : 2 giftId : 9 giftTotal : 300.
     */
    @NonNull
    @Override
    public String toString() {
        return "actorId : " + actorId + " rank : " + rank + " giftId : " + giftId + " giftTotal : " + giftTotal;
    }

}
