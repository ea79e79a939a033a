/*
 * Manages a small back-play strip inside a given root view, which shows a room's image, nickname
 * and a frame animation. Tapping the strip calls enterRoom for the stored playingRoom. The close
 * button runs stopBackPlay, which tears down video and socket and submits a -65464 status-0
 * message. onResult2 reacts to CallMessage types -65464, -65534 and -65463, sharing playingRoom
 * and the LocalSettings pending-update flag with the click handlers; the flag is set when a room
 * is shown and cleared when a message hides the strip. The constructor registers with
 * CallbackManager, so onActivityDestroy must be called to drop that registration.
 */
package com.galmeto.meshow.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.listener.RefreshListener;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.sns.message.SocketManager;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.video.VideoManager;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.LocalSettings;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class BackPlayManager implements RefreshListener, Callback2<ResponseParser>{
	/**
	 * Key returned by registerWithTag; it is set to null once unregistered, so later destroy calls
	 * do nothing.
	 */
	private String listenerKey;
	Context context;
	View rootView;
	View backPlayArea;
	CircleImageView actorAvatar;
	TextView actorNameView;
	ImageView playingAnimation;
	ImageView closeButton;
	/**
	 * Room from the last -65464 status-1 message carrying a LiveRoomInfo; null after a status-0 or
	 * -65534 hide, and then enterRoom does nothing.
	 */
	private LiveRoomInfo playingRoom;
	
	public BackPlayManager(Context context, View root) {
		this.context = context;
		this.rootView = root;
		listenerKey = CallbackManager.getInstance().registerWithTag(this, "BackPlayingMgr");
		initViews();
	}
	
	/**
	 * Hides the strip and frees video, socket and play state, but leaves playingRoom and the
	 * pending-update flag as they are; the submitted request carries the type and status of the
	 * onResult2 branch that clears them.
	 */
	private void stopBackPlay() {
		backPlayArea.setVisibility(View.GONE);
		VideoManager.getInstance().releaseAll();
		// The connection is resumed before it is released, and both steps are skipped when there
		// is no SocketManager instance.
		if (SocketManager.getInstance()!= null) {
			SocketManager.getInstance().resumeConnection();
			SocketManager.getInstance().releaseConnection();
		}
		KKCommonApplication.getInstance().resetPlayState();
		CallbackManager.getInstance().submitRequest(new RequestTask() {

			@Override
			public CallMessage createMessage() {
				CallMessage msg = new CallMessage();
				msg.setStatus(0);
				return msg;
			}

			@Override
			public int getRequestType() {
				return -65464;
			}
			
		});
		KKCommonApplication.getInstance().resetPlayState();
	}
	
	/**
	 * The cast needs context to be an Activity; the transition is applied right after the room is
	 * entered.
	 */
	private void enterRoom() {
		if (playingRoom == null)
			return;
		AppUtil.enterRoom(context, playingRoom.getUserId(), playingRoom.getRoomId(), playingRoom.getRoomSource(), playingRoom.getStreamType());
		((Activity) context).overridePendingTransition(R.anim.kk_casual_chat_room_in, R.anim.kk_casual_main_out);
	}
	
	/**
	 * 初始化界面控件.
	 */
	private void initViews() {
		backPlayArea = rootView.findViewById(R.id.backplay_area);
		backPlayArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				enterRoom();
				NBSActionInstrumentation.onClickEventExit();
			}	
		});
		actorAvatar = (CircleImageView) backPlayArea.findViewById(R.id.backplay_actor);
		actorNameView = (TextView) rootView.findViewById(R.id.backplay_actor_name);
		playingAnimation = (ImageView) rootView.findViewById(R.id.backplaying_animation);
		
		closeButton = (ImageView) rootView.findViewById(R.id.backplay_close);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				stopBackPlay();
				NBSActionInstrumentation.onClickEventExit();
			}	
		});
	}
	
	/**
	 * 处理收到的消息
	 * */
	@Override
	public void onResult2(final ResponseParser event) throws Exception {
		
		// Events that are not a CallMessage, and CallMessage types other than the three below, are
		// ignored.
		if(event instanceof CallMessage){
			CallMessage message = (CallMessage) event;	
			switch (event.getType()) {
			case -65534:
				// Acts only on status 0 while the flag is set. The release is posted to a Handler
				// bound to the calling thread's Looper, so it runs after this callback returns and
				// needs that thread to have a Looper.
				if (message.getStatus() == 0 && LocalSettings.getInstance().isPendingUpdate()) {
					backPlayArea.setVisibility(View.GONE);
					LocalSettings.getInstance().setPendingUpdate(false);
					playingRoom = null;
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							VideoManager.getInstance().releaseAll();
							SocketManager.getInstance().resumeConnection();
							SocketManager.getInstance().releaseConnection();
						}
					});
					
				}
				break;
			case -65463:
				if (LocalSettings.getInstance().isPendingUpdate()) {
					stopBackPlay();
				}
				break;
			case -65464:
				switch (message.getStatus()) {
				case 0:
					backPlayArea.setVisibility(View.GONE);
					LocalSettings.getInstance().setPendingUpdate(false);
					playingRoom = null;
					break;
				case 1:
					// The strip turns visible before the data is checked; data that is not a
					// LiveRoomInfo returns with the previous room and views left in place.
					backPlayArea.setVisibility(View.VISIBLE);
					Object data = message.getData();
					if (data != null && data instanceof LiveRoomInfo) {
						playingRoom = (LiveRoomInfo) data;
						String avatar;
						// A room source other than 1 uses the room image; source 1 uses the poster
						// URL when a poster path exists, else the avatar. Any empty result falls
						// back to the avatar, so source 1 without a poster path gives the avatar
						// URL.
						if (playingRoom.getRoomSource() != 1) {
							avatar = playingRoom.getRoomImageUrl();
						}
						else {
							if (playingRoom.getPosterPath()== null)
								avatar = playingRoom.getAvatarUrl();
							else avatar = playingRoom.getPosterUrl();
						}
						if (TextUtils.isEmpty(avatar)) {
							avatar = playingRoom.getAvatarUrl();
						}
						AvatarImageLoader.loadResizedAvatar(context, playingRoom.getState(), AppUtil.dpToPx(60),
								avatar, actorAvatar);
						LocalSettings.getInstance().setPendingUpdate(true);
						actorNameView.setText(playingRoom.getNickName());
						AnimationDrawable drawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.kk_dynamic_play_img_black);
						playingAnimation.setBackground(drawable);
						drawable.start();
					} else {
						return;
					}
				}
				
			default:
					 break;
			 }
		}		
	}

	@Override
	public void onActivityResume() {
	}

	@Override
	public void onActivityPause() {
	}

	@Override
	public void onActivityDestroy() {
		if (listenerKey != null) {
			CallbackManager.getInstance().unregister(listenerKey);
			listenerKey = null;
		}
		
	}


}
