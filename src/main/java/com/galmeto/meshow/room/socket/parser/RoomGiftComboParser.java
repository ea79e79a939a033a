/*
 * Builds one GiftCombo from a combo message when parse runs, filling its sender, gift id, count
 * and combo count; getCombo returns null before that.
 */
package com.galmeto.meshow.room.socket.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.meshow.room.struct.GiftCombo;

import org.json.JSONObject;

/**
 * A gift combo in the room (message 10010314).
 */
public class RoomGiftComboParser extends BaseParser {
    private GiftCombo combo;

    public RoomGiftComboParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        // A new GiftCombo is made on each parse, so a combo handed out earlier keeps its values.
        combo = new GiftCombo();
        combo.sender = readMember("sender");
        combo.giftId = readInt("giftId");
        combo.count = readInt("count");
        combo.comboCount = readInt("comboCount");
    }

    public GiftCombo getCombo() {
        return combo;
    }
}
