package com.galmeto.meshow.struct;

/**
 * An activity of the room that the chat points the viewer to; type 2 is one that runs now.
 */
public class ActivityInfo {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
