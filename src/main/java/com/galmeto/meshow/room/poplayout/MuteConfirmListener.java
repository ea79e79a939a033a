/*
 * Confirms UserInfoPop's mute dialog by asking the owner's action listener to flip the owner's
 * muted flag for the owner's userId.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.DialogInterface;

class MuteConfirmListener implements DialogInterface.OnClickListener{

		private final UserInfoPop owner;

		MuteConfirmListener(UserInfoPop owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			owner.actionListener.onAudioStateClick(owner.userId, !owner.muted);
		}
	}
