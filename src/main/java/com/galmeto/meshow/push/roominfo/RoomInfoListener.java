/*
 * Room header contract: bind views with a dismiss callback first, then feed it room info, online
 * count and fan count updates.
 */
package com.galmeto.meshow.push.roominfo;

import android.view.View;

import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.push.overlay.DismissListener;

public interface RoomInfoListener {

	void setOnlineNum(int onlineNum);

	void setRoomInfo(LiveRoomInfo roomInfo);


	void bindViews(View rootView, DismissListener listener);

	void updateFansCount(int fansCount);
}
