/*
 * Adds a user card to the gift popup built by GiftPopLayout, with avatar, nickname, follow, audio
 * and kick controls. bindUser stores the user, the muted flag and whether the audio and kick
 * controls appear. getView first builds the inherited view, then finds the card's views, wires
 * their clicks and fills them from that user, so bindUser must run before getView for the card to
 * show. Clicks go to UserActionListener, and mute and kick first open a confirm dialog whose
 * handlers read this object's package-private fields.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;

public class UserInfoPop extends GiftPopLayout {

	/**
	 * These fields must stay at least package-private, because KickConfirmListener and
	 * MuteConfirmListener read them.
	 */
	long userId;
	boolean muted;
	PopupLayer popListener;
	private UserInfo boundUser;

	// options
	private boolean showControls;

	// views
	private View userInfoView;
	private CircleImageView avatar;
	private TextView nickname;
	private View followView;
	private View audioStateView;
	private View kickView;

	// listener
	UserActionListener actionListener;

	public UserInfoPop(Context context, View anchor) {
		super(context, anchor);
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
		// The audio button is selected when the user is not muted, so setMuted(true) clears the
		// selection; before getView has found the button, only the flag changes.
		if(null!=this.audioStateView){
			if (muted)
				this.audioStateView.setSelected(false);
			else
				this.audioStateView.setSelected(true);
		}

	}

	/**
	 * @param showConrols 是否显示audio与kick控制按钮
	 * @param muted        用户的在麦/静麦状态
	 */
	public void bindUser(UserInfo userInfo, boolean showConrols,boolean muted) {
		// A null user is ignored, leaving the previous binding, userId and flags in place.
		if (null != userInfo) {
			this.userId = userInfo.getSessionStart();
			this.muted = muted;
			this.showControls = showConrols;
			this.boundUser = userInfo;
		}
	}

	@Override
	public View getView() {
		View contentView = super.getView();

		userInfoView=contentView.findViewById(R.id.user_info_view);
		avatar = (CircleImageView) contentView.findViewById(R.id.avatar);
		avatar.setBorderWidth(0);
		avatar.setOnClickListener(v -> {
			if (actionListener != null) {
				actionListener.onAvatarClick(userId);
			}
		});

		nickname = (TextView) contentView.findViewById(R.id.nickname);
		followView=contentView.findViewById(R.id.follow);
		audioStateView=contentView.findViewById(R.id.audio_state);
		kickView=contentView.findViewById(R.id.kick);

		followView.setOnClickListener(v -> {
			if (actionListener != null) {
				actionListener.onFollowClick(userId);
			}
		});

		audioStateView.setOnClickListener(v -> {
			if (actionListener != null) {
				// Unmuting goes straight to the listener without a dialog; muting asks for
				// confirmation first, and MuteConfirmListener then sends the change.
				if(muted){
					actionListener.onAudioStateClick(userId,!muted);
				}else{
					AppUtil.showDialogFull(context, null,
						AppUtil.getResStringApp(R.string.kk_mute_user_tip),
						AppUtil.getResStringApp(R.string.kk_ok),
						new MuteConfirmListener(this),
						AppUtil.getResStringApp(
							R.string.kk_cancel),
						null, true);
				}

			}
		});

		kickView.setOnClickListener(v -> {
			// The dialog opens even without an action listener; KickConfirmListener checks for one
			// and dismisses the popup either way.
			AppUtil.showDialogFull(context, null,
				AppUtil.getResStringApp(R.string.kk_kick_user_tip),
				AppUtil.getResStringApp(R.string.kk_ok),
				new KickConfirmListener(this),
				AppUtil.getResStringApp(R.string.kk_cancel), null,
				true);
		});
		
		// bindUI
		if(boundUser!= null){
			this.userInfoView.setVisibility(View.VISIBLE);

			AvatarImageLoader.loadResizedAvatar(context,boundUser.getState(),AppUtil.dpToPx(33.0f),boundUser.getDistrict(),avatar);
			nickname.setText(boundUser.getProvince());

			LocalSettings mLocalSettings = LocalSettings.getInstance();
			// The follow button is hidden when LocalSettings already records a follow of this
			// user.
			if(mLocalSettings.isFollowing(boundUser.getSessionStart()))
				followView.setVisibility(View.GONE);
			else
				followView.setVisibility(View.VISIBLE);

			if (showControls) {
				audioStateView.setVisibility(View.VISIBLE);
				kickView.setVisibility(View.VISIBLE);
				if (muted) {
					audioStateView.setSelected(false);
				} else {
					audioStateView.setSelected(true);
				}
			} else {
				audioStateView.setVisibility(View.GONE);
				kickView.setVisibility(View.GONE);
			}
		}else {
			userInfoView.setVisibility(View.GONE);
		}

		if (boundUser != null) {
			nameText.setEnabled(false);
		}else{
			nameText.setEnabled(true);
		}

		return contentView;
	}

	@Override
	public void release() {
		// Clears the binding so a reused popup shows no card until bindUser runs again.
		super.release();
		boundUser = null;
		showControls = false;
		userId = 0;
		muted = false;
	}

	public void setActionListener(UserActionListener listener) {
		this.actionListener = listener;
	}

	/**
	 * The argument is a hide flag: true hides the follow button and false shows it, and nothing
	 * happens before getView has found the view.
	 */
	public void setFollowVisible(boolean hide) {
		if(null!=followView){
			if(hide){
				followView.setVisibility(View.GONE);
			}else{
				followView.setVisibility(View.VISIBLE);
			}

		}
	}

	public interface UserActionListener {
		void onAvatarClick(long userId);
		void onFollowClick(long userId);
		void onAudioStateClick(long userId, boolean mute);
		void onKickClick(long userId);
	}

	/**
	 * Only this constructor sets popListener, which KickConfirmListener calls to dismiss the popup
	 * after a kick.
	 */
	public UserInfoPop(Context context, View anchor,PopupLayer p) {
		this(context,anchor);
		popListener = p;
	}

}
