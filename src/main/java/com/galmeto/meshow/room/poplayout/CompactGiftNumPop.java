/*
 * Places the inherited camera-setting popup as a narrower bottom-left panel: 190dp wide, inset
 * 14dp from the left, with its bottom edge held 99dp above the screen bottom.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.AppUtil;

public class CompactGiftNumPop extends CameraSettingPop{

	public CompactGiftNumPop(Context context, boolean darkStyle, CameraSettingListener listener) {
		super(context, darkStyle, listener);
	}

	@Override
	public int getWidth() {
		return AppUtil.dpToPx(190f);
	}

	@Override
	public int getLocationX() {
		return AppUtil.dpToPx(14);
	}

	@Override
	public int getLocationY() {
		// Y is measured from the top: with a 1920px screen, a 300px height and 99dp at 297px, the
		// popup sits at 1323.
		return AppEnvironment.screenHeight - getHeight() - AppUtil.dpToPx(99);
	}
}
