/*
 * Places the bottom bar and the first-charge view by giving both the same bottom margin. The
 * margin is passed in directly, derived from the device width, or scaled from a ratio of that
 * width. Only applyMargin also asks the player control to refresh.
 */
package com.galmeto.meshow.room.overlay2;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.bangim.core.message.MessageManager;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.overlay.BottomLineManager;
import com.galmeto.meshow.room.overlay.RoomEventView;
import com.galmeto.meshow.room.overlay.RoomPlayerControl;
import com.galmeto.meshow.room.vert.control.managers.BottomBarManager;

public class BottomMarginPanel extends BottomBarManager implements MessageManager.ChatMessageListener, RoomEventView.VisibilityListener, RoomEventView.SwitchListener, Callback2<ResponseParser> {

	private RoomPlayerControl host;

	public BottomMarginPanel(Context context, View rootView, RoomPlayerControl playerControl) {
		super(context, rootView, playerControl);
		host = playerControl;
	}

	@Override
	public void onKeyboardHide() {
		super.onKeyboardHide();
	}

	public void applyMargin(boolean skipRefresh, int margin) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
		params.setMargins(0, 0, 0, margin);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLayout.setLayoutParams(params);
		// Both views receive the same params object, so they share one margin.
		firstChargePeriscope.setLayoutParams(params);
		if (skipRefresh) {
			return;
		}
		host.refresh();
	}

	public void resetMargin(){
		// Example: on a 1080 px wide device the margin is (int)(1080 * 10 / 11) = 981 px.
		int margin = (int) (AppEnvironment.deviceWidth * 10.f / 11);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
		params.setMargins(0, 0, 0, margin);
		bottomLayout.setLayoutParams(params);
		firstChargePeriscope.setLayoutParams(params);
	}

	public void setMarginRatio(float ratio) {
		// A ratio of -1 leaves the layout unchanged.
		if (ratio == -1)
			return;
		int margin = (int) (ratio * AppEnvironment.deviceWidth);
		// Example: ratio 0.5 on a 1080 px width gives 540. If that exceeds fallbackHeight minus
		// heightOffset, the margin is set to -1 instead.
		if (margin > AppEnvironment.fallbackHeight - AppEnvironment.heightOffset) {
			margin = -1;
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
		params.setMargins(0, 0, 0, margin);
		bottomLayout.setLayoutParams(params);
		firstChargePeriscope.setLayoutParams(params);
	}
}
