package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.struct.EmoticonInfo;
import com.galmeto.kkcommon.util.AppUtil;

import java.util.List;

/**
 * The float-screen effect of a chat keyword: the item's images float up across the room, one after
 * another, each from its own column. It plays one item at a time; isPlaying is true until the last
 * image has left the screen.
 */
public class FlutterView extends FrameLayout {
    /** The size the images are shown at, and so preloaded at. */
    public static final int PRELOAD_WIDTH = AppUtil.dp2px(60);
    public static final int PRELOAD_HEIGHT = AppUtil.dp2px(60);
    private static final long DURATION = 3000;
    private static final long STAGGER = 300;

    private boolean playing;

    public FlutterView(Context context) {
        super(context);
    }

    public FlutterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play(EmoticonInfo item) {
        List<String> urls = item.urls;
        if (urls == null || urls.isEmpty()) {
            return;
        }
        playing = true;
        setVisibility(View.VISIBLE);
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int column = Math.max(1, (width - PRELOAD_WIDTH) / urls.size());
        for (int i = 0; i < urls.size(); i++) {
            ImageView image = new ImageView(getContext());
            LayoutParams params = new LayoutParams(PRELOAD_WIDTH, PRELOAD_HEIGHT);
            params.leftMargin = i * column;
            addView(image, params);
            ImageLoader.with(getContext()).load(urls.get(i)).into(image);
            image.setTranslationY(height);
            ObjectAnimator rise = ObjectAnimator.ofFloat(image, View.TRANSLATION_Y, height, -PRELOAD_HEIGHT);
            rise.setDuration(DURATION);
            rise.setStartDelay(i * STAGGER);
            if (i == urls.size() - 1) {
                rise.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeAllViews();
                        playing = false;
                    }
                });
            }
            rise.start();
        }
    }
}
