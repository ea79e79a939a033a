/*
 * Maps an upgrade level to the card drawable, light drawable, button background, text color, sound
 * and avatar size used by the upgrade dialog, plus two index lookups. Each lookup walks its
 * threshold array in order and takes the first bucket whose threshold is above the level. Levels
 * at or above the last threshold therefore land in the last bucket.
 */
package com.galmeto.meshow.room.upgrade;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.noober.background.drawable.DrawableCreator;

public class UpgradeLevelStyles {
    /**
     * Each threshold is an exclusive upper bound for its bucket, and every array must stay in
     * ascending order for the if-chains below to work.
     */
    private static final int[] cardThresholds = {10, 20, 30, 40, 50, 60, 71};// 达成条件 根据达成条件换卡片背景
    private static final int[] lightThresholds = {30, 40, 50, 60, 71}; // 达成条件 根据达成条件换光芒
    private static final int[] colorThresholds = {40, 50, 60, 71};// 根据达成条件换颜色
    public static final int[] tierThresholds = {10, 20, 60, 71}; // 达成条件
    public static final int[] levelThresholds = {10, 20, 30, 40, 50, 60, 71}; // 级别
    public static final int[] musicThresholds = {20, 50, 71};

    /**
     * Levels below the first amountOptions entry get a 104 dp square, and all others get 133 dp.
     * The view's existing params are changed in place and returned, so the caller must set them
     * back on the view.
     */
    public static ViewGroup.LayoutParams applyAvatarLayout(int upgradeLevel, View avatarLayout) {
        final ViewGroup.LayoutParams layoutParams = avatarLayout.getLayoutParams();
        if (upgradeLevel < AppEnvironment.amountOptions[0]) {
            layoutParams.width = AppUtil.dpToPx(104);
            layoutParams.height = AppUtil.dpToPx(104);
        } else {
            layoutParams.width = AppUtil.dpToPx(133);
            layoutParams.height = AppUtil.dpToPx(133);
        }
        return layoutParams;
    }

    /**
     * For example, level 25 is not under 10 or 20 but is under 30, so it gets the 20_29 card. Any
     * level of 60 or above, including levels past 71, gets the 60_70 card.
     */
    public static Drawable getCardDrawable(final int level) {
        if (level < cardThresholds[0]) {
            return ResourceUtil.getDrawable(R.drawable.kk_upgrade_level_card_01_10);
        } else if (level < cardThresholds[1]) {
            return ResourceUtil.getDrawable(R.drawable.kk_upgrade_level_card_11_19);
        } else if (level < cardThresholds[2]) {
            return ResourceUtil.getDrawable(R.drawable.kk_upgrade_level_card_20_29);
        } else if (level < cardThresholds[3]) {
            return ResourceUtil.getDrawable(R.drawable.kk_upgrade_level_card_30_39);
        } else if (level < cardThresholds[4]) {
            return ResourceUtil.getDrawable(R.drawable.kk_upgrade_level_card_40_49);
        } else if (level < cardThresholds[5]) {
            return ResourceUtil.getDrawable(R.drawable.kk_upgrade_level_card_50_59);
        } else if (level < cardThresholds[6]) {
            return ResourceUtil.getDrawable(R.drawable.kk_upgrade_level_card_60_70);
        } else {
            return ResourceUtil.getDrawable(R.drawable.kk_upgrade_level_card_60_70);
        }
    }

    /**
     * Levels below 30 get the 1_3 light. Level 45 is under 50, so it gets light_5, and any level
     * of 60 or above gets light_7.
     */
    public static Drawable getLightDrawable(int level) {
        if (level < lightThresholds[0]) {
            return ResourceUtil.getDrawable(R.drawable.kk_upgrade_level_light_1_3);
        } else if (level < lightThresholds[1]) {
            return ResourceUtil.getDrawable(R.drawable.kk_upgrade_level_light_4);
        } else if (level < lightThresholds[2]) {
            return ResourceUtil.getDrawable(R.drawable.kk_upgrade_level_light_5);
        } else if (level < lightThresholds[3]) {
            return ResourceUtil.getDrawable(R.drawable.kk_upgrade_level_light_6);
        } else if (level < lightThresholds[4]) {
            return ResourceUtil.getDrawable(R.drawable.kk_upgrade_level_light_7);
        } else {
            return ResourceUtil.getDrawable(R.drawable.kk_upgrade_level_light_7);
        }
    }

    /**
     * Returns 0 to 6; for example, 9 gives 0, 10 gives 1, and any level from 60 upward gives 6.
     */
    public static int getLevelIndex(int level) {
        if (level < levelThresholds[0]) {
            return 0;
        } else if (level < levelThresholds[1]) {
            return 1;
        } else if (level < levelThresholds[2]) {
            return 2;
        } else if (level < levelThresholds[3]) {
            return 3;
        } else if (level < levelThresholds[4]) {
            return 4;
        } else if (level < levelThresholds[5]) {
            return 5;
        } else if (level < levelThresholds[6]) {
            return 6;
        } else {
            return 6;
        }
    }

    /**
     * This uses the same buckets as getCardDrawable, and levels from 60 up share the last color.
     * The chosen color is wrapped in a solid drawable with 16 dp rounded corners.
     */
    public static Drawable getCardBackground(int upgradeLevel) {
        int colorRes = 0;
        if (upgradeLevel < cardThresholds[0]) {
            colorRes = ResourceUtil.getColor(R.color.kk_14CCCC);
        } else if (upgradeLevel < cardThresholds[1]) {
            colorRes = ResourceUtil.getColor(R.color.kk_37ABE6);
        } else if (upgradeLevel < cardThresholds[2]) {
            colorRes = ResourceUtil.getColor(R.color.kk_CB9A6F);
        } else if (upgradeLevel < cardThresholds[3]) {
            colorRes = ResourceUtil.getColor(R.color.kk_A9B2CC);
        } else if (upgradeLevel < cardThresholds[4]) {
            colorRes = ResourceUtil.getColor(R.color.kk_FFAE00);
        } else if (upgradeLevel < cardThresholds[5]) {
            colorRes = ResourceUtil.getColor(R.color.kk_46B2DF);
        } else if (upgradeLevel < cardThresholds[6]) {
            colorRes = ResourceUtil.getColor(R.color.kk_E738DC);
        } else {
            colorRes = ResourceUtil.getColor(R.color.kk_E738DC);
        }
        return new DrawableCreator.Builder()
                .setCornersRadius(AppUtil.dpToPx(16))
                .setSolidColor(colorRes).build();
    }

    /**
     * Level 20 is not under 20, so it gets music_2, and any level of 50 or above gets music_3.
     */
    public static int getMusicRes(int level) {
        if (level < musicThresholds[0]) {
            return R.raw.kk_upgrade_level_music_1;
        } else if (level < musicThresholds[1]) {
            return R.raw.kk_upgrade_level_music_2;
        } else if (level < musicThresholds[2]) {
            return R.raw.kk_upgrade_level_music_3;
        } else {
            return R.raw.kk_upgrade_level_music_3;
        }
    }

    /**
     * Levels below 40 share one color. The ranges 40 to 49, 50 to 59 and 60 to 70 each get their
     * own color, and 71 and above use a separate final color.
     */
    public static int getLevelTextColor(int level) {
        if (level < colorThresholds[0]) {
            return ResourceUtil.getColor(R.color.kk_363636);
        } else if (level < colorThresholds[1]) {
            return ResourceUtil.getColor(R.color.kk_B36B00);
        } else if (level < colorThresholds[2]) {
            return ResourceUtil.getColor(R.color.kk_007EB2);
        } else if (level < colorThresholds[3]) {
            return ResourceUtil.getColor(R.color.kk_DF00D4);
        } else {
            return ResourceUtil.getColor(R.color.kk_333333);
        }
    }

    /**
     * Returns 0 to 3; for example, 15 gives 1, 30 gives 2, and any level of 60 or above gives 3.
     */
    public static int getTierIndex(int level) {
        if (level < tierThresholds[0]) {
            return 0;
        } else if (level < tierThresholds[1]) {
            return 1;
        } else if (level < tierThresholds[2]) {
            return 2;
        } else if (level < tierThresholds[3]) {
            return 3;
        } else {
            return 3;
        }
    }
}
