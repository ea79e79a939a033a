/*
 * Copies a room message's fields into typed values in one parse call; the getters return those
 * copies and never read the JSON themselves. Five member objects come through readMember and stay
 * null when absent. Ids, counts and amounts default to 0, strings to empty, and carArrival to
 * false. getArg1 to getArg4 return the same values as getSender, getReceiver, getGiftId and
 * getGiftCount. isValid depends on parse having run, since before it sender is null and giftId is
 * 0.
 */
package com.galmeto.kkcommon.sns.parser2;

import com.galmeto.kkcommon.struct.RoomMember;

import org.json.JSONObject;

/**
 * A gift or announcement message of a room: who sent what to whom, how many and what it was worth.
 */
public class MicEvent extends BaseParser {

    private RoomMember sender;
    private RoomMember receiver;
    private RoomMember actor;
    private RoomMember user;
    private RoomMember talent;
    private long roomId;
    private long userId;
    private long senderId;
    private String nickname;
    /**
     * Public and set by parse along with the private fields; portrait and richLevel have no
     * getters in this class.
     */
    public String portrait;
    public int richLevel;
    private int giftId;
    private int giftCount;
    private String giftName;
    private String giftUnit;
    private String giftIcon;
    private String giftSign;
    private String effectUrl;
    private int animationType;
    private String content;
    private int count;
    private int price;
    /**
     * Both public; multiple also has a getter while bonus is only read as a field, and parse
     * overwrites both on each call.
     */
    public int multiple;
    public long bonus;
    private int comboCount;
    private String hitId;
    private long income;
    private int winCount;
    private long winMoney;
    private long time;
    private int type;
    private boolean carArrival;

    public MicEvent(JSONObject jo) {
        super(jo);
    }

    public RoomMember getSender() {
        return sender;
    }

    /**
     * Returns the same sender as getSender, under a positional name.
     */
    public RoomMember getArg1() {
        return sender;
    }

    public RoomMember getReceiver() {
        return receiver;
    }

    public RoomMember getArg2() {
        return receiver;
    }

    public RoomMember getActor() {
        return actor;
    }

    public RoomMember getUser() {
        return user;
    }

    public RoomMember getTalent() {
        return talent;
    }

    public long getRoomId() {
        return roomId;
    }

    public long getUserId() {
        return userId;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getNickname() {
        return nickname;
    }

    public int getGiftId() {
        return giftId;
    }

    /**
     * Returns the same value as getGiftId.
     */
    public int getArg3() {
        return giftId;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public int getArg4() {
        return giftCount;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftUnit() {
        return giftUnit;
    }

    public String getGiftIcon() {
        return giftIcon;
    }

    public String getGiftSign() {
        return giftSign;
    }

    public String getEffectUrl() {
        return effectUrl;
    }

    public int getAnimationType() {
        return animationType;
    }

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    public int getPrice() {
        return price;
    }

    public int getMultiple() {
        return multiple;
    }

    public int getComboCount() {
        return comboCount;
    }

    /** The send that this gift continues (the same for each gift of one combo). */
    public String getHitId() {
        return hitId;
    }

    public long getIncome() {
        return income;
    }

    public int getWinCount() {
        return winCount;
    }

    public long getWinMoney() {
        return winMoney;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public boolean isCarArrival() {
        return carArrival;
    }

    /**
     * True when the message names a sender and a gift.
     */
    public boolean isValid() {
        // Fails when the sender object is missing or giftId is missing or not positive; for
        // example a sender with giftId 0 gives false.
        return sender != null && giftId > 0;
    }

    /**
     * Each call overwrites every field from the current JSON; after clear, all fields go back to
     * null, 0, empty or false.
     */
    public void parse() {
        sender = readMember("sender");
        receiver = readMember("receiver");
        actor = readMember("actor");
        user = readMember("user");
        talent = readMember("talent");
        roomId = readLong("roomId");
        userId = readLong("userId");
        senderId = readLong("senderId");
        nickname = readString("nickname");
        portrait = readString("portrait");
        richLevel = readInt("richLevel");
        // A missing giftId becomes 0, which isValid treats as no gift.
        giftId = readInt("giftId");
        giftCount = readInt("giftCount");
        giftName = readString("giftName");
        giftUnit = readString("giftUnit");
        giftIcon = readString("giftIcon");
        giftSign = readString("giftSign");
        effectUrl = readString("effectUrl");
        animationType = readInt("animationType");
        content = readString("content");
        count = readInt("count");
        price = readInt("price");
        multiple = readInt("multiple");
        bonus = readLong("bonus");
        comboCount = readInt("comboCount");
        // Empty when the message has no hitId, so gifts without it all share the same empty value.
        hitId = readString("hitId");
        income = readLong("income");
        winCount = readInt("winCount");
        winMoney = readLong("winMoney");
        time = readLong("time");
        type = readInt("type");
        carArrival = readBoolean("carArrival");
    }
}
