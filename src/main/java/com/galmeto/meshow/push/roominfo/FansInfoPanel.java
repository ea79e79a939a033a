/*
 * Shows the anchor's online count, fan count and avatar, and dismisses through the given listener
 * when the user-info area is tapped. bindViews must run first, because the other methods write to
 * the views it looks up. The fan count shown is kept in step with the stored room info.
 */
package com.galmeto.meshow.push.roominfo;

import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.CommonAvatarView;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.overlay.DismissListener;

public class FansInfoPanel implements RoomInfoListener {


	public TextView onlineInfo;
	public TextView fansCount;
	public CommonAvatarView avatar;
	public View userInfoLayout;

	@Override
	public void setOnlineNum(int onlineNum) {
		if (onlineInfo != null) {
			onlineInfo.setText(ResourceUtil.getString(R.string.kk_onlive_num, String.valueOf(onlineNum)));
		}
	}
	private LiveRoomInfo roomInfo;

	@Override
	public void setRoomInfo(LiveRoomInfo roomInfo) {
		// A null room info changes nothing and keeps any earlier info.
		if (roomInfo == null) {
			return;
		}
		this.roomInfo = roomInfo;
		fansCount.setText(ResourceUtil.getString(R.string.kk_room_rank_fans, String.valueOf(roomInfo.getFansCount())));
		avatar.loadAvatar(roomInfo.getGender(), AppUtil.dpToPx(32.0F), roomInfo.getPortraitUrl());
		avatar.setAvatarBg(roomInfo.getGender(), roomInfo.getDecorationType(), roomInfo.getDecorationUrl());
	}


	@Override
	public void updateFansCount(int fansCount) {
		// Before any room info is set, fan updates are ignored, both on screen and in memory.
		if (roomInfo != null) {
			roomInfo.setFansCount(fansCount);
			this.fansCount.setText(ResourceUtil.getString(R.string.kk_room_rank_fans, String.valueOf(fansCount)));
		}
	}

	@Override
	public void bindViews(View rootView, DismissListener listener) {
		onlineInfo = rootView.findViewById(R.id.online_info);
		fansCount = rootView.findViewById(R.id.fans_count);
		avatar = rootView.findViewById(R.id.avatar);
		userInfoLayout = rootView.findViewById(R.id.user_info_layout);

		userInfoLayout.setOnClickListener(v -> {
			listener.onDismiss();
		});
	}



}
