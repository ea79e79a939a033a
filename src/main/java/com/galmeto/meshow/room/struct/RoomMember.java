/*
 * Holds a room member's profile, presence, rank and wealth fields, and also the many fields of one
 * user prop as the props lists use it, all as public mutable fields. Order comes from sortOrder
 * alone, ascending. equals and hashCode cover the same 31 member fields. They include none of the
 * prop fields, nor richLevel, tag, title or muted, so two props built with the same type and
 * default member fields are equal.
 */
package com.galmeto.meshow.room.struct;

public class RoomMember implements Comparable<RoomMember> {
    public String nickname;
    public String avatar;
    public String signature;

    public long userId;
    public long roomId;

    public int gender;
    public int level;
    public int weight;
    public int flags;

    public long joinTime;
    public long onlineSince;
    public long lastActiveTime;
    public long lastMessageTime;

    public int state;

    public int role;
    public int identity;
    public int seatIndex;

    /**
     * richLevel, tag and title are not part of equals or hashCode.
     */
    public int richLevel;
    public int guardLevel;
    public int vipLevel;
    public long coins;
    public long visitTime;
    public int age;
    public int score;
    public String tag;
    public String title;

    public int fansCount;
    public int followCount;
    public int giftCount;
    public int ranking;
    public int medalCount;
    public int noble;

    // A prop of the user's (car, avatar border, VIP, lucky id, id ticket, medal) in the props
    // lists, as the props parsers and the props screen fill it.
    public long propId;
    /**
     * propType is a separate public field from sortOrder, so after construction it can change
     * without moving the member in the order, which reads only sortOrder.
     */
    public int propType;
    public int count;
    public String propName;
    public String propFileName;
    public String largeIcon;
    public String iconUrl;
    public String imageUrl;
    public String resourceUrl;
    public int resourceType;
    public String name;
    public String typeName;
    public String label;
    public String headerTitle;
    public boolean showHeader;
    public boolean showTitle;
    public boolean selected;
    public int category;
    public int ownership;
    public int price;
    public long xiubiPrice;
    public long luckPrice;
    public int goodsId;
    public boolean canBuy;
    public boolean canRenew;
    public int renewState;
    public int isEnable;
    public int enableState;
    public int useState;
    public int equipState;
    public int recordState;
    public int badgeUseState;
    public int partyUseState;
    public long startTime;
    public long endTime;
    public long leftTime;
    public int remainDays;
    public long reletPrice;
    public int reletTicket;
    public long carId;
    public long carSelectId;
    public long ucId;
    public int borderId;
    public int avatarBorderType;
    public int ticketId;
    public int ticketType;
    public int ticketCount;
    public int luckId;
    public int luckIdType;
    public int luckIdState;
    public int luckIdColor;
    public int luckyId;
    public int luckyIdType;
    public int luckyIdState;
    public int luckyIdColor;
    public int idType;
    public int newIdType;
    public int idState;
    public int isLight;
    public String backIcon;
    public int iconType;
    public long medalId;
    public int medalType;
    public int medalState;
    public long value;

    public boolean online = true;
    /**
     * muted stays out of equals and hashCode, so changing it keeps an equal member equal and at
     * the same hash.
     */
    public boolean muted = false;

    /**
     * The only key of compareTo, and also part of equals and hashCode. Like every hashed field
     * here it is public, so changing it after the member is placed in a hash-based or sorted
     * collection leaves it misplaced there.
     */
    public int sortOrder;

    /**
     * The props lists make their members with the prop type, which is also the member's sortOrder,
     * and which the props screens read as propType; online starts true and muted starts false.
     */
    public RoomMember(int sortOrder) {
        this.sortOrder = sortOrder;
        this.propType = sortOrder;
    }

    /**
     * Ascending by sortOrder. Comparing with > and < avoids the overflow that subtraction would
     * give; e.g. Integer.MIN_VALUE against 1 still returns -1. Members with the same sortOrder
     * compare as 0 even when equals is false, so a TreeSet or TreeMap keeps only one of them. A
     * null argument throws NullPointerException.
     */
    @Override
    public int compareTo(RoomMember roomMember) {
        if (sortOrder > roomMember.sortOrder) return 1;
        if (sortOrder < roomMember.sortOrder) return -1;
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance is never equal to a
        // RoomMember.
        if (o == null || RoomMember.class != o.getClass()) return false;

        RoomMember that = (RoomMember) o;

        if (userId != that.userId) return false;
        if (roomId != that.roomId) return false;
        if (joinTime != that.joinTime) return false;
        if (lastActiveTime != that.lastActiveTime) return false;
        if (level != that.level) return false;
        if (guardLevel != that.guardLevel) return false;
        if (fansCount != that.fansCount) return false;
        if (followCount != that.followCount) return false;
        if (giftCount != that.giftCount) return false;
        if (seatIndex != that.seatIndex) return false;
        if (role != that.role) return false;
        if (gender != that.gender) return false;
        if (coins != that.coins) return false;
        if (vipLevel != that.vipLevel) return false;
        if (onlineSince != that.onlineSince) return false;
        if (lastMessageTime != that.lastMessageTime) return false;
        if (online != that.online) return false;
        if (state != that.state) return false;
        if (age != that.age) return false;
        if (score != that.score) return false;
        if (sortOrder != that.sortOrder) return false;
        if (medalCount != that.medalCount) return false;
        if (noble != that.noble) return false;
        if (identity != that.identity) return false;
        if (visitTime != that.visitTime) return false;
        if (flags != that.flags) return false;
        // Null-safe: two null nicknames match, and one null does not; avatar and signature follow
        // the same rule.
        if (nickname != null ? !nickname.equals(that.nickname) : that.nickname != null) return false;
        if (avatar != null ? !avatar.equals(that.avatar) : that.avatar != null) return false;
        if (ranking != that.ranking) return false;
        if (weight != that.weight) return false;
        return signature != null ? signature.equals(that.signature) : that.signature == null;
    }

    /**
     * Uses exactly the fields that equals checks, so equal members always share a hash; any field
     * added to equals needs adding here too.
     */
    @Override
    public int hashCode() {
        // Folds a long into an int by xoring its high and low halves; e.g. userId 5 gives 5. Each
        // later step multiplies by 31 before adding the next field.
        int result = (int) (userId ^ (userId >>> 32));
        result = 31 * result + (int) (roomId ^ (roomId >>> 32));
        result = 31 * result + (int) (joinTime ^ (joinTime >>> 32));
        result = 31 * result + (int) (lastActiveTime ^ (lastActiveTime >>> 32));
        result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + level;
        result = 31 * result + guardLevel;
        result = 31 * result + fansCount;
        result = 31 * result + followCount;
        result = 31 * result + giftCount;
        result = 31 * result + seatIndex;
        result = 31 * result + role;
        result = 31 * result + gender;
        result = 31 * result + (int) (coins ^ (coins >>> 32));
        result = 31 * result + vipLevel;
        result = 31 * result + (int) (onlineSince ^ (onlineSince >>> 32));
        result = 31 * result + (int) (lastMessageTime ^ (lastMessageTime >>> 32));
        result = 31 * result + (online ? 1 : 0);
        result = 31 * result + state;
        result = 31 * result + age;
        result = 31 * result + score;
        result = 31 * result + sortOrder;
        result = 31 * result + medalCount;
        result = 31 * result + noble;
        result = 31 * result + identity;
        result = 31 * result + (int) (visitTime ^ (visitTime >>> 32));
        result = 31 * result + flags;
        result = 31 * result + (signature != null ? signature.hashCode() : 0);
        result = 31 * result + ranking;
        result = 31 * result + weight;
        return result;
    }
}
