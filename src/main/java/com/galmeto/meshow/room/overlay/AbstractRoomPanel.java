/*
 * Passes its callback to ForwardingCallback2 and leaves onCreate for each subclass to implement.
 */
package com.galmeto.meshow.room.overlay;

public abstract class AbstractRoomPanel extends ForwardingCallback2 {

    public AbstractRoomPanel(PanelCallback2 callback) {
        super(callback);
    }

    public abstract void onCreate();

}
