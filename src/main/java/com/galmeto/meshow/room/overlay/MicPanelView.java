/*
 * Holds the view it is given, and onRoomChanged leaves it untouched for every room change.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.struct.LiveRoomInfo;

public class MicPanelView extends BaseRoomView {
    private final View view;

    public MicPanelView(Context context, View view, RoomMarker marker) {
        this.view = view;
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {

    }
}
