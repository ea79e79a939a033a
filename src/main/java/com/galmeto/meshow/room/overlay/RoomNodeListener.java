/*
 * Callbacks for a view tied to a room node: open state, showing, clickability, reset and node
 * changes.
 */
package com.galmeto.meshow.room.overlay;

import com.galmeto.kkcommon.struct.RoomNode;

public interface RoomNodeListener {

    void setOpen(boolean isOpen);

    boolean isShowing();

    void setInteractive(boolean clickable);

    void reset();

    void onNodeChanged(RoomNode historyNode);
}
