/*
 * runThen adds a full-window layer to the decor view and grows it as a circle from the anchor's
 * centre over 300 ms. It runs the action when the animation ends, then removes the layer half a
 * second later.
 */
package com.galmeto.kkcommon.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A screen transition grown from a view: a layer with the given background spreads from the
 * view over the whole screen, then the action runs (for example, the next screen starts) and the
 * layer goes away.
 */
public class TransitionHelper {

    public static TransitionBuilder with(Activity activity, View anchor) {
        return new TransitionBuilder(activity, anchor);
    }

    public static class TransitionBuilder {
        private final Activity activity;
        private final View anchor;
        private int backgroundRes;

        TransitionBuilder(Activity activity, View anchor) {
            this.activity = activity;
            this.anchor = anchor;
        }

        public TransitionBuilder setBackground(int resId) {
            this.backgroundRes = resId;
            return this;
        }

        public void runThen(Runnable action) {
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            // With no anchor, or before the decor view is laid out (width 0), there is nothing to
            // grow from, so the action runs at once.
            if (anchor == null || root.getWidth() == 0) {
                action.run();
                return;
            }
            View layer = new View(activity);
            if (backgroundRes != 0) {
                layer.setBackgroundResource(backgroundRes);
            }
            // Added last, the layer sits above the window's existing content.
            root.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            int[] loc = new int[2];
            anchor.getLocationInWindow(loc);
            int cx = loc[0] + anchor.getWidth() / 2;
            int cy = loc[1] + anchor.getHeight() / 2;
            // The window diagonal is at least the distance from any centre to the farthest corner,
            // so the circle covers the screen; for example, 1080x1920 gives about 2203.
            float radius = (float) Math.hypot(root.getWidth(), root.getHeight());
            Animator reveal = ViewAnimationUtils.createCircularReveal(layer, cx, cy, 0, radius);
            reveal.setDuration(300);
            reveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    action.run();
                    // Removal is posted 500 ms after the action runs, so the layer still covers
                    // the window while the action's result appears.
                    layer.postDelayed(() -> root.removeView(layer), 500);
                }
            });
            reveal.start();
        }
    }
}
