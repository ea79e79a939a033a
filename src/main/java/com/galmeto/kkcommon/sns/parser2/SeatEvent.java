/*
 * Reads a membership change from a socket message on parse: one member, a list of members, an
 * optional car, and several counts. Each member is built by the base toMember, so listed members
 * carry the same fields that readMember gives. The getters return only what parse stored and are
 * null or 0 before it runs.
 */
package com.galmeto.kkcommon.sns.parser2;

import com.galmeto.kkcommon.shop.Car;
import com.galmeto.kkcommon.struct.RoomMember;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A change of the room's members: who came or left, at which place, and the counts after it.
 */
public class SeatEvent extends BaseParser {

    private RoomMember member;
    private ArrayList<RoomMember> members;
    private Car car;
    private int action;
    private int giftRank;
    private int index;
    private int memberCount;
    private int totalCount;
    private int guestCount;
    private int userCount;
    private int viewerCount;
    private boolean stealth;

    public SeatEvent(JSONObject jo) {
        super(jo);
    }

    public RoomMember getMember() {
        return member;
    }

    public ArrayList<RoomMember> getMembers() {
        return members;
    }

    public Car getCar() {
        return car;
    }

    public int getAction() {
        return action;
    }

    public int getGiftRank() {
        return giftRank;
    }

    public int getIndex() {
        return index;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getGuestCount() {
        return guestCount;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getViewerCount() {
        return viewerCount;
    }

    public boolean isStealth() {
        return stealth;
    }

    /**
     * An element that is not an object makes toMember return null and is left out, so the list can
     * be shorter than the array; a missing array gives an empty list, never null.
     */
    private ArrayList<RoomMember> readMembers(String key) {
        ArrayList<RoomMember> list = new ArrayList<RoomMember>();
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            RoomMember m = toMember(array.optJSONObject(i));
            if (m != null) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * The car the member arrives in; null when the message has none.
     */
    private Car readCar() {
        JSONObject jo = json.optJSONObject("car");
        if (jo == null) {
            return null;
        }
        // Only these six car fields are copied; a missing key gives 0 or an empty string.
        Car c = new Car();
        c.id = jo.optInt("id");
        c.name = jo.optString("name");
        c.thumb = jo.optString("thumb");
        c.type = jo.optInt("type");
        c.status = jo.optInt("status");
        c.url = jo.optString("url");
        return c;
    }

    /**
     * After this, members is never null, while member and car are null when their objects are
     * missing from the message.
     */
    public void parse() {
        member = readMember("member");
        members = readMembers("members");
        car = readCar();
        action = readInt("action");
        giftRank = readInt("giftRank");
        index = readInt("index");
        memberCount = readInt("memberCount");
        totalCount = readInt("totalCount");
        guestCount = readInt("guestCount");
        userCount = readInt("userCount");
        viewerCount = readInt("viewerCount");
        stealth = readBoolean("stealth");
    }
}
