/*
 * Plays the inherited ribbon flutter animation at one fixed upgrade level. It loads that level's
 * tier frames once and then starts the ticker.
 */
package com.galmeto.meshow.room.UI.vert.mgr.luckyshovel;

import android.content.Context;
import android.util.AttributeSet;

import com.galmeto.meshow.room.upgrade.RibbonFlutterView;
import com.galmeto.meshow.room.upgrade.UpgradeLevelStyles;

public class LuckyFlutterView extends RibbonFlutterView {

    public LuckyFlutterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The started flag makes repeat calls do nothing. startTicker is posted, so it runs from the
     * view's message queue after the frames have been loaded.
     */
    public void initShovelView() {
        if (started) {
            return;
        }
        started = true;
        upgradeLevel = 57;
        levelIndex = UpgradeLevelStyles.getLevelIndex(upgradeLevel);
        int tierIndex = UpgradeLevelStyles.getTierIndex(upgradeLevel);
        loadFrameDrawables(tierIndex);
        post(this::startTicker);
    }
}
