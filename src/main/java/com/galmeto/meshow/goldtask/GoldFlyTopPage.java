/*
 * GoldTaskPanel2 subclass backed by GoldTaskPanel as its task list, used by GoldTaskPop. Its
 * reward effect adds a 38dp gold icon at the top center of the room view. Over 800 ms it shrinks
 * the icon to 60% and slides it onto the screen position of btMyGold, then removes it.
 */
package com.galmeto.meshow.goldtask;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.SimpleAnimatorListener;
import com.galmeto.meshow.room.R;

/**
 * Flying gold effect
 */
public class GoldFlyTopPage extends GoldTaskPanel2 {

    public GoldFlyTopPage(Context context, View view, boolean needGradient) {
        super(context, view, needGradient, true);
    }

    @Override
    protected void flyGoldIcon(final ViewGroup room, final ImageView btMyGold) {
        if (room == null) return;
        if (btMyGold == null) return;
        final ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.kk_gold_icon_1_3_nomal);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtil.dpToPx(38), AppUtil.dpToPx(38));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        icon.setLayoutParams(params);
        room.addView(icon);
        final int[] iconLocation = new int[]{0, 0};
        // The button position is taken once in screen coordinates, while the room's height is read
        // again on every frame.
        btMyGold.getLocationOnScreen(iconLocation);
        final ValueAnimator dropGoldIconAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        dropGoldIconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (icon == null) return;
                icon.setScaleX(1 - 0.4f * value);
                icon.setScaleY(1 - 0.4f * value);

                // This uses the same horizontal path as GoldFlyLeftPage, but the icon ends 6dp
                // instead of 7dp left of the button's x.
                icon.setTranslationX(-(AppEnvironment.deviceWidth / 2 - AppUtil.dpToPx(19) - iconLocation[0] + AppUtil.dpToPx(6)) * value);
                // If the room's bottom is at the screen bottom, realHeight - measuredHeight is the
                // room's top on screen. The shift is then the button's offset below the room top,
                // less 11dp. For example, with room 1176px, realHeight 2340 and button y 2000:
                // 1176 - 2340 + 2000 = 836, minus 11dp.
                icon.setTranslationY((room.getMeasuredHeight() - AppEnvironment.realHeight + iconLocation[1] - AppUtil.dpToPx(11)) * value);
            }
        });

        dropGoldIconAnimator.setDuration(800);
        dropGoldIconAnimator.start();
        dropGoldIconAnimator.addListener(new SimpleAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Detaching the icon keeps the room free of finished effect views.
                room.removeView(icon);
            }
        });
    }

    @Override
    public void initExtraViews() {
        tabIndicator.setTabTextColors(ContextCompat.getColor(context, R.color.kk_682193), ContextCompat.getColor(context, R.color.kk_d8d8d8));
        tabIndicator.setIndicatorWidth(AppUtil.dpToPx(72));
        tabIndicator.setIndicatorBg(R.color.kk_682193);
    }

    @Override
    public GoldTaskListPage createTaskList() {
        return new GoldTaskPanel(context);
    }
}
