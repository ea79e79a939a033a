/*
 * Holds one seat's occupant name, gender, avatar, index, state, open flag and timestamp. equals
 * and hashCode use only seatIndex, so two objects for the same seat match whoever occupies it.
 * toString shows only the name, gender and avatar.
 */
package com.galmeto.meshow.room.struct;

public class RoomSeat {
    public String name;
    public int gender;
    public String seatAvatar;
    public int seatIndex;
    public int seatState;
    public boolean isOpen;
    public long timestamp;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (RoomSeat.class != obj.getClass())
            return false;
        RoomSeat other = (RoomSeat) obj;
        return seatIndex == other.seatIndex;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + seatIndex;
        return result;
    }

    @Override
    public String toString() {
        return "RoomSeat[name:" + name + ",gender:" + gender + ",seatAvatar=" + seatAvatar + "]";
    }
}
