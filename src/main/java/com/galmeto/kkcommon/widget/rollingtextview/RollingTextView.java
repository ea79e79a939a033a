/*
 * Draws one line of text, and when the text changes it slides the whole old string out while the
 * new one slides in by one line height. setText animates only when asked to and when some changed
 * character appears in a registered char order; otherwise it jumps straight to the new text. A
 * ValueAnimator drives progress from 0 to 1 and redraws on each frame.
 */
package com.galmeto.kkcommon.widget.rollingtextview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.galmeto.kkcommon.widget.rollingtextview.strategy.Direction;
import com.galmeto.kkcommon.widget.rollingtextview.strategy.Strategy;

import java.util.ArrayList;
import java.util.List;

/**
 * A text whose changes roll: the old text moves out and the new text moves in, up or down as the
 * strategy says, over the animation's duration. Characters outside the added char orders change
 * at once.
 */
public class RollingTextView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> charOrders = new ArrayList<>();
    private final List<Animator.AnimatorListener> animatorListeners = new ArrayList<>();
    private CharSequence text = "";
    private CharSequence previousText = "";
    /**
     * A value of 1 means at rest, and then only the current text is drawn.
     */
    private float progress = 1f;
    private long animationDuration = 750;
    private Interpolator interpolator = new LinearInterpolator();
    private Strategy strategy = Strategy.withDirection(Direction.SCROLL_DOWN);
    private ValueAnimator animator;

    public RollingTextView(Context context) {
        this(context, null);
    }

    public RollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(0xFFFFFFFF);
    }

    /** The characters that roll from one to another, in their order. */
    public void addCharOrder(CharSequence order) {
        charOrders.add(order.toString());
    }

    public void setCharStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    public void setAnimationInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animatorListeners.add(listener);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setText(CharSequence text) {
        // This form animates only when some text was already shown, so the first text appears
        // without rolling.
        setText(text, !TextUtils.isEmpty(this.text));
    }

    /** Shows text, rolling to it when animate is set. */
    public void setText(CharSequence text, boolean animate) {
        CharSequence next = text == null ? "" : text;
        if (animator != null) {
            // Any roll still running is cancelled, and its listeners hear the cancel; previousText
            // then becomes the text that roll was heading to.
            animator.cancel();
        }
        previousText = this.text;
        this.text = next;
        // The measured width follows the text, so each change measures the view again.
        requestLayout();
        if (!animate || !rolls(previousText, next)) {
            progress = 1f;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animationDuration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        // The listeners are attached to each new animator, so a listener added mid-roll joins only
        // the next roll.
        for (Animator.AnimatorListener listener : animatorListeners) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public CharSequence getText() {
        return text;
    }

    /**
     * Compares by position: a character equal to the old one at the same index is skipped, and the
     * first differing character found in any order gives true. With the order "0123456789", "19"
     * to "25" gives true, while "123" to "12" gives false.
     */
    private boolean rolls(CharSequence from, CharSequence to) {
        for (int i = 0; i < to.length(); i++) {
            char c = to.charAt(i);
            if (i < from.length() && from.charAt(i) == c) {
                continue;
            }
            for (String order : charOrders) {
                if (order.indexOf(c) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text.toString())) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float baseline = getPaddingTop() - fm.ascent;
        // With SCROLL_DOWN, 40 px lines and progress 0.25, the old text sits 10 px below the
        // baseline and the new text 30 px above it; SCROLL_UP mirrors both offsets.
        float sign = strategy.getDirection() == Direction.SCROLL_UP ? -1f : 1f;
        float x = getPaddingLeft();
        canvas.save();
        // The clip hides the parts of both strings that have slid outside the view.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        if (progress < 1f) {
            canvas.drawText(previousText.toString(), x, baseline + sign * lineHeight * progress, paint);
            canvas.drawText(text.toString(), x, baseline - sign * lineHeight * (1f - progress), paint);
        } else {
            canvas.drawText(text.toString(), x, baseline, paint);
        }
        canvas.restore();
    }
}
