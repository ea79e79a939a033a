/*
 * A room banner presenter that ignores room changes: onRoomChanged is overridden with an empty
 * body, so the base class's handling never runs on a room switch.
 */
package com.galmeto.meshow.room.overlay2;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.room.overlay.InfoListener;
import com.galmeto.meshow.room.overlay.RoomBannerPresenter;

public class MiniRoomPanel extends RoomBannerPresenter {
	public MiniRoomPanel(Context context, View rootView, long roomId, InfoListener infoListener, boolean isIM) {
		super(context, rootView, roomId, infoListener, isIM);
	}

	@Override
	public void onRoomChanged(LiveRoomInfo roomInfo) {
		// Intentionally left empty
	}
}
