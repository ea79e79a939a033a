/*
 * GoldTaskPanel2 subclass whose task list comes from GoldTaskItemFactory and whose tab indicator
 * uses the kk_682193 color for selected text and bar. Its reward effect adds a 38dp gold icon at
 * the center of the room view. Over 800 ms it shrinks the icon to 60% and slides it onto the
 * screen position of btMyGold, then removes it.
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
public class GoldFlyLeftPage extends GoldTaskPanel2 {

    public GoldFlyLeftPage(Context context, View view, boolean needGradient) {
        super(context, view, needGradient, false);
    }

    @Override
    public void initExtraViews() {
        tabIndicator.setTabTextColors(ContextCompat.getColor(context, R.color.kk_682193), ContextCompat.getColor(context, R.color.kk_d8d8d8));
        tabIndicator.setIndicatorWidth(AppUtil.dpToPx(72));
        tabIndicator.setIndicatorBg(R.color.kk_682193);
    }

    @Override
    protected void flyGoldIcon(final ViewGroup room, final ImageView btMyGold) {
        if (room == null) return;
        if (btMyGold == null) return;
        final ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.kk_gold_icon_1_3_nomal);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtil.dpToPx(38), AppUtil.dpToPx(38));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        icon.setLayoutParams(params);
        room.addView(icon);

        // Screen coordinates of btMyGold are read once, before the animation starts, so later
        // movement of the button is not followed.
        final int[] iconLocation = new int[]{0, 0};
        btMyGold.getLocationOnScreen(iconLocation);
        ValueAnimator dropGoldIconAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        dropGoldIconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (icon == null) return;
                icon.setScaleX(1 - 0.4f * value);
                icon.setScaleY(1 - 0.4f * value);

                // 19dp is half the 38dp icon, so in a screen-wide room the icon's left edge starts
                // at deviceWidth/2 - 19dp and ends at the button's x minus 7dp. For example, at
                // density 3 with width 1080 and button x 100, the shift is -(540 - 57 - 100 + 21)
                // = -404.
                icon.setTranslationX(-(AppEnvironment.deviceWidth / 2 - AppUtil.dpToPx(19) - iconLocation[0] + AppUtil.dpToPx(7)) * value);
                // The vertical shift runs from the screen's half height to the button's top, plus
                // 19dp less 16dp. Multiplying by value keeps the motion linear over the 800 ms.
                icon.setTranslationY((iconLocation[1] - AppEnvironment.realHeight / 2 + AppUtil.dpToPx(19) - AppUtil.dpToPx(16)) * value);
            }
        });

        dropGoldIconAnimator.setDuration(800);
        dropGoldIconAnimator.start();
        dropGoldIconAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The temporary icon is detached at the end so repeated rewards do not pile up
                // views in the room.
                room.removeView(icon);
            }
        });
    }

    @Override
    public GoldTaskListPage createTaskList() {
        return new GoldTaskItemFactory(context);
    }
}
