package com.galmeto.kkcommon.room.gift;

/**
 * A gift that the user holds in stock: how many, and the limits of an activity gift (the interval
 * between two, how many a day, how many kept).
 */
public class StockGift extends Gift {
    private long giftCount;
    private boolean activityGift;
    private int interval;
    private int maxPerDay;
    private int maxKeep;
    private int getToday;
    private long lastTime;
    private int progress;

    @Override
    public long getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(long giftCount) {
        this.giftCount = giftCount;
    }

    @Override
    public boolean isActivityGift() {
        return activityGift;
    }

    public void setActivityGift(boolean activityGift) {
        this.activityGift = activityGift;
    }

    @Override
    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public int getMaxPerDay() {
        return maxPerDay;
    }

    public void setMaxPerDay(int maxPerDay) {
        this.maxPerDay = maxPerDay;
    }

    public int getMaxKeep() {
        return maxKeep;
    }

    public void setMaxKeep(int maxKeep) {
        this.maxKeep = maxKeep;
    }

    /** How many the user got today. */
    public int getGetToday() {
        return getToday;
    }

    public void setGetToday(int getToday) {
        this.getToday = getToday;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
