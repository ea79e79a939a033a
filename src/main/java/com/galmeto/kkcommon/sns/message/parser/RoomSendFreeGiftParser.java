package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.VideoMeta;

import org.json.JSONObject;

/**
 * The video of a free gift sent in the room.
 */
public class RoomSendFreeGiftParser extends BaseParser {

    public VideoMeta videoMeta;

    public RoomSendFreeGiftParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        videoMeta = readObject("videoMeta", VideoMeta.class);
    }
}
