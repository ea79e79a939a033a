package com.galmeto.meshow.room.struct;

/**
 * One of the user's posters. state: 1 under review, 2 approved, 3 rejected (message tells why),
 * 4 the room's cover poster. Two posters are equal when their ids are.
 */
public class PosterInfo {
    public long id;
    public int state;
    public String message;
    public String url;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return id == ((PosterInfo) obj).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
