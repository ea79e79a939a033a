/*
 * Reads one room message into fields when parse is called; until then every getter returns null, 0
 * or false. Each of the four member fields comes from its own object through readMember and is
 * null when that object is absent. Strings default to empty and numbers to 0 through the base read
 * helpers.
 */
package com.galmeto.kkcommon.sns.parser2;

import com.galmeto.kkcommon.struct.RoomMember;

import org.json.JSONObject;

/**
 * A chat line or notice of a room: sender, receiver, text, and the emoticon image it may show.
 */
public class EmoticonEvent extends BaseParser {

    private RoomMember sender;
    private RoomMember receiver;
    private RoomMember member;
    private RoomMember user;
    private String content;
    private String extraContent;
    private String message;
    private int type;
    private int imageId;
    private boolean showImage;

    public EmoticonEvent(JSONObject jo) {
        super(jo);
    }

    public RoomMember getSender() {
        return sender;
    }

    public RoomMember getReceiver() {
        return receiver;
    }

    public RoomMember getMember() {
        return member;
    }

    public RoomMember getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    /**
     * Lets content be replaced after parse; a later parse call overwrites it again from the
     * message.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getExtraContent() {
        return extraContent;
    }

    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }

    public int getImageId() {
        return imageId;
    }

    public boolean isShowImage() {
        return showImage;
    }

    /**
     * Call this before clear, since clear empties the JSON and a later parse would reset every
     * field to its default.
     */
    public void parse() {
        sender = readMember("sender");
        receiver = readMember("receiver");
        member = readMember("member");
        user = readMember("user");
        content = readString("content");
        extraContent = readString("extraContent");
        message = readString("message");
        type = readInt("type");
        imageId = readInt("imageId");
        showImage = readBoolean("showImage");
    }
}
