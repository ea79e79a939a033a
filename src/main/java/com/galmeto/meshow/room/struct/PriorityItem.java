package com.galmeto.meshow.room.struct;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class PriorityItem implements Comparable<PriorityItem>, Serializable, Cloneable {
    public long rank;//排序联动值
    public String iconUrl;
    public String name;
    public long expireTime;
    public String label;
    public int count;
    public String tag;
    public String remark;
    public int type;
    public long id, roomId;
    /** When the red packet was given (giveTime of its message). */
    public long receiveTime;

    /** A robbed red packet: who sent it and who got it, with the gift that it held. */
    public long senderId, receiverId;
    public String senderNick, receiverNick, portrait;
    public int richLevel;
    public java.util.List<Integer> propList;
    public int giftCount, giftId;
    public String giftName, unit;
    /** When the red packet was robbed (getRedTime of its message). */
    public long redTime;

    public int level;

    public String description;
    public boolean isPinned;
    public int code;

    @Override
    public PriorityItem clone() {
        PriorityItem priorityItem = null;
        try {
            // The class implements Cloneable, so super.clone gives a shallow copy that shares its
            // strings.
            priorityItem = (PriorityItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return priorityItem;
    }

    @Override
    public int compareTo(@NonNull  PriorityItem priorityItem) {
        if(!priorityItem.isPinned && isPinned) return  1;
        if(priorityItem.isPinned && !isPinned) return -1;
       // Equal ranks give 0.
       if(priorityItem.rank > rank) {
           return 1;
       } else {
           return priorityItem.rank == rank ? 0 : -1;
       }
    }
}
