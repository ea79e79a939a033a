/*
 * Holds one car parked in a room: its owner's name and id, the car's name, price and images, the
 * parking price, increment, duration and state. equals and hashCode use only carIconUrl,
 * carThumbUrl and userid, so two entries with those equal match even if their price or state
 * differ. toString prints all ten fields.
 */
package com.galmeto.meshow.room.struct;

public class RoomPark {
    public String userName;
    public long carPrice;
    public long parkDuration;
    public String carName;
    public String carIconUrl;
    public String carThumbUrl;
    public int parkPrice;
    public int priceIncrement;
    public int userid;
    public int state;

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        // With this getClass check, a subclass instance never equals a RoomPark.
        if (RoomPark.class != object.getClass()) {
            return false;
        }
        RoomPark roomPark = (RoomPark) object;
        // Two null URLs count as equal, and a null on one side only makes them differ; carThumbUrl
        // follows the same rule.
        if (carIconUrl == null) {
            if (roomPark.carIconUrl != null) {
                return false;
            }
        } else if (!carIconUrl.equals(roomPark.carIconUrl)) {
            return false;
        }
        if(carThumbUrl == null){
            if (roomPark.carThumbUrl != null) {
                return false;
            }
        } else if (!carThumbUrl.equals(roomPark.carThumbUrl)) {
            return false;
        }
        return userid == roomPark.userid;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same three fields as equals, with null as 0, so equal entries hash alike;
        // e.g. both URLs null and userid 7 give 31*961+7 = 29798.
        result = prime * result + ((null == carIconUrl) ? 0 : carIconUrl.hashCode());
        result = prime * result + ((null == carThumbUrl) ? 0 : carThumbUrl.hashCode());
        result = prime * result + userid;
        return result;
    }


    @Override
    public String toString() {
        return "RoomPark{" +
                "carName='" + carName + '\'' +
                ", userName='" + userName + '\'' +
                ", carPrice=" + carPrice +
                ", carIconUrl='" + carIconUrl + '\'' +
                ", carThumbUrl='" + carThumbUrl + '\'' +
                ", parkPrice=" + parkPrice +
                ", priceIncrement=" + priceIncrement +
                ", parkDuration=" + parkDuration +
                ", userid=" + userid +
                ", state=" + state +
                '}';
    }
}
