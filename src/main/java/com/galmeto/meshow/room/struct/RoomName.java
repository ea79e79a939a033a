/*
 * Wraps a single mutable name string with a getter and setter.
 */
package com.galmeto.meshow.room.struct;

public class RoomName {
    /**
     * Starts as null, so getName returns null until setName runs.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlias(String aliasName) {

    }

    public void setTitle(String title) {

    }

    public void setTime(long time) {

    }
}
