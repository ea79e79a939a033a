/*
 * Runs the host side of a multi-person audio room. initControllers builds a seat controller
 * (PkSeasonDialog) and a preview panel on top of the parent's controllers, then binds the bottom
 * bar to the seat controller. Room messages come in through the adapter from createRoomAdapter.
 * Each one is posted to the UI thread and is applied to the seat manager only when its result code
 * is 0. Starting live from the preview collapses the layout through adjustLayoutHeight, which
 * clears the shared expanded flag that getMicState reads. The listener callbacks are built lazily
 * and cached in protected fields, so a subclass can supply its own.
 */
package com.galmeto.meshow.push.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.MessageKindFlags;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.bottombar.BottomBar;
import com.galmeto.meshow.push.bottombar.MultiAudioBottomBar;
import com.galmeto.meshow.push.overlay.PanelActions;
import com.galmeto.meshow.push.overlay.PreviewPanel;
import com.galmeto.meshow.room.GiftQueue;
import com.galmeto.meshow.room.net.message.RoomMessageListener;
import com.galmeto.meshow.room.multimic.PkSeasonDialog;
import com.galmeto.meshow.room.multimic.VoicePartySeatPop;
import com.galmeto.meshow.room.overlay.DelegatingRoomListener;
import com.galmeto.meshow.room.overlay.PkPropsController;
import com.galmeto.meshow.room.overlay.RoomGiftPopup;
import com.galmeto.meshow.room.poplayout.UserInfoPop;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.List;

public class AudioPushFragment extends BasePushFragment {
	/**
	 * Set in initControllers and null before then, which is why shouldInterceptBack and the push
	 * callback check it.
	 */
	protected PreviewPanel previewController;
	protected PkSeasonDialog controller;
	/**
	 * Stays true until adjustLayoutHeight clears it, and no shown code sets it back. It switches
	 * getMicState from 152 dp to 83 dp.
	 */
	protected boolean expanded = true;


	@Override
	public void onStateChanged(int state) {
		super.onStateChanged(state);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.kk_meshow_audio_vert_push_fragment, container, false);
	}


	@Override
	protected void initControllers() {
		super.initControllers();
		// The seat controller is created before the bottom bar is bound to it below. The
		// instanceof check skips binding when a subclass supplies another kind of bar.
		controller = addView(createMultiController());
		previewController = addView(createPreviewController());
		if (streamController != null && streamController instanceof MultiAudioBottomBar) {
			((MultiAudioBottomBar) streamController).bindDataSource(controller);
		}
	}

	@Override
	@NonNull
	protected BottomBar createStreamController() {
		return new MultiAudioBottomBar(getRoomActivity(), rootView2, createPopupCallback(), popupManager, false);
	}

	/**
	 * getMode is 5 here and 6 in VideoPushFragment, so this one factory gives each subclass its
	 * own mode.
	 */
	protected PkSeasonDialog createMultiController() {
		return new PkSeasonDialog(getRoomActivity(), getMode(), rootView2, popupManager, getControllerCallback());
	}

	@Override
	protected boolean shouldInterceptBack() {
		// Once a preview panel exists, back is intercepted only while the preview shows. The
		// superclass decides only when no panel was created.
		if (previewController != null) {
			return previewController.isPreviewVisible();
		}
		return super.shouldInterceptBack();
	}

	protected PreviewPanel createPreviewController() {
		// The fourth argument is true unless the activity is pushing audio only.
		return new PreviewPanel(getRoomActivity(), rootView2, getPreviewMode(), !getRoomActivity().isAudioOnlyPush(), popupManager, getPreviewCallback());
	}

	protected PkSeasonDialog.PkSeasonListener controllerCallback;

	/**
	 * Built on first call and cached. VideoPushFragment overrides this method with its own
	 * listener but stores it in the same field.
	 */
	protected PkSeasonDialog.PkSeasonListener getControllerCallback() {
		if (controllerCallback == null) {
			controllerCallback = new PkSeasonDialog.PkSeasonListener() {
				@Override
				public RoomController getRoom() {
					return roomController;
				}

				@Override
				public void onRefresh() {

				}

				@Override
				public void onRequestClose() {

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
				public void onMuteChanged(boolean isLocalMic) {
					setMicMuted(isLocalMic);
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

	protected String getStatPage() {
		// Mode 6, which VideoPushFragment uses, reports under the video page name. Every other
		// mode reports under the audio page name.
		if (6 == getMode()) {
			return "multi_video_host_set_fubar_page";
		}
		return "multi_audio_host_fubar_page";
	}

	protected PreviewPanel.PreviewCallback previewCallback;

	protected PreviewPanel.PreviewCallback getPreviewCallback() {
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
					getRoomActivity().changeToMultiAudioOrVideoPush(false);
				}

				@Override
				public void selectVoiceParty() {

				}

				@Override
				public void startLive() {
					// The push starts first. Then the layout collapses, so later getMicState calls
					// return the smaller height. Only then is onLiveStarted notified.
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

	protected PreviewPanel.PreviewType getPreviewMode() {
		return PreviewPanel.PreviewType.MultiAudio;
	}

	protected UserInfoPop.UserActionListener seatPopListener;

	/**
	 * Creates the seat popup listener only once. onUserSelected calls this before attaching it, so
	 * the popup never receives a null listener from there.
	 */
	protected void initMicListener() {
		if (null == seatPopListener) {
			seatPopListener = new UserInfoPop.UserActionListener() {

				@Override
				public void onAvatarClick(long userId) {
					openUserCard(userId);
				}

				@Override
				public void onFollowClick(long userId) {
					requestFollow(userId);
				}

				@Override
				public void onAudioStateClick(long uid, boolean mute) {
					// Looks up the seat that uid holds. A user without a seat gets no request and
					// no report. Otherwise the seat index addresses the mute request, and the
					// event is reported under getStatPage.
					RoomUserInfo user = controller.getSeatManager().getSeatByUserId(uid);
					if (user != null) {
						controller.getAudienceState().sendSeatMute(user.seatIndex, mute);
						EventReporter.report(getStatPage(), "mute");
					}
				}

				@Override
				public void onKickClick(long uid) {
					RoomUserInfo user = controller.getSeatManager().getSeatByUserId(uid);
					if (user != null) {
						controller.getAudienceState().disconnect(uid, user.seatIndex);
						EventReporter.report(getStatPage(), "disconnect");
					}
				}
			};
		}
	}

	/**
	 * Returns a new adapter on each call, and createLuckyGiftView passes it to the seat popup.
	 * Banner calls are skipped while interactionController is null. The gift calls go straight to
	 * giftManager.
	 */
	protected PkPropsController createRoomCallback() {
		return new PkPropsController() {
			@Override
			public void show() {
				if (interactionController != null) {
					interactionController.resumeBanner();
				}
			}

			@Override
			public void release() {
				dismissChatInput();
				giftManager.release();
			}

			@Override
			public void setListener(GiftQueue.Listener listener) {
				giftManager.setListener(listener);
			}

			@Override
			public void start() {

			}

			@Override
			public void reset() {
				if (interactionController != null) {
					interactionController.resumeBannerAsync();
				}
			}

			@Override
			public boolean isRunning() {
				return giftManager.getGiftQueue().isRunning();
			}

			@Override
			public void setMuted(boolean muted) {

			}

			@Override
			public boolean isEnabled() {
				return checkGuestAccess();
			}

			@Override
			public boolean isShowing() {
				return isRoomInited();
			}

			@Override
			public void stop() {
				giftManager.stop();
			}
		};
	}

	@Override
	protected DelegatingRoomListener createPopupCallback() {
		// Wraps the superclass popup callback. startTimer reapplies the current user's flag state.
		// canHandle answers true until the seat controller exists.
		return new DelegatingRoomListener(super.createPopupCallback()) {
			@Override
			public void startTimer() {
				if (controller != null) {
					controller.applyCurrentUserState(controller.isCurrentUserFlagged());
				}
			}

			@Override
			public boolean canHandle() {
				if (controller != null) {
					return controller.isCurrentUserFlagged();
				}
				return true;
			}
		};
	}

	public void setMicMuted(boolean isMicOpened) {
		// The flag is passed unchanged to the activity's setMicMuted.
		getRoomActivity().setMicMuted(isMicOpened);
	}

	@Override
	public void onCameraOpened() {

	}

	protected void adjustLayoutHeight() {
		// The flag is cleared at once on the calling thread, while the layout work is posted to
		// the UI thread.
		expanded = false;
		runOnUiThreadSafe(() -> {
			controller.getVideoManager().resetDateMargin();
			if (giftManager != null) {
				// Equals fallbackHeight minus fixedWidth minus 459 dp in five parts. At 2 px per
				// dp, with fallbackHeight 2000 and fixedWidth 720, it gives 2000 - 720 - 918 =
				// 362.
				int boardBottom = AppEnvironment.fallbackHeight - AppUtil.dpToPx(83)
						- AppUtil.dpToPx(50) - AppEnvironment.fixedWidth - AppUtil.dpToPx(286)
						- AppUtil.dpToPx(40);
				giftManager.setBottomMargin(boardBottom);
				// The host panel margin is updated only when giftManager is also present.
				if (hostPanelController != null) {
					hostPanelController.setBottomMargin(boardBottom, false);
				}
			}
		});

	}

	protected void onUserSelected(RoomMember member, boolean isAnchor, boolean byRank) {
		// The popup opens only when the panel is a VoicePartySeatPop and member is non-null. The
		// refresh at the end runs for any existing panel.
		if (luckGiftPanel != null) {
			if (luckGiftPanel instanceof VoicePartySeatPop && null != member) {
				initMicListener();
				((VoicePartySeatPop) luckGiftPanel).showPopupWith(member, isAnchor, byRank);
				((VoicePartySeatPop) luckGiftPanel).setPopListener(seatPopListener);
			}
			luckGiftPanel.onResumeRefresh();
		}

	}

	@Override
	public int getRoomType() {
		return MessageKindFlags.PUSH_AUDIO;
	}

	@Override
	protected RoomGiftPopup createLuckyGiftView() {
		return new VoicePartySeatPop(getRoomActivity(), rootView2, createRoomCallback(), popupManager, currentDialog, getRoomId(), getRoomType2(), getRoom());
	}

	protected int getMode() {
		return 5;
	}

	@Override
	public void onBroadcastState(int state) {

	}

	/**
	 * Wraps the superclass listener, so its events still reach the parent. Each override here
	 * posts its work to the UI thread.
	 */
	@Override
	public MessageListener createRoomAdapter() {
		MessageListener messageListener = super.createRoomAdapter();
		return new RoomMessageListener(messageListener) {

			@Override
			public void onUserAdded(int result, UserInfo userInfo) {
				runOnUiThreadSafe(() -> {
					if (result == 0) {
						// A result other than 0 is ignored, and the same rule holds for each
						// result-bearing event below.
						controller.getSeatManager().addToQueue(userInfo);
					}
				});
			}

			@Override
			public void onUserLeft(int result, long userId) {
				runOnUiThreadSafe(() -> {
					if (result == 0) {
						controller.getSeatManager().kickSeatUser(userId);
					}
				});

			}

			@Override
			public void onRankChanged(int result, int rank, int roomSource) {
				runOnUiThreadSafe(() -> {
					if (result == 0) {
						controller.getSeatManager().updateRank(rank, roomSource);
					}
				});
			}

			@Override
			public void onRefuseResult(int result, long userId) {
				runOnUiThreadSafe(() -> {
					if (result == 0) {
						controller.getSeatManager().removeQueueUser(userId);
					}
				});
			}

			@Override
			public void onAcceptResult(int result, long userId) {
				runOnUiThreadSafe(() -> {
					if (result == 0) {
						controller.getSeatManager().removeFromQueue(userId);
					}
				});
			}

			@Override
			public void onUserUpdated(int result, RoomUserInfo roomUserInfo) {
				runOnUiThreadSafe(() -> {
					if (result == 0) {
						controller.getSeatManager().updateSeat(roomUserInfo);
					}
				});
			}

			@Override
			public void onOpenSeatResult(int result, int position) {
				runOnUiThreadSafe(() -> {
					if (result == 0) {
						// Opening a seat sets status 0, and closing it sets status 1.
						controller.getSeatManager().setSeatStatusByNo(position, 0);
					}
				});
			}

			@Override
			public void onCloseSeatResult(int result, int position) {
				runOnUiThreadSafe(() -> {
					if (result == 0) {
						controller.getSeatManager().setSeatStatusByNo(position, 1);
					}
				});
			}

			@Override
			public void onSeatListReceived(List<RoomUserInfo> list) {
				// Carries no result code, so the received list always replaces the seats.
				runOnUiThreadSafe(() -> controller.getSeatManager().setSeats(list));
			}

			@Override
			public void onMicStateChanged(int result, int position, boolean isMicOpen) {
				runOnUiThreadSafe(() -> {
					if (result == 0) {
						controller.getSeatManager().setMicState(position, isMicOpen);
					}
				});
			}

			@Override
			public void onSeatStateChanged(int result, int position, int sex, int level) {
				runOnUiThreadSafe(() -> {
					if (result == 0) {
						controller.getSeatManager().setSeatEffect(position, sex, level);
						if (luckGiftPanel instanceof VoicePartySeatPop) {
							// The emoji flag is on only when level equals 1.
							boolean flag = level == 1;
							((VoicePartySeatPop) luckGiftPanel).setShowEmojiFlag(flag);
						}
						// The more panel refreshes only when the local user sits at the changed
						// position.
						if (controller.getSeatManager().getSeatNoByUserId(LocalSettings.getInstance().getUserId()) == position) {
							if (streamController != null) {
								streamController.refreshMorePanel();
							}
						}
					}
				});
			}

			@Override
			public void onUserKicked(int result, int position, long userId) {
				runOnUiThreadSafe(() -> {
					if (result == 0) {
						// Clears the user from the popup before removing them from the seat.
						if (luckGiftPanel instanceof VoicePartySeatPop) {
							((VoicePartySeatPop) luckGiftPanel).clearPopupUser(userId);
						}
						controller.getSeatManager().kickSeatUser(userId);
					}
				});
			}
		};
	}


	@Override
	public void onRoomRefresh() {
		super.onRoomRefresh();
		if (controller != null) {
			// Seat config is refreshed after the parent's refresh, and skipped if initControllers
			// has not yet created the controller.
			controller.refreshConfig();
		}
	}

	@Override
	public void onNetworkQuality(int netlevel, int level) {

	}

	@Override
	public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
		// Relies on controller having been created in initControllers, since there is no null
		// check.
		controller.updateVolumes(speakers, totalVolume);
	}

	@Override
	public void setRemoteView(long uid, SurfaceView view) {

	}

	@Override
	public void onFirstFrame() {

	}

	@Override
	public void onError(String error, int level) {

	}

	@Override
	public void onRoomClosed() {

	}

	@Override
	public void onLayoutScale(float x, float y) {

	}

	@Override
	public void onUserJoined(long userId, int channelId) {

	}

	@Override
	public void onPreviewReady() {

	}

	@Override
	protected PanelActions getPushCallback() {
		// Delegates to the superclass actions. isClearActive is true only while the preview shows.
		PanelActions original = super.getPushCallback();
		return new PanelActions() {

			@Override
			public boolean isClearActive() {
				if (previewController != null) {
					return previewController.isPreviewVisible();
				}
				return false;
			}

			@Override
			public void onClick() {
				original.onClick();
			}

			@Override
			public void onExit() {
				original.onExit();
				// The close click is reported only if the preview is still visible after the
				// original onExit runs.
				if (previewController != null && previewController.isPreviewVisible()) {
					EventReporter.report("preview_page", "close_click");
				}
			}

			@Override
			public void onClearShown() {
				original.onClearShown();
			}

			@Override
			public void onAudience() {
				original.onAudience();
			}
		};
	}

	@Override
	public void onPreviewStopped() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onMuteChanged() {

	}
}
