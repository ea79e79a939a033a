/*
 * Parses one page of a room list. It checks TagCode, records pathPrefix and total, passes cityId
 * to CommonSetting, and appends the rooms found under actorNearby or fansList, which SnsJsonParser
 * parses using the path prefix. Rooms build up across parse calls on the same instance, since only
 * release clears the list. getPageTotal rounds total up by pageSize.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

@NBSInstrumented
public class RoomListParser extends RoomPageParser {
    
    private ArrayList<RoomNode> rooms;
    private int total;
    protected String pathPrefix2;
    /**
     * The default of 20 is always overwritten by the constructor.
     */
    private int pageSize = 20;
    public RoomListParser(int pageSize){
        this.pageSize = pageSize;
        rooms = new ArrayList<RoomNode>();
    }
    
    @Override
    public long parse(String jsonStr) {
        Logger.logDebug("RoomParser","jsonStr->"+jsonStr);
        // Stays -1 when the body has no TagCode or cannot be parsed.
        long rc = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);
            if(json.has("TagCode")){
                String st = json.getString("TagCode");
                long code = st != null? Long.parseLong(st):-1;
                // A nonzero TagCode returns at once, so total, rooms and the city id are left
                // untouched for failed responses.
                if(code != 0){
                    return code;
                }
                if(json.has("pathPrefix")){
                    pathPrefix2 = json.getString("pathPrefix");
                }
                if(json.has("total")){
                    total = json.getInt("total");
                }
                // cityId defaults to 0 when absent, and that 0 is still written to CommonSetting.
                int cityId = json.optInt("cityId");
                CommonSetting.getInstance().setIpCityId(cityId);
                String str = readString("actorNearby");
                // actorNearby is tried first, and fansList is read only when that lookup returns
                // null.
                if(str !=null){
                    rooms.addAll(SnsJsonParser.parseRoomNodes(str, pathPrefix2));
                }else{
                    str = readString("fansList");
                    if(str != null){
                        rooms.addAll(SnsJsonParser.parseRoomNodes(str, pathPrefix2));
                    }
                }
                rc = code;
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
        return rc;    
    }

    /**
     * A partial last page counts as a page: total 45 with pageSize 20 gives 3. A pageSize of
     * 0 or less is treated as 20.
     */
    @Override
    public int getPageTotal() {
        int size = (int)(pageSize>0?pageSize:20);
        return (total + size - 1)/size;
    }

    @Override
    public ArrayList<RoomNode> getRoomNodes() {
        return rooms;
    }

    @Override
    public int getRoomTotal() {
        return total;
    }



    @Override
    public void release() {
       // After release, getRoomNodes returns null and the read helpers have no JSON to read from.
       json = null; 
       if(rooms!= null)rooms.clear(); rooms = null;
       
    }

}
