/*
 * Reads three ticket counts from a response whose TagCode is 0 and turns each positive count into
 * a RoomMember entry in ticketList. Entries are appended in a fixed order: lucky (ticketType 1),
 * gold (2), then silver (3). For example, counts of 2 lucky, 0 gold and 5 silver yield two
 * entries: type 1 with count 2, then type 3 with count 5. parse returns the TagCode, or -1 when it
 * is absent or parsing fails.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.RoomMember;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

/**
 * 卡片 数据
 */
@NBSInstrumented
public class IdTicketParser extends ResponseParser {
    public int luckyTicketCount;
    public int silverTicketCount;
    public int goldTicketCount;

    /**
     * Appended to on each successful parse and never cleared here, so reusing one instance
     * accumulates entries.
     */
    public ArrayList<RoomMember> ticketList  = new ArrayList<RoomMember>();

    @Override
    public long parse(String str) {
        long lTag = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(str);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                lTag = tagCode != null ? Long.parseLong(tagCode) : -1;

                if (lTag != 0) {
                    return lTag;
                } else {

                    this.luckyTicketCount = readInt("luckyTicketCount");

                    this.goldTicketCount= readInt("goldTicketCount");

                    this.silverTicketCount=readInt("silverTicketCount");


                    // A zero or negative count adds no entry, so ticketList can be empty while the
                    // count fields are still set.
                    if (luckyTicketCount>0)
                    {
                        RoomMember props = new RoomMember(6);
                        props.ticketType=1;
                        props.ticketCount=luckyTicketCount;
                        this.ticketList.add(props);
                    }
                    if (goldTicketCount>0)
                    {
                        RoomMember props = new RoomMember(7);
                        props.ticketType=2;
                        props.ticketCount=goldTicketCount;
                        this.ticketList.add(props);
                    }
                    if (silverTicketCount>0)
                    {
                        RoomMember props = new RoomMember(7);
                        props.ticketType=3;
                        props.ticketCount=silverTicketCount;
                        this.ticketList.add(props);
                    }


                    if (ticketList != null)
                        Logger.logInfo("IdTicketParser", "get props size=>" + ticketList.size());
                    else
                        Logger.logWarning("IdTicketParser", "something is wrong and propList null");

                }
            }
        } catch (Exception e) {
            // A failure part way through can leave counts or entries from this call in place while
            // -1 is returned.
            e.printStackTrace();
            lTag = -1;
        }
        return lTag;
    }
}
