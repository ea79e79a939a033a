/*
 * Draws a round button filled with a vertical gradient and a ring that shrinks as a countdown
 * runs. It reports the countdown and taps to one OnComboListener. start() builds a fresh
 * ValueAnimator from 1 to 0 over duration ms; each update sets remaining and redraws, and onDraw
 * turns remaining into the ring's sweep. Taps call onClick whether or not a countdown is running.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.SimpleAnimatorListener;

/**
 * The round combo button of the gift panel. start() runs a countdown of the set duration, drawn as
 * a ring in the front colour that empties; every tap reports onClick, and a countdown that runs
 * out without restart() reports onFinish.
 */
public class GiftComboBtn extends View {

    private static final String TAG = "GiftComboBtn";

    public interface OnComboListener {
        void onStart();

        void onFinish();

        void onClick();
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    /**
     * The gradient's top and bottom colours; onDraw builds the shader from them lazily.
     */
    private int startColor = Color.parseColor("#ff5ebd");
    private int endColor = Color.parseColor("#ff00aa");
    /**
     * In milliseconds. Only start() reads it, so a change applies to the next countdown, not the
     * running one.
     */
    private int duration = 3000;
    /** The part of the countdown still to run, 1 at the start and 0 at its end. */
    private float remaining;
    private ValueAnimator countdown;
    private OnComboListener listener;

    public GiftComboBtn(Context context) {
        this(context, null);
    }

    public GiftComboBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftComboBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Round caps give the shrinking arc rounded ends.
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(Color.WHITE);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
        });
    }

    public void setListener(OnComboListener listener) {
        this.listener = listener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Does exactly what setDuration does.
     */
    public void setCountdownDuration(int duration) {
        setDuration(duration);
    }

    public void setFrontColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    public void setGradientColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        // Dropping the shader makes the next onDraw build a gradient with the new colours.
        fillPaint.setShader(null);
        invalidate();
    }

    public void start() {
        Logger.logDebug(TAG, "start duration = " + duration);
        // The old countdown's listeners go before its cancel. Its cancel and end then report
        // nothing and cannot zero remaining after the new countdown has begun.
        if (countdown != null) {
            countdown.removeAllListeners();
            countdown.cancel();
        }
        // Linear from 1 to 0. With 3000 ms, remaining is 0.5 after 1500 ms.
        countdown = ValueAnimator.ofFloat(1f, 0f);
        countdown.setDuration(duration);
        countdown.setInterpolator(new LinearInterpolator());
        countdown.addUpdateListener(animation -> {
            remaining = (Float) animation.getAnimatedValue();
            invalidate();
        });
        countdown.addListener(new SimpleAnimatorListener() {
            // cancel() calls onAnimationCancel before onAnimationEnd. The flag stops onFinish for
            // a countdown cancelled while its listener is still attached, for example through
            // getAnimator().
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Any end, finished or cancelled, clears the ring.
                remaining = 0;
                invalidate();
                if (!cancelled && listener != null) {
                    listener.onFinish();
                }
            }
        });
        countdown.start();
    }

    /** The running countdown; null before the first start. */
    public ValueAnimator getAnimator() {
        return countdown;
    }

    /** Starts the countdown again from its full length. */
    public void restart() {
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listeners are removed first, so a view that leaves the window reports no onFinish.
        if (countdown != null) {
            countdown.removeAllListeners();
            countdown.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // For a 96×96 view the stroke is 6 and the radius 42, so the stroke stays inside the view.
        // The arc starts at -90° (the top) and sweeps 360 × remaining, so 0.5 gives 180°. Before
        // any start remaining is 0, and no arc shows.
        float stroke = Math.max(2f, Math.min(w, h) / 16f);
        float radius = Math.min(w, h) / 2f - stroke;
        // Waits for a non-zero height, since the gradient runs from 0 to h.
        if (fillPaint.getShader() == null && h > 0) {
            fillPaint.setShader(new LinearGradient(0, 0, 0, h, startColor, endColor, Shader.TileMode.CLAMP));
        }
        canvas.drawCircle(w / 2f, h / 2f, radius, fillPaint);
        ringPaint.setStrokeWidth(stroke);
        ringRect.set(w / 2f - radius, h / 2f - radius, w / 2f + radius, h / 2f + radius);
        canvas.drawArc(ringRect, -90, 360 * remaining, false, ringPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans the old height, so a new size drops it for onDraw to rebuild.
        fillPaint.setShader(null);
    }
}
