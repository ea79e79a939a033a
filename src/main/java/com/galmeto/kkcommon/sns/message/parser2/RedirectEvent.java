/*
 * Reads a redirect message's "address" and logs it at debug level, and nests MemberParser, which
 * builds a RoomMember from a member card's id, nickname, portrait, levels and gender. Each keeps
 * its result in a private field that is null until parse runs; MemberParser's clear sets its
 * member back to null.
 */
package com.galmeto.kkcommon.sns.message.parser2;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONObject;

/**
 * The server's order to move to another socket address (tag 10010387).
 */
public class RedirectEvent extends BaseParser {

    private static final String TAG = "RedirectEvent";

    protected Context context;

    private String address;

    public RedirectEvent(JSONObject jo, Context context) {
        super(jo);
        this.context = context;
    }

    public String getAddress() {
        return address;
    }

    public void parse() {
        address = readString("address");
        Logger.logDebug(TAG, "redirect to " + address);
    }

    /**
     * The member that a room switch message (tag 10010320) names.
     */
    public static class MemberParser extends BaseParser {

        private RoomMember member;

        public MemberParser(JSONObject jo) {
            super(jo);
        }

        public RoomMember getMember() {
            return member;
        }

        public void parse() {
            // Each parse makes a new RoomMember, so a member already handed out by getMember is
            // left unchanged when parse runs again.
            member = new RoomMember();
            member.setUserId(readLong("userId"));
            member.setNickname(readString("nickname"));
            // The message names this value "portrait", while RoomMember stores it as the avatar.
            member.setAvatar(readString("portrait"));
            member.setRichLevel(readInt("richLevel"));
            member.setActorLevel(readInt("actorLevel"));
            member.setGender(readInt("gender"));
        }

        @Override
        public void clear() {
            super.clear();
            member = null;
        }
    }
}
