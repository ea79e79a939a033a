/*
 * Plays a numbered countdown on an image view, one frame per number, then hides its container and
 * notifies a listener. start posts hideRunnable, which calls showCount to set the drawable for the
 * current remaining value and run the shared animation. When that animation ends, remaining drops
 * by one: the next frame is scheduled 800 ms later, or at zero the container is hidden and onStart
 * called after another 800 ms. Every step runs on a Handler bound to the main looper, and release
 * cancels the animation, drops the views and removes queued hideRunnable posts.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

public class CountdownAnimator {
    private Context context;
    private Handler handler;
    private View container;
    private ImageView countdownImage;
    private StartListener finishListener;
    private Animation animation;
    /**
     * Number still to show; the constructor overwrites it with the requested count, capped at 10.
     */
    private int remaining = 3;

    /**
     * Shows the frame for the current remaining value; posted by start and again 800 ms after each
     * frame's animation ends.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            showCount();
        }
    };

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Example: starting at 3, the first two ends bring remaining to 2 and 1, and each
            // schedules another frame; the third end brings it to 0 and finishes the countdown.
            remaining--;
            if (remaining <= 0) {
                remaining = 0;
                if (handler != null) {
                    // The last frame stays on screen 800 ms before the container is hidden and the
                    // listener is told to start.
                    handler.postDelayed(() -> {
                        if (container != null) {
                            container.setVisibility(View.GONE);
                        }
                        if (finishListener != null) {
                            finishListener.onStart();
                        }
                    }, 800);
                }
            } else {
                if (handler != null) {
                    handler.postDelayed(hideRunnable, 800);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };


    public CountdownAnimator(Context context, View container, ImageView imageView, StartListener finishListener, int countdown) {
        this.context = context;
        this.finishListener = finishListener;
        // Bound to the main looper, so frames and the finish step run on the UI thread whichever
        // thread calls start.
        handler = new Handler(context.getMainLooper());
        this.container = container;
        this.countdownImage = imageView;
        this.remaining = countdown;

        // Counts above 10 become 10; smaller counts, including zero or negative ones, are kept as
        // given.
        if (countdown > 10) {
            this.remaining = 10;
        }

        // One Animation instance is reused for every frame, and its listener drives the count.
        animation = AnimationUtils.loadAnimation(context, R.anim.kk_plugin_start_live_anim);
        animation.setAnimationListener(animationListener);

    }


    private void showCount() {
        try {
            // Drawable looked up by name from remaining; for example, remaining 2 gives
            // kk_meshow_push_countdown_2.
            countdownImage.setImageResource(ResourceUtil.getDrawableId("kk_meshow_push_countdown_" + remaining));
        } catch (Exception e) {
            // If the lookup or image set throws, the countdown ends at once, without the 800 ms
            // wait.
            container.setVisibility(View.GONE);
            if (finishListener != null) {
                finishListener.onStart();
            }
            return;
        }

        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        countdownImage.bringToFront();
        countdownImage.invalidate();
        countdownImage.startAnimation(animation);
    }

    /**
     * Safe to call at any point because each field is null-checked; after it the handler is null,
     * so start does nothing.
     */
    public void release(){
        if(animation != null && !animation.hasEnded()){
            animation.cancel();
            animation = null;
        }

        if(countdownImage != null){
            countdownImage.clearAnimation();
            countdownImage = null;
        }

        if(container != null){
            container.setVisibility(View.GONE);
            container = null;
        }

        if(handler != null){
            handler.removeCallbacks(hideRunnable);
            handler = null;
        }
        finishListener = null;

    }

    /**
     * Replaces the count with no cap; it takes effect on the next frame shown.
     */
    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public void start() {
        if (handler != null) {
            handler.post(hideRunnable);
        }
    }

    public interface StartListener {
        void onStart();
    }
}
