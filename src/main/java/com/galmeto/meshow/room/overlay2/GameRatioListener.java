/*
 * A panel callback that also receives the layout ratio changes forwarded by GamePanel.
 */
package com.galmeto.meshow.room.overlay2;

import com.galmeto.meshow.room.overlay.PanelCallback;

public interface GameRatioListener extends PanelCallback {
	void onRatioChanged(float ratio);
}
