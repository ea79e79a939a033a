package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.UploadItem;
import com.galmeto.meshow.room.struct.RoomSettings;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The room's rank list, the answer to MessageBuilder's star or rich rank: its "rankType" (1 the
 * stars, 2 the rich) and its "ranks", each row also read as the room that the rank pop-up lists
 * (AlterRoomRankPop: roomId, name, avatar, sex, level, contribution, rank).
 */
public class RankListParser extends BaseParser {

    public ArrayList<UploadItem> ranks;
    public int rankType;
    public ArrayList<RoomSettings> rooms;

    public RankListParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        ranks = readList("ranks", UploadItem.class);
        rankType = readInt("rankType");
        rooms = readList("ranks", RoomSettings.class);
    }
}
