/*
 * Reuses the audio host screen for a multi-person video room. It swaps in a video layout, a
 * PushBottomBar, mode 6, the MultiVideo preview type and the PUSH_MULTI_VIDEO room type, and keeps
 * the parent's seat message handling. Local and remote video surfaces go to the seat controller
 * for rendering. getUserRect maps a user to one cell of a fixed three-by-two grid through
 * getLayoutRect. Its own controller listener replaces the parent's, because the parent's
 * createMultiController calls getControllerCallback and so reaches this override. Close and
 * refresh requests from the seat controller become push start and restart on the activity.
 */
package com.galmeto.meshow.push.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.galmeto.kkcommon.MessageKindFlags;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.bottombar.BottomBar;
import com.galmeto.meshow.push.bottombar.PushBottomBar;
import com.galmeto.meshow.push.overlay.PreviewPanel;
import com.galmeto.meshow.room.multimic.PkSeasonDialog;

public class VideoPushFragment extends AudioPushFragment {


	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.kk_multi_video_vert_push_fragment, container, false);
	}

	@Override
	protected void initControllers() {
		// The parent has already created controller, so bindRoomModel receives the seat controller
		// built for mode 6.
		super.initControllers();
		if (streamController != null && streamController instanceof PushBottomBar) {
			((PushBottomBar) streamController).bindRoomModel(controller);
		}
	}

	@Override
	public Region getUserRect(long userId) {
		// The local user always maps to cell 0, whatever seat they hold.
		if (userId == LocalSettings.getInstance().getUserId()) {
			return getLayoutRect(0, userId);
		}
		// Returns null while the seat controller or its seat manager is missing, as well as for
		// users without a seat.
		if (controller == null || controller.getSeatManager() == null) {
			return null;
		}
		RoomUserInfo seatMember = controller.getSeatManager().getSeatByUserId(userId);
		if (seatMember != null) {
			// Other users are placed by their seat's position. A user without a seat gets null.
			return getLayoutRect(seatMember.position, userId);
		}
		return null;
	}

	@NonNull
	@Override
	protected BottomBar createStreamController() {
		return new PushBottomBar(getRoomActivity(), rootView2, createPopupCallback(), popupManager, false);
	}

	@Override
	protected PkSeasonDialog.PkSeasonListener getControllerCallback() {
		if (controllerCallback == null) {
			controllerCallback = new PkSeasonDialog.PkSeasonListener() {
				@Override
				public void onRequestClose() {
					// Calls the outer startLive, which only starts the push and skips the layout
					// collapse done by the preview callback.
					startLive();
				}

				@Override
				public RoomController getRoom() {
					return roomController;
				}

				@Override
				public void onRefresh() {
					// A refresh request restarts the push on the activity.
					restartLive();
				}

				@Override
				public void onOpenProfile() {

				}

				@Override
				public void onOpenRank() {

				}

				@Override
				public int getMicState() {
					if (expanded) {
						return AppUtil.dpToPx(152);
					}
					return AppUtil.dpToPx(83);
				}

				@Override
				public boolean isReady() {
					return checkGuestAccess();
				}

				@Override
				public void onSeatUpdated(RoomMember member, boolean isAnchor, boolean byRank) {
					onUserSelected(member, isAnchor, byRank);
				}

				@Override
				public void onMuteChanged(boolean isLocalMute) {
					setMicMuted(isLocalMute);
				}

				@Override
				public void onTouch(MotionEvent event) {

				}

				@Override
				public void onUserBlocked(long userId) {
					enterRoomById(userId);
				}
			};
		}
		return controllerCallback;
	}

	@Override
	protected int getMode() {
		return 6;
	}

	@Override
	public PreviewPanel.PreviewCallback getPreviewCallback() {
		if (previewCallback == null) {
			previewCallback = new PreviewPanel.PreviewCallback() {
				@Override
				public void switchCamera() {

				}

				@Override
				public void openBeauty() {

				}

				@Override
				public void selectVideoParty() {

				}

				@Override
				public void selectVoiceParty() {
					// Switches the push with true, then tells the controller the local user's seat
					// changed.
					getRoomActivity().changeToMultiAudioOrVideoPush(true);
					if (controller != null) {
						controller.onSeatChanged(LocalSettings.getInstance().getUserId());
					}
				}

				@Override
				public void startLive() {
					getRoomActivity().startPush();
					adjustLayoutHeight();
					onLiveStarted();
				}

				@Override
				public void onPreviewReset() {

				}

				@Override
				public void selectLive() {
					getRoomActivity().changeVideoPush();
				}

				@Override
				public int getSelectedType() {
					return getRoomType2();
				}
			};
		}
		return previewCallback;
	}

	// Seats form a grid of three columns and two rows, each cell a third wide and half high.
	public Region getLayoutRect(int rank, long uid) {
		// Returns null for a negative rank or uid, and for any rank above 5. For example, rank 4
		// gives left 1/3, top 1/2 and size 1/3 by 1/2, the middle cell of the lower row. The uid
		// is cast to int.
		if (rank < 0) return null;
		if (uid < 0) return null;

		switch (rank) {
			case 0:
				return AppUtil.createSimpleRegion((int) uid, 0, 0, 1 / 3f
						, 1 / 2f, 0);
			case 1:
				return AppUtil.createSimpleRegion((int) uid, 1 / 3f, 0, 1 / 3f
						, 1 / 2f, 0);
			case 2:
				return AppUtil.createSimpleRegion((int) uid, 2 / 3f, 0, 1 / 3f
						, 1 / 2f, 0);
			case 3:
				return AppUtil.createSimpleRegion((int) uid, 0, 1 / 2f, 1 / 3f
						, 1 / 2f, 0);
			case 4:
				return AppUtil.createSimpleRegion((int) uid, 1 / 3f, 1 / 2f, 1 / 3f
						, 1 / 2f, 0);
			case 5:
				return AppUtil.createSimpleRegion((int) uid, 2 / 3f, 1 / 2f, 1 / 3f
						, 1 / 2f, 0);
		}
		return null;
	}

	@Override
	protected PreviewPanel.PreviewType getPreviewMode() {
		return PreviewPanel.PreviewType.MultiVideo;
	}

	@Override
	public void setRemoteView(long uid, SurfaceView view) {
		// The remote surface is rendered for uid, and nothing happens until controller exists.
		if (controller != null) {
			controller.renderPreview(uid, view);
		}
	}

	@Override
	public int getRoomType() {
		return MessageKindFlags.PUSH_MULTI_VIDEO;
	}

	@Override
	public void onBroadcastState(int state) {
		super.onBroadcastState(state);
	}

	@Override
	public void onUserJoined(long userId, int channelId) {
		super.onUserJoined(userId, channelId);
	}

	@Override
	public void onFrontCameraSwitched() {
		super.onFrontCameraSwitched();
		// The toast is shown after the superclass handles the switch.
		AppUtil.showToastMessage(AppUtil.getResStringApp(R.string.kk_switch_camera_front_tip));
	}

	@Override
	public void onBackCameraSwitched() {
		super.onBackCameraSwitched();
		AppUtil.showToastMessage(AppUtil.getResStringApp(R.string.kk_switch_camera_back_tip));
	}

	@Override
	public void onError(String error, int level) {
		super.onError(error, level);
	}

	@Override
	public void onFirstFrame() {

	}

	@Override
	public void setLocalView(long userId, SurfaceView view) {
		if (controller != null) {
			// The userId parameter is ignored: the surface is always rendered for the locally
			// stored user id.
			controller.renderPreview(LocalSettings.getInstance().getUserId(), view);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void restartLive() {
		// Unlike startLive, this asks the activity to restart the push.
		getRoomActivity().restartPush();
	}

	public void startLive() {
		getRoomActivity().startPush();
	}
}
