/*
 * Forwards a room fragment's calls to its room activity. Most calls are guarded by isRoomAvailable
 * and reach the activity either directly, through a cast to BaseKKRoom, or through that room's
 * presenter. The state hooks near the end map onto those same forwards. Once onDestroy clears the
 * fragment, guarded calls do nothing and queries return defaults: null, false, or true for
 * isFinishing. The exception is setAudioEnabled, which still reaches AudioFocusManager.
 */
package com.galmeto.kkcommon.room.presenter;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.MessageCodeMapper;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.audio.AudioFocusManager;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.room.RoomStateController;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;

public class RoomPresenter implements RoomStateController {
	/**
	 * Null after onDestroy; every guarded method checks this first.
	 */
	BaseRoomFragment room;
	/** Set by a multi-video room before its seat presenter is built. */
	boolean multiVideo;

	public RoomPresenter(BaseRoomFragment room) {
		this.room = room;
	}

	@Override
	public void onStart() {
		// The activity must be a BaseKKRoom, or the cast throws ClassCastException.
		if (!isRoomAvailable()) return;
		((BaseKKRoom) room.getRoomActivity()).getPresenter().onStart();
	}

	@Override
	public void onStop() {
		if (!isRoomAvailable()) return;
		// Stopping the fragment finishes the whole activity.
		room.getRoomActivity().goFinish();
	}

	@Override
	public void onMessage(String msg) {
		if (msg != null && isRoomAvailable()) {
			room.getRoomActivity().onRoomMessage(msg);
		}
	}


	@Override
	public void onError(int error, String msg) {
		if (!isRoomAvailable()) return;
		((BaseKKRoom) room.getRoomActivity()).getPresenter().onError(error, msg);
	}

	@Override
	public void switchOrientation() {
		if (!isRoomAvailable()) return;
		// Rooms whose type passes hasFlagTwo always switch to portrait. The others switch to
		// landscape only when the manager holds a fragment at index 2, and report an event after
		// switching.
		if (MessageCodeMapper.hasFlagTwo(room.getRoomType())) {
			room.getRoomActivity().setPortraitOrientation();
			room.getRoomActivity().showPortraitLayout();
		} else {
			if (RoomFragmentManager.getInstance().getFragment(2) == null ) {
				// With no fragment at index 2, the orientation stays as it is, and the toast shows
				// only when statistics are enabled.
				if (AppSettings.isStatisticsEnabled) {
					AppUtil.showToastText(KKCommonApplication.getInstance(), "no hori fragment");
				}
				return;
			}
			room.getRoomActivity().setLandscapeOrientation();
			room.getRoomActivity().showLandscapeLayout();

			EventReporter.reportEvent(room.getRoomActivity(), "300", "221");
		}
	}

	@Override
	public void applyImmersiveLayout() {
		if (!isRoomAvailable()) return;
		((BaseKKRoom) room.getRoomActivity()).getPresenter().applyImmersiveLayout();
	}

	@Override
	public void stopVideoPlay() {
		if (!isRoomAvailable()) return;
		((BaseKKRoom) room.getRoomActivity()).stopVideoPlay();
	}

	@Override
	public void connectSocketIfCreated() {
		if (!isRoomAvailable()) return;
		((BaseKKRoom) room.getRoomActivity()).connectSocketIfCreated();
	}

	@Override
	public void setVideoPaused(boolean pause) {
		if (!isRoomAvailable()) return;
		((BaseKKRoom) room.getRoomActivity()).setVideoPaused(pause);
	}

	@Override
	public void hideVideoView() {
		if (!isRoomAvailable()) return;
		((BaseKKRoom) room.getRoomActivity()).hideVideoView();
	}

	@Override
	public String getEnterFrom() {
		if (!isRoomAvailable()) return null;
		return ((BaseKKRoom) room.getRoomActivity()).getEnterFrom();
	}

	@Override
	public void onRoomClose() {
		if (!isRoomAvailable()) return;
		room.getRoomActivity().onRoomClose();
	}

	@Override
	public void onRoomCreated() {
		if (!isRoomAvailable()) return;
		// Only an active fragment tells the activity that the room was created.
		if (room.isActive()) {
			room.getRoomActivity().onRoomCreated();
		}
	}

	@Override
	public void onRoomShown() {
		if (!isRoomAvailable()) return;
		if (room != null && room.isActive() && room.getRoomActivity() !=null) {
			room.getRoomActivity().onRoomShown();
		}
	}

	@Override
	public boolean isVideoPlaying() {
		if (!isRoomAvailable()) return false;
		return ((BaseKKRoom) room.getRoomActivity()).isVideoPlaying();
	}

	@Override
	public boolean isFinishing() {
		// No room counts as finishing, so callers stop on it.
		if (room == null || !isRoomAvailable())
			return true;
		return room.getRoomActivity().isFinishing();
	}

	@Override
	public void setMultiVideo(boolean multiVideo) {
		this.multiVideo = multiVideo;
	}

	@Override
	public void switchPkLayout(boolean enable) {
		if (!isRoomAvailable()) return;
		if (enable) {
			((BaseKKRoom) room.getRoomActivity()).enterPkLayout();
		} else {
			((BaseKKRoom) room.getRoomActivity()).exitPkLayout();
		}
	}

	@Override
	public void showVideoView() {
		if (!isRoomAvailable()) return;
		((BaseKKRoom) room.getRoomActivity()).showVideoView();
	}

	@Override
	public void onLeaveRoom() {
		if (!isRoomAvailable()) return;
		((BaseKKRoom) room.getRoomActivity()).getPresenter().onLeaveRoom();
	}

	public boolean isRoomAvailable() {
		// Both the fragment and its activity must exist; getRoomActivity may return null.
		return room != null && room.getRoomActivity() != null;
	}

	// ---- the room state hooks, each the presenter's matching call

	/** The fragment's view is made: the room counts as created, and its socket opens once all are. */
	@Override
	public void onResume() {
		onRoomCreated();
		connectSocketIfCreated();
	}

	/** Drops the fragment; nothing is forwarded after this. */
	@Override
	public void onDestroy() {
		// After this, every guarded call returns early.
		room = null;
	}

	@Override
	public void onEnterRoom() {
		onRoomCreated();
	}

	@Override
	public void onExitRoom() {
		onRoomClose();
	}

	@Override
	public void onPauseRoom() {
		setVideoPaused(true);
	}

	@Override
	public void setAudioEnabled(boolean enabled) {
		// Not guarded, so it still takes effect after onDestroy.
		if (enabled) {
			AudioFocusManager.getInstance().requestFocus();
		} else {
			AudioFocusManager.getInstance().abandonFocus();
		}
	}

	@Override
	public void onStateReset() {
		if (!isRoomAvailable()) return;
		room.onRoomReload();
	}

	@Override
	public String getStateName() {
		// For example, with no room this gives "finishing"; with a room and a playing video it
		// gives "playing"; otherwise it gives "idle".
		if (isFinishing()) {
			return "finishing";
		}
		return isVideoPlaying() ? "playing" : "idle";
	}

	@Override
	public void onStateChanged() {
		if (!isRoomAvailable()) return;
		room.onRoomDataChanged();
	}

	@Override
	public void onRetry() {
		// A retry only tries the socket again, and that call itself checks whether the room was
		// created.
		connectSocketIfCreated();
	}

	@Override
	public boolean isActive() {
		return isRoomAvailable() && room.isActive();
	}

	@Override
	public boolean isReady() {
		// isRoomInited is the flag that RoomFragmentBroadcaster sets in onRoomInfoInited.
		return isRoomAvailable() && room.isRoomInited();
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			showVideoView();
		} else {
			hideVideoView();
		}
	}

	@Override
	public void onBecomeVisible() {
		onRoomShown();
	}

	@Override
	public void onBecomeHidden() {
		// Only the video is hidden, and becoming visible again goes through onRoomShown.
		hideVideoView();
	}

	@Override
	public void closeRoom() {
		onRoomClose();
	}

	/** The fragment's own more menu opens. */
	@Override
	public void showMore() {
		if (!isRoomAvailable()) return;
		room.showMoreMenu();
	}

	/** The login opens for this room, so that the user comes back to it. */
	@Override
	public void showLogin() {
		if (!isRoomAvailable()) return;
		AppUtil.startLogin(room.getRoomActivity(), room.getRoomId());
	}

	/** Asks the server again for the room's information and gifts. */
	@Override
	public void refreshRoom() {
		if (!isRoomAvailable()) return;
		room.refreshRoomData();
	}

	@Override
	public void refresh() {
		// Same as refreshRoom.
		refreshRoom();
	}
}
