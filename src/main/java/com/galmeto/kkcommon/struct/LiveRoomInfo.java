package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.room.gift.Gift;

import java.util.ArrayList;

public class LiveRoomInfo extends UserInfo implements Cloneable {
    public int liveStatus = -1;
    public long expireTime;
    public String coverUrl;
    public String liveTitle;
    public ArrayList<Gift> giftList;
    public String tag;
    public String ownerName;
    public String notice;
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 5707193782742671533L;

    @Override
    public LiveRoomInfo clone() {
        return (LiveRoomInfo) super.clone();
    }

    public int roomType;

}
