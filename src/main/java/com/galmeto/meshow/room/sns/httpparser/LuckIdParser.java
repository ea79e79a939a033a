/*
 * Parses a lucky-ID response into luckId, the entry from validId, and luckIdList, the entries from
 * idList. Both values are read as strings and parsed as JSON a second time. Each entry is mapped
 * onto a RoomMember(3) with the same set of fields, including a remapped enable state. Only list
 * entries get the display name, and the first of them is preselected. parse returns the TagCode,
 * or -1 when it is absent or anything fails.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.RoomMember;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 靓号 数据
 */
@NBSInstrumented
public class LuckIdParser extends ResponseParser {
    public ArrayList<RoomMember> luckIdList  = new ArrayList<RoomMember>();
    public RoomMember            luckId;
    private final String         tag = LuckIdParser.class.getSimpleName();

    @Override
    public long parse(String str) {
        long lTag = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(str);
            Logger.logVerbose(tag, "LuckIdParser -----> jsonStr = " + str);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                lTag = tagCode != null ? Long.parseLong(tagCode) : -1;

                if (lTag != 0) {
                    return lTag;
                }

                // An empty or absent validId skips this block and leaves luckId as it was; idList
                // below behaves the same for the list.
                String validjson = readString("validId");
                if (!TextUtils.isEmpty(validjson)) {
                    JSONObject v = NBSJSONObjectInstrumentation.init(validjson);
                    // luckId and p are the same object, so every assignment through p fills
                    // luckId.
                    RoomMember p = luckId = new RoomMember(3);

                    // These reads take values from the nested object v, not from the top-level
                    // json.
                    p.luckId = readInt(v,"id");
                    p.idType = readInt(v,"idType");
                    p.newIdType = readInt(v,"newIdType");
                    p.leftTime = readLong(v,"leftTime");
                    p.endTime = readLong(v,"endTime");
                    p.isLight = readInt(v,"isLight");
                    p.backIcon = readString(v,"backIcon");
                    p.iconType = readInt(v,"iconType");

                    int state = readInt(v,"isEnable");
                    Logger.logInfo(tag, "isEnable = " + state + "  p.getLuckId() = " + p.luckId);
                    // isEnable is swapped: 1 becomes enableState 2, 2 becomes 1, and any other
                    // value becomes 0.
                    if (state == 1) {
                        p.enableState = 2;
                    } else if (state == 2) {
                        p.enableState = 1;
                    } else {
                        p.enableState = 0;
                    }
                    p.idState = readInt(v,"idState");
                    p.remainDays = readInt(v,"remainDays");
                    p.reletPrice = readLong(v,"reletPrice");
                    p.reletTicket = readInt(v,"reletTicket");
                }

                String ids = readString("idList");
                if (!TextUtils.isEmpty(ids)) {
                    JSONArray arr = NBSJSONArrayInstrumentation.init(ids);
                    JSONObject v = null;
                    for (int i = 0, size = arr.length(); i < size; i++) {
                        RoomMember p = new RoomMember(3);
                        // The cast throws ClassCastException for a non-object entry; the outer
                        // catch turns that into a -1 result while the entries already added
                        // remain.
                        v = (JSONObject) arr.get(i);

                        p.luckId = readInt(v,"id");
                        p.idType = readInt(v,"idType");
                        p.newIdType = readInt(v,"newIdType");
                        p.leftTime = readLong(v,"leftTime");
                        p.endTime = readLong(v,"endTime");
                        p.isLight = readInt(v,"isLight");
                        p.backIcon = readString(v,"backIcon");
                        p.iconType = readInt(v,"iconType");

                        int state = readInt(v,"isEnable");
                        Logger.logInfo(tag, "isEnable = " + state + "  p.getLuckId() = " + p.luckId);
                        if (state == 1) {
                            p.enableState = 2;
                        } else if (state == 2) {
                            p.enableState = 1;
                        } else {
                            p.enableState = 0;
                        }
                        p.idState = readInt(v,"idState");
                        p.remainDays = readInt(v,"remainDays");
                        p.reletPrice = readLong(v,"reletPrice");
                        p.reletTicket = readInt(v,"reletTicket");

                        // Every list entry gets typeName, but only index 0 is marked selected and
                        // given a label, so the first ID in server order is the default choice.
                        p.typeName = "Lucky ID";
                        if (i == 0) {
                            p.selected = true;
                        	p.label = "Lucky ID";
                        }
                        // luckIdList is never cleared here, so parsing twice with one instance
                        // appends a second copy of the entries.
                        luckIdList.add(p);

                    }
                }

                if (luckIdList != null)
                    Logger.logInfo(tag, "get luckid size=>" + luckIdList.size());
                else
                    Logger.logInfo(tag, "something is wrong and luckid null");

            }
        } catch (Exception e) {
            e.printStackTrace();
            lTag = -1;
        }
        return lTag;
    }
}
