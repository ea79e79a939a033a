/*
 * Parses a page of rooms. After a zero TagCode it reads the path prefix and counters, then builds
 * RoomNode entries through SnsJsonParser from roomList, or from fansList when roomList is empty.
 * parse returns 0 on success, a non-zero TagCode as is, or -1 when TagCode is missing or parsing
 * throws. Nodes accumulate across calls until release.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

@NBSInstrumented
public class RoomPageParser extends ResponseParser {
    private ArrayList<RoomNode> roomNodes = new ArrayList<RoomNode>();
    protected String pathPrefix;
    private int roomTotal;
    private int recordCount;
    private int pageTotal;

    @Override
    public long parse(String jsonStr) {
        Logger.logDebugIfNotEmpty("RoomParser", jsonStr);
        long result = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);
            if (json.has("TagCode")) {
                long tagCodeValue = -1;
                String tagCode = json.getString("TagCode");
                if (tagCode != null) {
                    tagCodeValue = Long.parseLong(tagCode);
                }

                if (tagCodeValue != 0) {
                    return tagCodeValue;
                }

                // pathPrefix must be read before the lists because it is passed into
                // parseRoomNodes. Without the key it keeps its previous value, which is null on
                // first use.
                if (json.has("pathPrefix")) {
                    pathPrefix = json.getString("pathPrefix");
                }

                if (json.has("roomTotal")) {
                    roomTotal = json.getInt("roomTotal");
                }

                if (json.has("recordCount")) {
                    recordCount = json.getInt("recordCount");
                }

                json.optString("titleName");

                if (json.has("roomListIndex")) {
                    json.getInt("roomListIndex");
                }


                // roomList wins when it is non-empty; fansList is only a fallback.
                String list = readString("roomList");
                if (!TextUtils.isEmpty(list)) {
                    roomNodes.addAll(SnsJsonParser.parseRoomNodes(list, pathPrefix));
                } else if (readString("fansList") != null) {
                    roomNodes.addAll(SnsJsonParser.parseRoomNodes(readString("fansList"), pathPrefix));
                }

                // pageTotal is read after the nodes, so an exception while building them leaves
                // pageTotal unchanged and makes parse return -1.
                pageTotal = readInt("pageTotal");
                result = tagCodeValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public ArrayList<RoomNode> getRoomNodes() {
        return roomNodes;
    }

    public int getRoomTotal() {
        return roomTotal;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public int getRecordCount() {
        return recordCount;
    }

    /**
     * roomNodes is set to null whether or not it was null. After release, getRoomNodes returns
     * null, so release only once the parser and its nodes are no longer needed.
     */
    public void release() {
        json = null;
        if (roomNodes != null)
            roomNodes.clear();
            roomNodes = null;
    }
}
