/*
 * Handles the confirm button of the kick dialog from UserInfoPop: it passes the owner's userId to
 * the action listener if one is set, then dismisses the owner's popup layer.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.DialogInterface;

class KickConfirmListener implements DialogInterface.OnClickListener {

		private final UserInfoPop owner;

		KickConfirmListener(UserInfoPop owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			if (owner.actionListener != null) {
				owner.actionListener
					.onKickClick(owner.userId);
			}
			owner.popListener.dismiss();
		}
	}
