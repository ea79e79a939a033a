package com.galmeto.kkcommon.sns.message.parser;

import android.content.Context;

import com.galmeto.kkcommon.room.flyway.GiftBroadcastItem;
import com.galmeto.kkcommon.room.flyway.TextureItem;
import com.galmeto.kkcommon.sns.message.SocketEventHandler;
import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.RoomMember;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The runway of tag 50010102: the gifts shown flying across the rooms ("list": each its sender
 * and receiver cards, the gift, its price and count, its level "uRightQuat" and "ambitusSend",
 * above 0 when it is shown in every room), and the gift wins that come with them ("events", read
 * as SocketEventHandler).
 */
public class RoomFlywayParser extends BaseParser {

    private final Context context;
    private final ArrayList<TextureItem> items = new ArrayList<>();
    private final ArrayList<SocketEventHandler> eventHandlers = new ArrayList<>();

    public RoomFlywayParser(Context context, JSONObject jo) {
        super(jo);
        this.context = context;
    }

    public void parse() {
        JSONArray list = json.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            RoomMember sender = o == null ? null : toMember(o.optJSONObject("sender"));
            RoomMember receiver = o == null ? null : toMember(o.optJSONObject("receiver"));
            // An item shows its sender, receiver and gift, so one without them is left out.
            if (sender == null || receiver == null) {
                continue;
            }
            GiftBroadcastItem.GiftInfo gift = new GiftBroadcastItem.GiftInfo();
            gift.giftId = o.optInt("giftId");
            gift.giftName = o.optString("giftName");
            gift.tag = o.optString("unit");
            GiftBroadcastItem item = new GiftBroadcastItem(context, (int) sender.getUserId(), o.optLong("roomId"),
                    o.optInt("uRightQuat"), o.optLong("sendPrice"), o.optInt("sendAmount"), o.optInt("amountUnit"),
                    sender, receiver, gift);
            item.ambitusSend = o.optInt("ambitusSend");
            items.add(item);
        }
        JSONArray events = json.optJSONArray("events");
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject o = events.optJSONObject(i);
            if (o != null) {
                SocketEventHandler handler = new SocketEventHandler(o);
                handler.parse();
                eventHandlers.add(handler);
            }
        }
    }

    public ArrayList<TextureItem> getItems() {
        return items;
    }

    public ArrayList<SocketEventHandler> getEventHandlers() {
        return eventHandlers;
    }
}
