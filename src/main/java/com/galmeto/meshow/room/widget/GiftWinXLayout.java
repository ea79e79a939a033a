package com.galmeto.meshow.room.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmeto.meshow.room.R;

/**
 * The win badge beside a gift line: a lucky hit shows "WIN" with the star level of the hit, a win
 * multiple shows "xN"; both pop in when played.
 */
public class GiftWinXLayout extends FrameLayout {

    /** Badge colours by the hit's star level; higher levels take the last one. */
    private static final int[] LEVEL_COLORS = {
            Color.parseColor("#ffd200"),
            Color.parseColor("#3df7c4"),
            Color.parseColor("#56eff8"),
            Color.parseColor("#fe8501"),
            Color.parseColor("#fe1f1b"),
            Color.parseColor("#ff1b8c")
    };

    private final TextView textView;
    private int winIndex;

    public GiftWinXLayout(Context context) {
        this(context, null);
    }

    public GiftWinXLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(LEVEL_COLORS[0]);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setWinIndex(int index) {
        winIndex = index;
        textView.setTextColor(LEVEL_COLORS[Math.max(0, Math.min(index, LEVEL_COLORS.length - 1))]);
    }

    public void setMultiple(int multiple) {
        textView.setText("x" + multiple);
    }

    /** Shows the badge of a lucky hit. */
    public void showWin() {
        textView.setText(R.string.kk_gift_win);
        play();
    }

    /** Pops the badge in. */
    public void play() {
        setVisibility(VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 0.3f, 1.2f, 1f),
                ObjectAnimator.ofFloat(this, "scaleY", 0.3f, 1.2f, 1f));
        set.setDuration(300);
        set.start();
    }
}
