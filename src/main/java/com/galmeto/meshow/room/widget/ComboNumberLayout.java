package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.StrokeTextView;
import com.galmeto.kkcommon.widget.rollingtextview.RollingTextView;
import com.galmeto.kkcommon.widget.rollingtextview.strategy.Direction;
import com.galmeto.kkcommon.widget.rollingtextview.strategy.Strategy;
import com.galmeto.meshow.room.R;

public class ComboNumberLayout extends FrameLayout {

    public static int[] fillColors = new int[]{
            Color.parseColor("#ffd200"),
            Color.parseColor("#3df7c4"),
            Color.parseColor("#56eff8"),
            Color.parseColor("#fe8501"),
            Color.parseColor("#fe1f1b"),
            Color.parseColor("#ff1b8c")
    };

    static int[] strokeColors = new int[]{
            Color.parseColor("#564d24"),
            Color.parseColor("#D7FFF4"),
            Color.parseColor("#a8fffc"),
            Color.parseColor("#FFE49C"),
            Color.parseColor("#FFD4BD"),
            Color.parseColor("#FFEBA7")};

    private StrokeTextView xText;
    private StrokeTextView numText;
    private TextView xPerCountText;

    private AnimatorSet comboAnimator;
    private AccelerateDecelerateInterpolator interpolator;
    private int level;
    private int perCount;
    private RollingTextView rollingTextView;
    private boolean rollingInitialized = false;

    public static final String TAG = ComboNumberLayout.class.getSimpleName();


    public ComboNumberLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Built lazily and only once. The rolling duration is set from perCount at first use and
     * refreshed in updateCountView.
     */
    private void ensureInitialized() {
        if (comboAnimator == null) {
            comboAnimator = new AnimatorSet();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(numText, "scaleX", 2, 1);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(numText, "scaleY", 2, 1);
            comboAnimator.setDuration(250);
            comboAnimator.setInterpolator(new BounceInterpolator());
            comboAnimator.playTogether(scaleX, scaleY);
            comboAnimator.addListener(new Animator.AnimatorListener() {
                boolean cancelled = false;

                @Override
                public void onAnimationStart(Animator animation) {
                    cancelled = false;
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (cancelled) {
                        numText.setScaleX(1f);
                        numText.setScaleY(1f);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        if (!rollingInitialized) {
            rollingInitialized = true;
            rollingTextView.setAnimationDuration(getDurationForCount(perCount));
            rollingTextView.setCharStrategy(Strategy.withDirection(Direction.SCROLL_UP));
            // These orders let digits scroll through 0 to 9 when the count changes.
            rollingTextView.addCharOrder("0123456789");
            rollingTextView.addCharOrder("abcdefghijklmnopqrstuvwxyz");
            rollingTextView.setAnimationInterpolator(interpolator);

            rollingTextView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * 2 to 9 gives 500 ms, 10 to 99 gives 1000, 100 to 143 gives 1500, 144 to 999 gives 2000, and
     * 1000 or more gives 3000. A count of 1 or less gives 0, for example 50 gives 1000 ms.
     */
    public static long getDurationForCount(int count) {
        if (count > 1 && count <= 9)
            return 500;
        else if (count > 9 && count <= 99)
            return 1000;
        else if (count > 99 && count <= 143)
            return 1500;
        else if (count > 143 && count <= 999)
            return 2000;
        else if (count > 999)
            return 3000;
        return 0;
    }

    private void startAnimation(int delay) {
        ensureInitialized();
        // A start while the animation is running is ignored, and the new delay is dropped.
        if (comboAnimator.isRunning()) {
            return;
        }
        comboAnimator.setStartDelay(delay);
        comboAnimator.start();
    }

    private void startAnimationWithDuration(int delay) {
        ensureInitialized();
        // The duration stays on the shared animator set, so whichever of 200 here or 300 in
        // getAnimator was set last applies to later starts.
        comboAnimator.setDuration(200);
        startAnimation(delay);

    }

    public ComboNumberLayout setColorLevel(int levelParA) {
        Logger.logVerbose("tbn", "number color level+" + levelParA);
        level = levelParA;
        // Only the upper bound is clamped, so the level must be 0 or more. strokeColors must be at
        // least as long as fillColors, since both are indexed by the same level.
        if (levelParA >= fillColors.length) {
            level = fillColors.length - 1;
        }
        xText.setColors(fillColors[level], strokeColors[level]);
        numText.setColors(fillColors[level], strokeColors[level]);
        return this;
    }

    public ComboNumberLayout setNumber(int number) {
        Logger.logVerbose("tbn", "set number +" + number);
        numText.setText(number + " ");
        return this;
    }

    public ComboNumberLayout setPerCount(int num) {
        Logger.logVerbose(TAG, "setPerCount");
        if (num != perCount) {
            // A changed count resets the roll to 0 without animation and hides it until
            // updateCountView, so the next roll starts from 0. The same count keeps what is shown.
            rollingTextView.setText("0", false);
            xPerCountText.setVisibility(INVISIBLE);
            rollingTextView.setVisibility(INVISIBLE);
        }
        perCount = num;
        return this;
    }

    private boolean canShowAnimation;

    public void showAnimationIfEnabled() {
        // A no-op until setCanShowAni(true), because the flag starts false.
        if (!canShowAnimation) {
            return;
        }
        startAnimationWithDuration(0);
    }

    public ComboNumberLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.kk_combo_number_layout, this);
        xText = findViewById(R.id.x);
        numText = findViewById(R.id.num);
        xPerCountText = findViewById(R.id.x_per_count);
        interpolator = new AccelerateDecelerateInterpolator();
        rollingTextView = findViewById(R.id.x_per_rollingTv);
        rollingTextView.setText("");
        xPerCountText.setText("x");

        setColorLevel(0);
        // Hidden until the combo animation starts, whose start callback makes the layout visible.
        setVisibility(GONE);
    }

    public AnimatorSet getAnimator() {
        ensureInitialized();
        comboAnimator.setDuration(300);
        return comboAnimator;
    }

    public int getLevel() {
        return level;
    }

    public int getNumRight() {
        return getWidth() - getNumWidth() - xText.getWidth();
    }

    public int getNumWidth() {
        return numText.getWidth();
    }

    public void updateCountView() {
        ensureInitialized();
        // A per-count multiplier shows only for counts above 1.
        if (perCount > 1) {
            xPerCountText.setVisibility(VISIBLE);
            rollingTextView.setVisibility(VISIBLE);
            rollingTextView.setAnimationDuration(getDurationForCount(perCount));
            rollingTextView.setText(perCount + "");
            Logger.logVerbose("rqp", "mCount =" + perCount);
        } else {
            xPerCountText.setVisibility(INVISIBLE);
            rollingTextView.setVisibility(INVISIBLE);
        }
    }

    public void setCanShowAni(boolean canShow) {
        canShowAnimation = canShow;
    }
}
