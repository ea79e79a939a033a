/*
 * Drives the local side of a multi-seat mic room on top of MultipleVideoManager: it owns a push
 * engine, fetches the app id and channel id for the current room, asks for microphone and camera
 * permission, and joins or leaves the channel as the view shows, hides or changes room. Seat-list
 * updates from the base class decide whether the engine runs in anchor or audience mode. When the
 * list arrives before the channel is joined, that decision is stored in checkAnchorModeAfterJoin
 * and run from onJoinSuccess. Connection-loss callbacks stop the push, clear the seats and destroy
 * the engine, and a later initEngine builds a new one.
 */
package com.galmeto.meshow.room.multimic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetMicConfigReq;
import com.galmeto.kkcommon.struct.EmoticonInfo;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.kkcommon.util.FileManager;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.permission.PermissionCallback;
import com.galmeto.kkcommon.util.permission.PermissionNames;
import com.galmeto.kkcommon.util.permission.PermissionRequest;
import com.galmeto.kkpush.push.BasePushSession;
import com.galmeto.kkpush.push.MixedStreamPushSession;
import com.galmeto.kkpush.push.VideoPushSession;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.List;

public class MultipleAudienceManager extends MultipleVideoManager {
	private static final String TAG = "MultipleAudienceManager";

	private String appId;
	private String channelId;
	/**
	 * Deferred join, set by joinChannel when either id is missing, run by the config response on
	 * success and then cleared.
	 */
	private ExecutableTask afterAppIdCallback;

	protected long roomId;
	private int roomSource;
	/**
	 * Counts failed config responses and is reset on success and on room change; the toast and
	 * session end fire once it exceeds 3.
	 */
	private int appIdRequestFailCount = 0;

	/**
	 * Null until initEngine picks a type, and again after onRoomChange or a connection-loss
	 * callback destroys it; every use is null-guarded, so calls made meanwhile do nothing.
	 */
	protected BasePushSession engine;
	private Dialog dialog;
	/**
	 * Seat-mode check saved when the seat list arrives before the channel is joined; onJoinSuccess
	 * runs and clears it, and leaveChannel or destroy drop it.
	 */
	private Runnable checkAnchorModeAfterJoin;
	/**
	 * Only ever set true in this class; once set, later permission results skip the extra
	 * microphone check.
	 */
	private boolean hasJoinedChannel;
	/**
	 * Keeps a second permission request from starting while one is pending.
	 */
	private boolean isRequestingPermission = false;

	public MultipleAudienceManager(Context ctx, int type, View layout, PopupLayer pop, @NonNull MicHost controller) {
		super(ctx, type, layout, pop, controller);
		// Runs after the base constructor and after field initialisers, so engineEventHandler is
		// already set when it is passed to the new engine.
		initEngine();
	}

	private void endMicSession() {
		if (host != null && host.getRoom() != null){
			// Skipped when the host or its room controller is missing.
			host.getRoom().onStop();
		}
	}

	private boolean isCurrentAnchorMode() {
		if (engine == null)
			return false;
		return engine.isLiveMode();
	}

	private synchronized void joinChannel() {
		Logger.logDebug(TAG, "joinChannel mAppId = "+appId+" mChannelId = "+channelId);
		// A running push is left alone, so repeat calls from onShow or the deferred task do
		// nothing.
		if (engine == null || engine.isPushing())
			return;
		// Without both ids the join is parked in afterAppIdCallback and re-entered from the config
		// response. The method is synchronized on the same monitor as leaveChannel's block, so
		// this check and the push start cannot interleave with a stop.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(channelId)) {
			afterAppIdCallback = new ExecutableTask() {
				@Override
				public void execute() {
					joinChannel();
				}
			};
			requestAppIdAndChannelId(roomId, roomSource);
		} else {
			// The ids are applied before the restart and push, so the restarted engine uses the
			// ids just fetched.
			engine.setAppIdAndChannelId(appId, channelId);
			engine.restartEngine();
			engine.startPush(null);
			Logger.logDebug(TAG, "joinChannel end");
		}
	}

	private void requestAppIdAndChannelId(long roomId, int roomSrc) {
		Logger.logDebug(TAG, "requestMyAppIdAndChannelId **  request ** roomId = " + roomId + " ** roomSource = " + roomSrc);
		// The response arrives later through the parser callback; on success it stores both ids
		// and runs any parked join. A failure does not resend the request, so the count only grows
		// when some later join asks again.
		RequestDispatcher.getInstance().submit(new GetMicConfigReq(context, roomId, roomSrc, parser -> {
			if (parser.isSuccess()) {
				this.appId = parser.getAppId();
				this.channelId = parser.getChannelId();
				Logger.logDebug(TAG, "requestMyAppIdAndChannelId **  onResponse Success mAppId" + this.appId + "  mChannelId = " + this.channelId+" mRunAfterGetAppIdAndChanelId = "+afterAppIdCallback);
				appIdRequestFailCount = 0;
				if (afterAppIdCallback != null) {
					afterAppIdCallback.execute();
					afterAppIdCallback = null;
				}
			} else {
				Logger.logDebug(TAG, "requestMyAppIdAndChannelId **  onResponse Failed");
				appIdRequestFailCount++;
				// Example: three failures in a row only log; the fourth shows the toast and ends
				// the session, and so does each further failure until a success resets the count.
				if (appIdRequestFailCount > 3) {
					AppUtil.showToastByResId(context, R.string.kk_meshow_mic_get_config_err);
					endMicSession();
				}
			}
		}));
	}

	private void requestPermissionAndJoinChannel() {
		Logger.logDebug(TAG, "requestPermissionAndJoinChannel isRequestingPermission = " + isRequestingPermission);
		if (isRequestingPermission)
			return;
		// Cleared again on every onResult path; onDenied leaves it unchanged.
		isRequestingPermission = true;
		PermissionRequest request = PermissionRequest.of((Activity)context);
		request.setOptions(true, true);
		request.addPermission(PermissionNames.Permission.MICROPHONE);
		request.addPermission(PermissionNames.Permission.CAMERA);
		request.request(new PermissionCallback() {
			@Override
			public void onResult(List<String> grantedList, boolean isAllGranted) {
				if (isAllGranted) {
					// Even with every permission granted, a first join still checks microphone
					// access through AppUtil and shows the permission dialog instead of joining
					// when that check fails.
					if (!hasJoinedChannel && !AppUtil.hasMicPermission()) {
						AppUtil.showPermissionDialogFor(PermissionNames.Permission.MICROPHONE, false);
						isRequestingPermission = false;
						return;
					}
					joinChannel();
				}
				// Reached when not all permissions were granted or after joinChannel; either way a
				// later onShow may ask again.
				isRequestingPermission = false;
			}

			@Override
			public void onDenied(List<String> deniedList) {

			}
		});
	}

	@Override
	public void onShow() {
		Logger.logDebug(TAG, "online");
		super.onShow();
		// The base class first asks for the mic list; joining then waits on the permission result.
		requestPermissionAndJoinChannel();
	}

	@Override
	protected void setAnchorMode() {
		Logger.logDebug(TAG, "setAnchorMode");
		if (engine != null) {
			engine.toggleFlash();
		}
	}

	@Override
	protected void setAudienceMode() {
		Logger.logDebug(TAG, "setAudienceMode");
		if (engine != null) {
			engine.setPushUrl(null);
			engine.restartEngine();
		}
	}

	@Override
	protected void switchCamera() {
		Logger.logDebug(TAG, "switchCamera");
		if (engine != null) {
			engine.onPushFailed();
		}
	}

	@Override
	public void onHide() {
		Logger.logDebug(TAG, "offline");
		// The channel is left before the base class clears seats and the idle layout.
		leaveChannel();
		super.onHide();
	}

	protected void initEngine() {
		Logger.logDebug(TAG, "initEngine mType = " + engineType);
		// An existing engine is kept, so a new one is built only after the old one is destroyed
		// and nulled.
		if (engine != null) {
			return;
		}
		// Type 2 and type 1 pick the session class; any other value leaves engine null, and every
		// engine call in this class becomes a no-op.
		if (engineType == 2) {
			engine = new VideoPushSession(context, LocalSettings.getInstance().getUserId(), false, engineEventHandler);
		} else if (engineType == 1) {
			engine = new MixedStreamPushSession(context, LocalSettings.getInstance().getUserId(), false, engineEventHandler);
		}
	}

	protected boolean isInChannel() {
		if (engine == null) {
			return false;
		}

		return engine.isInChannel();
	}

	@Override
	public void onRoomChanged(LiveRoomInfo room) {
		// Ids are cleared so the next join fetches config for the new room instead of reusing the
		// old channel.
		appId = null;
		channelId = null;
		appIdRequestFailCount = 0;
		// Leaves while roomId still names the old room and the engine may still be pushing on its
		// channel.
		leaveChannel();
		roomId = room.getRoomId();
		roomSource = room.getRoomSource();
		Logger.logDebug(TAG, "onNewRoom mRoomId = " + roomId + " mRoomSource = " + roomSource);
		super.onRoomChanged(room);
		// Rebuilds the engine if onRoomChange or a connection loss destroyed it.
		initEngine();
		// The room shows once its info is in: its seats are asked for and its channel joined.
		onShow();
	}

	protected void leaveChannel() {
		Logger.logDebug(TAG, "leaveChannel");
		synchronized (this) {
			// Same monitor as joinChannel. The pending seat-mode check is dropped only when a push
			// was actually stopped.
			if (engine != null && engine.isPushing()) {
				engine.stopPush();
				checkAnchorModeAfterJoin = null;
			}
		}
	}

	// 房间切换
	public void onRoomChange() {
		// Tells the server the user's own state first: a seated user's seat index goes to
		// sendSeatClose, a queued user sends a snapshot request, and a plain listener sends
		// nothing.
		Logger.logDebug(TAG, "onRoomChange");
		if (seatManager.isSelfOnSeat()) {
			RoomUserInfo mySeat = seatManager.getSeatByUserId(CommonSetting.getInstance().getUserId());
			if (mySeat != null) {
				audienceState.sendSeatClose(mySeat.seatIndex);
			}
		} else if (seatManager.isSelfInQueue()) {
			audienceState.sendSnapshotRequest();
		}
		videoManager.hideIdleLayout();
		seatManager.kickAllSeatUsers();

		// Destroyed and nulled so the initEngine in onRoomChanged builds a fresh engine.
		if (engine != null) {
			engine.destroy();
			engine = null;
		}
	}

	@Override
	public void destroy() {
		Logger.logDebug(TAG, "destroy");
		super.destroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Dropped so a late join callback finds nothing to run; the engine is destroyed here, but
		// the field keeps its reference.
		checkAnchorModeAfterJoin = null;
		if (engine != null) {
			engine.destroy();
		}
	}

	public void sendChatMessage(String text) {
		// Null or empty text never reaches the engine's onStatus.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		if (engine != null) {
			engine.onStatus(text);
		}
	}

	public void showEndMicDialog() {
		// Kept in a field so destroy can dismiss it; confirming ends the mic session, cancelling
		// only dismisses.
		dialog = AppUtil.showDialogWithTwoButtons(context, null,
				AppUtil.getResStringApp(R.string.kk_meshow_mic_end_mic),
				AppUtil.getResStringApp(R.string.kk_meshow_mic_end_mic_done),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Here dialog is the listener's own parameter, which hides the field of
						// the same name.
						dialog.dismiss();
						endMicSession();
					}
				},
				AppUtil.getResStringApp(R.string.kk_meshow_mic_end_mic_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(@NonNull DialogInterface dlg, int btn) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}, true);
	}

	@Override
	public boolean handleBack(boolean isEnterTo) {
		// Every path returns true, so the back press is always consumed: a seated or queued user
		// with isEnterTo gets the confirm dialog, and everyone else ends the session at once.
		if (isEnterTo && (getSeatManager().isSelfOnSeat() || getSeatManager().isSelfInQueue())) {
			showEndMicDialog();
			return true;
		} else {
			endMicSession();
		}
		return true;
	}

	@Override
	public void onChannelMessage(String msgJson, int userId) {
		if (engine != null)
			engine.onPushError(msgJson, userId);
	}

	@Override
	public void onMediaQualityChanged(int width, int height) {
		if (engine != null)
			engine.onResolutionChanged(width, height);
	}

	@Override
	public void onStreamUrlChanged(EmoticonInfo emoticon) {
		if (engine != null) {
			// Null clears the URL. Otherwise the emoticon URL is appended to FileManager's path
			// with nothing in between, e.g. path "/data/fx/" and url "a.png" give
			// "/data/fx/a.png".
			if (emoticon == null) {
				engine.setPushUrl(null);
			} else {
				String path = FileManager.getInstance().getPath();
				String url = path + emoticon.getUrl();
				engine.setPushUrl(url);
			}
		}
	}

	@Override
	protected void onSeatListUpdated(List<RoomUserInfo> seats) {
		Logger.logDebug(TAG, "onGotSeatList seats = " + seats);
		// Three cases: seated and in the channel applies live mode and a closed mic now; seated
		// but not yet joined stores the same steps for onJoinSuccess, replacing any earlier stored
		// check; not seated but still live in the channel falls back to audience mode.
		if (seatManager.isSelfOnSeat()) {
			Logger.logDebug(TAG, "onGotSeatList isInChannel() = " + isInChannel() + " isCurrentAchorMode() = " + isCurrentAnchorMode());
			if (isInChannel()) {
				if (!isCurrentAnchorMode()) {
					setAnchorMode();
				}
				RoomUserInfo mySeat = seatManager.getSeatByUserId(CommonSetting.getInstance().getUserId());
				Logger.logDebug(TAG, "onGotSeatList mySeat = " + mySeat + " mySeat.isAudioOpen() = " + (mySeat == null ? "null" : "" + mySeat.isAudioOpen()));
				// Only a closed mic is applied here; an open seat leaves the engine's current
				// state alone.
				if (mySeat != null && !mySeat.isAudioOpen()) {
					setAudioOpen(false);
				}
			} else {
				checkAnchorModeAfterJoin = () -> {
					Logger.logDebug(TAG, "onGotSeatList checkAnchorModeAfterJoinChannel   isCurrentAchorMode() = " + isCurrentAnchorMode());
					if (!isCurrentAnchorMode()) {
						setAnchorMode();
					}
					RoomUserInfo mySeat = seatManager.getSeatByUserId(CommonSetting.getInstance().getUserId());
					Logger.logDebug(TAG, "onGotSeatList checkAnchorModeAfterJoinChannel   mySeat = " + mySeat + " mySeat.isAudioOpen() = " + (mySeat == null ? "null" : "" + mySeat.isAudioOpen()));
					if (mySeat != null && !mySeat.isAudioOpen()) {
						setAudioOpen(false);
					}
				};
			}
		} else if (isInChannel() && isCurrentAnchorMode()) {
			setAudienceMode();
		}
	}

	@Override
	public void setAudioOpen(boolean isOpen) {
		Logger.logDebug(TAG, "onOffAudio isOpen = " + isOpen);
		if (engine != null) {
			engine.setBeauty(isOpen);
		}
	}

	@Override
	protected void onCameraToggled() {
		Logger.logDebug(TAG, "onOffCamera");
		if (engine != null) {
			engine.toggleMic();
		}
	}

	protected void afterJoinChannel(){

	}

	/**
	 * This initialiser runs before the constructor body's initEngine, so the engine is built with
	 * this handler. Its callbacks bridge engine events back to the seat views.
	 */
	protected PushCallbackAdapter engineEventHandler = new PushCallbackAdapter() {
		@Override
		public void onJoinSuccess(String channel, int uid) {
			Logger.logDebug(TAG, "onJoinChannelSuccess channel = " + channel + " uid = " + uid+" mHadJoinedChannel = "+hasJoinedChannel+" checkAnchorModeAfterJoinChannel = "+String.valueOf(checkAnchorModeAfterJoin));
			// Runs the stored seat-mode check once, then the subclass hook.
			hasJoinedChannel = true;
			if (checkAnchorModeAfterJoin != null) {
				checkAnchorModeAfterJoin.run();
				checkAnchorModeAfterJoin = null;
			}
			afterJoinChannel();
		}

		@Override
		public void onPushStopped() {
		}

		@Override
		public void setLocalVideo(long userId, SurfaceView surfaceV) {
			Logger.logDebug(TAG,"onCreatePreviewSurface userId = "+userId+" surfaceV = "+surfaceV);
			// Local and remote surfaces take the same path: renderPreview posts attachSurface
			// through runOnMainThread.
			renderPreview(userId, surfaceV);
		}

		@Override
		public void startPreview() {
			Logger.logDebug(TAG, "onOpenCameraFailed ");
		}

		@Override
		public void onUserOffline(long uid, int reason) {
			Logger.logDebug(TAG, "onUserOffline uid = " + uid + " reason = " + reason);
		}

		@Override
		public void onUserJoined(int uid) {
			Logger.logDebug(TAG, "onUserJoined uid = " + uid);
		}

		@Override
		public void onNetworkStateChanged(boolean enable) {
			// Stops the push at once, then through runOnMainThread clears the seats and destroys
			// the engine under the class lock, so this cannot overlap joinChannel or leaveChannel.
			// The enable flag is not read, and the socket reconnect is requested without waiting
			// for the posted work.
			leaveChannel();
			runOnMainThread(()->{
				videoManager.hideIdleLayout();
				seatManager.kickAllSeatUsers();
				synchronized (MultipleAudienceManager.this) {
					if (engine != null) {
						engine.destroy();
						engine = null;
					}
				}
			});
			if (host != null && host.getRoom() != null){
				Logger.logDebug(TAG,"onConnectionInterrupted call forceReConnectSocket");
				host.getRoom().forceReConnectSocket();
			}
		}

		@Override
		public void onError(int errorCode) {
			Logger.logDebug(TAG, "onError errorCode = " + errorCode);
		}

		@Override
		public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfo, int totalVolume) {
			Logger.logDebug(TAG, "onAudioVolumeIndication audioVolumeInfos = " + audioVolumeInfo);
			// The seat manager receives the volumes through runOnMainThread.
			updateVolumes(audioVolumeInfo, totalVolume);
		}

		@Override
		public void switchCamera() {
			AppUtil.showToastMessage(AppUtil.getResStringApp(R.string.kk_switch_camera_front_tip));
		}

		@Override
		public void disableVideo() {
			AppUtil.showToastMessage(AppUtil.getResStringApp(R.string.kk_switch_camera_back_tip));
		}

		@Override
		public void onConnectionLost() {
			Logger.logDebug(TAG, "onConnectionLost");
			// Same teardown as onConnectionInterrupted plus a no-network toast, but with no socket
			// reconnect.
			AppUtil.showToastResId(R.string.kk_home_error_no_network);
			leaveChannel();
			runOnMainThread(()->{
				videoManager.hideIdleLayout();
				seatManager.kickAllSeatUsers();
				synchronized (MultipleAudienceManager.this) {
					if (engine != null) {
						engine.destroy();
						engine = null;
					}
				}
			});
		}

		@Override
		public void onConnectionInterrupted() {
			Logger.logDebug(TAG, "onConnectionInterrupted ");
			leaveChannel();
			runOnMainThread(()->{
				videoManager.hideIdleLayout();
				seatManager.kickAllSeatUsers();
				synchronized (MultipleAudienceManager.this) {
					if (engine != null) {
						engine.destroy();
						engine = null;
					}
				}
			});
			if (host != null && host.getRoom() != null){
				Logger.logDebug(TAG,"onConnectionInterrupted call forceReConnectSocket");
				host.getRoom().forceReConnectSocket();
			}
		}

		@Override
		public void setRemoteVideo(long userId, SurfaceView surfaceV) {
			Logger.logDebug(TAG, "onCreateRenderView userId = " + userId + " surfaceV = " + surfaceV);
			renderPreview(userId, surfaceV);
		}

		@Override
		public void onAudioMixingPlaying() {
		}

		@Override
		public void onAudioMixingPaused() {
		}

		@Override
		public void onAudioMixingFinished() {
		}

		@Override
		public void onAudioMixingError(int error, int status) {
		}
	};
}
