package com.galmeto.kkcommon.room.gift.effect;

import java.util.Objects;

/**
 * One gift effect to play: the gift, its resource version, how many times it plays, and where
 * its animation and music come from and are cached. Holders of the same gift, version and type
 * are equal, so a repeat send can add its count to one that waits.
 *
 * Subclasses name their type by overriding {@link #getEffectType()} or {@link #getType()}, and
 * their cached file by overriding {@link #getResPath()} or {@link #getPath()}: each pair is one
 * value under two names, each name handing on to the other.
 */
public abstract class GiftPlayHolder {
    public int giftId;
    public long giftVersion;
    /** The same as giftVersion. */
    public long version;
    /** How many gifts were sent: how many times the effect plays. */
    public int giftCount;
    /** The plays left; a player spends one each play. */
    public int loops;
    public String resUrl;
    /** The same as resUrl. */
    public String url;
    public String musicUrl;

    public GiftPlayHolder(int giftId, long giftVersion, int giftCount, String resUrl, String musicUrl) {
        this.giftId = giftId;
        this.giftVersion = giftVersion;
        this.version = giftVersion;
        this.giftCount = giftCount;
        this.loops = giftCount;
        this.resUrl = resUrl;
        this.url = resUrl;
        this.musicUrl = musicUrl;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getLoops() {
        return loops;
    }

    /** The URL that the effect downloads from. */
    public String getSource() {
        return resUrl;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public GiftEffectType getEffectType() {
        return getType();
    }

    public GiftEffectType getType() {
        return getEffectType();
    }

    /** The local file of the effect. */
    public String getResPath() {
        return getPath();
    }

    public String getPath() {
        return getResPath();
    }

    /** The local file of the music, or empty/null where there is none. */
    public abstract String getMusicPath();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GiftPlayHolder)) {
            return false;
        }
        GiftPlayHolder other = (GiftPlayHolder) o;
        return giftId == other.giftId && giftVersion == other.giftVersion
                && getEffectType() == other.getEffectType() && Objects.equals(getResPath(), other.getResPath());
    }

    @Override
    public int hashCode() {
        return Objects.hash(giftId, giftVersion, getEffectType());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[giftId=" + giftId + ",version=" + giftVersion + ",count=" + giftCount
                + ",loops=" + loops + "]";
    }
}
