/*
 * Room header for the push screen. It shows the room avatar, name and visitor count, and it can
 * swap in a next-anchor banner. showNextActor slides the channel cover and swaps in the banner
 * when the slide ends. The banner hides itself after ten seconds. Hiding clears the banner text,
 * then 500 ms later slides the cover back and shows the normal panel again. The hide runnable is
 * shared, so a new banner cancels the pending hide and restarts its ten-second timer.
 */
package com.galmeto.meshow.push.roominfo;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.anim.SimpleAnimationListener;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AnimationUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.push.overlay.DismissListener;
import com.galmeto.meshow.room.R;

public class RoomInfoPanel implements RoomInfoListener {


	View rootView;

	View panelView;
	ImageView avatar;
	TextView roomName;
	TextView visitorNum;

	// 下一位主播
	View nextActorPanel;
	TextView nextTitle;
	TextView nextActorName;
	View channelCover;

	private Handler hideHandler;
	private final Runnable hideNextActorRunnable = new Runnable() {
		@Override
		public void run() {
			hideNextActor();
		}
	};

	@Override
	public void setOnlineNum(int onlineNum) {
		visitorNum.setText(ResourceUtil.getString(R.string.kk_onlive_num, String.valueOf(onlineNum)));
	}

	@Override
	public void setRoomInfo(LiveRoomInfo roomInfo) {
		// No null check here, unlike FansInfoPanel; a null room name is shown as the text "null".
		AvatarImageLoader
				.loadAvatar(
						avatar.getContext(), roomInfo.getRoomAvatarUrl(),
						avatar);
		roomInfo.getNickname();
		roomName.setText(String.valueOf(roomInfo.getRoomName()));
	}

	/**
	 * This header has no fan count view, so fan updates are dropped.
	 */
	@Override
	public void updateFansCount(int fansCount) {
	}

	@Override
	public void bindViews(View rootView, DismissListener listener) {
		this.rootView = rootView;
		panelView = rootView.findViewById(R.id.base_roominfo_panel);
		avatar = rootView.findViewById(R.id.channel_avatar);
		roomName = rootView.findViewById(R.id.room_name);
		visitorNum = rootView.findViewById(R.id.visitor_num);

		nextActorPanel = rootView.findViewById(R.id.nextactor_panel);
		nextTitle = rootView.findViewById(R.id.next_title);
		nextActorName = rootView.findViewById(R.id.next_actor_name);
		channelCover = rootView.findViewById(R.id.channel_cover);
	}

	public void showNextActor(final String actorName) {
		// Cancelling first keeps an old timer from hiding the new banner early.
		if (hideHandler != null) {
			hideHandler.removeCallbacks(hideNextActorRunnable);
		}
		channelCover.clearAnimation();
		TranslateAnimation translateAnimation = AnimationUtil.createTranslateAnimation(500, 0, -310, 0, 0);
		translateAnimation.setRepeatCount(0);
		channelCover.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				panelView.setVisibility(View.GONE);
				nextActorPanel.setVisibility(View.VISIBLE);
				nextTitle.setVisibility(View.VISIBLE);
				nextActorName.setVisibility(View.VISIBLE);
				nextActorName.setText(actorName);
				// The handler is created lazily on the thread running the animation callback, and
				// reused after that.
				if (hideHandler == null) {
					hideHandler = new Handler();
				}
				hideHandler.removeCallbacks(hideNextActorRunnable);
				hideHandler.postDelayed(hideNextActorRunnable, 10 * 1000L);
			}
		});
	}

	private void hideNextActor() {

		nextTitle.setVisibility(View.GONE);
		nextActorName.setVisibility(View.GONE);

		// This handler is new on each call, so the delayed slide-back cannot be cancelled by
		// showNextActor.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				channelCover.clearAnimation();
				// Reverses the offsets used in showNextActor, sliding the cover back the way it
				// came.
				TranslateAnimation translateAnimation = AnimationUtil.createTranslateAnimation(500, -310, 0, 0, 0);
				translateAnimation.setRepeatCount(0);
				channelCover.startAnimation(translateAnimation);
				nextActorPanel.setVisibility(View.GONE);
				panelView.setVisibility(View.VISIBLE);
				translateAnimation.setAnimationListener(new SimpleAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {

					}
				});
			}
		}, 500);


	}

}
