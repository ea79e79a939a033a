/*
 * Supplies a PopupContent with no view, no background, no animation, zero size and position, and a
 * release that does nothing, for places that need a popup content object that shows nothing.
 */
package com.galmeto.meshow.room.poplayout;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.galmeto.kkcommon.pop.PopupContent;

public class EmptyPop implements PopupContent {

	@Override
	public Drawable getBackground() {
		return null;
	}

	@Override
	public int getAnimationStyle() {
		return 0;
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public boolean isOutsideTouchable() {
		return false;
	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public int getLocationY() {
		return 0;
	}

	@Override
	public int getLocationX() {
		return 0;
	}

	@Override
	public void release() {

	}
}
