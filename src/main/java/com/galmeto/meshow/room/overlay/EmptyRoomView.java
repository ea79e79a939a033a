/*
 * Room view with no behaviour: the constructor ignores its context, and the room and destroy
 * callbacks do nothing.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;

import com.galmeto.kkcommon.struct.LiveRoomInfo;

public class EmptyRoomView extends BaseRoomView {
    public EmptyRoomView(Context context) {
    }

    @Override
    public void onRoomChanged(LiveRoomInfo newRoom) {

    }

    @Override
    public void destroy() {

    }
}
